/*
 * Models a boolean condition as a binary tree of operator nodes and atom leaves, with counters for
 * true and false evaluations and coverage metrics. Constructors build the tree bottom-up and
 * record the subtree size. numerate then gives every node the condition id and numbers the atoms
 * left to right. Subclasses supply truth-vector evaluation and per-atom and per-condition
 * evaluation counts, which computeConditionCoverage turns into atom, condition, MC/DC-pair and
 * combination counts in the Metrics object.
 */
package sota.ast.nodes;

import java.util.ArrayList;
import java.util.HashSet;

import sota.Logger;
import sota.ast.util.Metrics;

public abstract class Condition {

	protected boolean isPrimary = false;

	// Tells whether the condition is an atom or not. An atom is a boolean
	// expression without any boolean operators.
	protected boolean isAtom = false;
	protected boolean isTrueAtom = false;
	protected boolean isFalseAtom = false;

	// Tells whether the condition is an operator.
	protected boolean isOperator = false;

	// Tells whether a short circuit value has been set
	protected boolean hasShortCircuit = false;

	// Tells the value for which the ShortCircuit is true
	protected boolean shortCircuitValue = true;
	protected boolean isEmpty = false;

	// Counts the subconditions (atoms or operators)
	protected int nrConditions = 0;
	protected Metrics metrics = new Metrics();

	// Id and evaluation of the condition
	protected int conditionId = -1;
	protected int atomId = -1;
	protected int nrTrueEvaluations = 0;
	protected int nrFalseEvaluations = 0;

	// Pointers to the left and right condition
	protected Condition leftCondition;
	protected Condition rightCondition;

	protected String ascContent = null;
	protected String content = "";

	/**
	 * The subtree size counts this node and every descendant: a && b with two atoms gives 3.
	 */
	public Condition(Condition left, String op, Condition right) {
		isOperator = true;
		leftCondition = left;
		content = op;
		rightCondition = right;
		nrConditions = getListOfConditions().size();
	}

	/**
	 * Unary form: only the right operand is set.
	 */
	public Condition(String op, Condition right) {
		isOperator = true;
		leftCondition = null;
		content = op;
		rightCondition = right;
		nrConditions = getListOfConditions().size();
	}

	/**
	 * Only the exact texts "true" and "false" mark a constant atom.
	 */
	public Condition(String atom) {
		isAtom = true;
		if (atom.equals("true"))
			isTrueAtom = true;
		else if (atom.equals("false"))
			isFalseAtom = true;
		content = atom;
		nrConditions = 1;
	}

	/**
	 * The empty condition is flagged as a true atom, so isNonTrivial returns false for it.
	 */
	public Condition() {
		// This is an Empty Condition
		isAtom = true;
		isEmpty = true;
		isTrueAtom = true;
		content = "";
		nrConditions = 1;
	}

	public int getConditionID() {
		return conditionId;
	}

	public int getAtomID() {
		return atomId;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Falls back to content on the first call and caches it.
	 */
	public String getASCContent() {
		if (ascContent == null)
			ascContent = content;
		return ascContent;
	}

	public Condition getLeftCondition() {
		return leftCondition;
	}

	public Condition getRightCondition() {
		return rightCondition;
	}

	/**
	 * Builds a preorder list: this node, then the left subtree, then the right subtree.
	 */
	public ArrayList<Condition> getListOfConditions() {
		ArrayList<Condition> list = new ArrayList<Condition>();

		list.add(this);

		if (leftCondition != null)
			list.addAll(leftCondition.getListOfConditions());
		if (rightCondition != null)
			list.addAll(rightCondition.getListOfConditions());

		return list;
	}

	public void setAtom(boolean value) {
		isAtom = value;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public boolean isAtom() {
		return isAtom;
	}

	public boolean isTrueAtom() {
		return isTrueAtom;
	}

	public boolean isFalseAtom() {
		return isFalseAtom;
	}

	public boolean isOperator() {
		return isOperator;
	}

	/**
	 * Returns false only for a node that is neither an operator nor an atom, which setAtom(false)
	 * on an atom can produce.
	 */
	public boolean isBoolean() {
		if (isOperator() || isAtom())
			return true;
		return false;
	}

	public boolean hasShortCircuit() {
		return hasShortCircuit;
	}

	/**
	 * Setting a value also marks the short circuit as present.
	 */
	public void setShortCircuitValue(boolean value) {
		hasShortCircuit = true;
		shortCircuitValue = value;
	}

	public boolean getShortCircuitValue() {
		return shortCircuitValue;
	}

	/**
	 * Numbers atoms from 0, left to right, and returns their count. For (a && b) || c, atoms a, b
	 * and c get 0, 1 and 2 and the call returns 3; a lone atom gets 0 and returns 1.
	 */
	public int numerate(int conditionNr) {
		conditionId = conditionNr;
		if (isAtom) {
			atomId = 0;
			return 1;
		} else {
			int nrAtoms = 0;
			if (leftCondition != null)
				nrAtoms = leftCondition.numerateAtoms(conditionNr, nrAtoms);
			if (rightCondition != null)
				nrAtoms = rightCondition.numerateAtoms(conditionNr, nrAtoms);
			return nrAtoms;
		}
	}

	/**
	 * Every node in the subtree gets the same condition id. An atom takes the running number after
	 * its children are numbered and passes that number on incremented.
	 */
	public int numerateAtoms(int conditionNr, int atomNr) {
		conditionId = conditionNr;
		if (leftCondition != null)
			atomNr = leftCondition.numerateAtoms(conditionNr, atomNr);
		if (rightCondition != null)
			atomNr = rightCondition.numerateAtoms(conditionNr, atomNr);

		if (isAtom()) {
			atomId = atomNr;
			atomNr++;
		}
		return atomNr;
	}

	public void print() {
		Logger.logln();
		// Operators must have a right operand; the left one is optional.
		if (isOperator) {
			Logger.log(" <" + content + ">");
			if (leftCondition != null)
				leftCondition.print();
			rightCondition.print();
		} else {
			Logger.log(" <" + content + "> (" + conditionId + ", " + atomId + ")");
		}
	}

	public abstract boolean applyTruthVector(String truthVector);

	public abstract boolean evaluateTruthVector(String truthVector);

	public abstract ArrayList<Integer[]> getAtomEvaluation(ArrayList<Integer[]> evaluation);

	public abstract ArrayList<Integer[]> getConditionEvaluation(ArrayList<Integer[]> evaluation);

	public String getCondString() {
		String text = "---";
		if (isOperator) {
			text += "<" + content + "><t: " + nrTrueEvaluations + ", f: " +
					nrFalseEvaluations + ">---\n";
			if (leftCondition != null)
				text += leftCondition.getCondString();
			text += rightCondition.getCondString();
		} else {
			text += "<" + content + "><" + conditionId + ", " + atomId + "><t: " +
					nrTrueEvaluations + ", f: " + nrFalseEvaluations + ">---\n";
		}
		return text;
	}

	/**
	 * Clears the counters down the whole tree and resets this node's metrics.
	 */
	public void resetHits() {
		nrTrueEvaluations = 0;
		nrFalseEvaluations = 0;
		if (leftCondition != null)
			leftCondition.resetHits();
		if (rightCondition != null)
			rightCondition.resetHits();

		metrics.reset();
	}

	/**
	 * Trivial conditions (empty, true or false) keep the five counts reset below at zero and skip
	 * computeCoverageMetrics.
	 */
	public void computeConditionCoverage(HashSet<String> setOfTruthVectors) {
		ArrayList<Integer[]> list = getAtomEvaluation(null);

		metrics.nrAtoms = 0;
		metrics.nrAtomEvaluations = 0;
		metrics.nrConditions = 0;
		metrics.nrConditionEvaluations = 0;
		metrics.nrMcdcPairs = 0;

		if (isNonTrivial()) {
			if (list != null && list.size() > 0) {
				// Each atom counts once, plus one evaluation for each of its first two entries
				// that is positive, so an atom adds at most two.
				for (Integer[] a : list) {
					metrics.nrAtoms++;
					if (a[0] > 0)
						metrics.nrAtomEvaluations++;
					if (a[1] > 0)
						metrics.nrAtomEvaluations++;
				}
			}

			list = getConditionEvaluation(null);
			if (list != null && list.size() > 0) {
				for (Integer[] a : list) {
					metrics.nrConditions++;
					if (a[0] > 0)
						metrics.nrConditionEvaluations++;
					if (a[1] > 0)
						metrics.nrConditionEvaluations++;
				}
			}

			// Counts at most one pair per atom, stopping at the first pair found. Vectors too
			// short for this atom are skipped, as first vectors and as partners.
			for (int atom = 0; atom < metrics.nrAtoms; atom++) {
				nextAtom: for (String tv : setOfTruthVectors) {
					if (tv.length() <= atom)
						continue;
					for (String otherTV : setOfTruthVectors) {
						if (otherTV.length() <= atom)
							continue;
						// No separate check that the vectors differ at this atom is needed: if
						// every other position matches and the outcomes differ, this position must
						// differ.
						if (areMcdcPairs(tv, otherTV, atom)) {
							metrics.nrMcdcPairs++;
							break nextAtom;
						}
					}
				}
			}

			// The combination total is the sum of the two returned entries; the evaluation count
			// is the number of distinct truth vectors seen.
			int[] combinations = computeNrAtomCombinations();

			metrics.nrAtomCombinations = combinations[0] + combinations[1];
			metrics.nrAtomCombinationEvaluations = setOfTruthVectors.size();

			metrics.computeCoverageMetrics();
		}
	}

	/**
	 * Requires atomIndex below both lengths, or substring throws; vectors of different lengths
	 * never match because their suffixes differ in length. Example: "10" and "00" at index 0 share
	 * an empty prefix and the suffix "0", so they pair if evaluateTruthVector gives different
	 * results for them.
	 */
	public boolean areMcdcPairs(String vector1, String vector2, int atomIndex) {
		if (vector1.substring(0, atomIndex).equals(vector2.substring(0, atomIndex))) {
			if (vector1.substring(atomIndex + 1, vector1.length())
					.equals(vector2.substring(atomIndex + 1, vector2.length()))) {
				if (evaluateTruthVector(vector1) != evaluateTruthVector(vector2)) {
					return true;
				}
			}
		}
		return false;
	}

	public abstract int[] computeNrAtomCombinations();

	public abstract String getEvaluatedTVString(String truthVector);

	public int getNrMcdcPairs() {
		return metrics.nrMcdcPairs;
	}

	public int getNrAtoms() {
		return metrics.nrAtoms;
	}

	public int getNrAtomEvaluations() {
		return metrics.nrAtomEvaluations;
	}

	/**
	 * Returns the count fixed at construction. When coverage has been computed and its count
	 * differs, a notice is printed to standard output.
	 */
	public int getNrConditions() {
		if (metrics.nrConditions > 0)
			if (nrConditions != metrics.nrConditions)
				System.out.println("Huh, ungleiche nrConditions?!");
		return nrConditions;
	}

	public int getNrConditionEvaluations() {
		return metrics.nrConditionEvaluations;
	}

	public abstract int countNrAtoms();

	public abstract Condition getAtomCondition(int atomIndex);

	/**
	 * Renders the tree as spaced, parenthesized infix text: a && b gives " ( a && b ) ", and an
	 * empty condition gives "true".
	 */
	public String getConditionContent() {
		if (isEmpty)
			return "true";
		else if (isAtom)
			return content;
		else if (isOperator)
			if (leftCondition != null)
				return " ( " + leftCondition.getConditionContent() + " " + content + " " +
						rightCondition.getConditionContent() + " ) ";
			else
				return " ( " + content + " " + rightCondition.getConditionContent() + " ) ";
		else
			return "???";

	}

	/**
	 * Empty conditions and constant true or false atoms are trivial, so coverage is not computed
	 * for them.
	 */
	public boolean isNonTrivial() {
		if (!isEmpty && !isTrueAtom && !isFalseAtom)
			return true;
		else
			return false;
	}

	public void setPrimary(boolean primary) {
		isPrimary = primary;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public Metrics getMetrics() {
		return metrics;
	}

	public void printFull() {
		Logger.logln();
		Logger.logln("isAtom? : " + isAtom);
		Logger.logln("isOperator? : " + isOperator);
		Logger.logln("isEmpty? : " + isEmpty);
		Logger.logln("isTrueAtom? : " + isTrueAtom);
		Logger.logln("isFalseAtom? : " + isFalseAtom);
		Logger.logln("hasShortCircuit? : " + hasShortCircuit);
		Logger.logln("shortCircuitValue? : " + shortCircuitValue);
		Logger.logln("Id: " + conditionId + " " + atomId);
		Logger.logln("Content: " + content);
		Logger.logln("LeftCondition: " + leftCondition);
		Logger.logln("RightCondition: " + rightCondition);
	}
}
