/*
 * Holds a statement that carries a condition and tracks which truth vectors reached it, for
 * condition coverage. fillConditions gathers truth vectors into a set and applies each one to the
 * condition. computeConditionCoverage then hands that set to the condition, and resetHits clears
 * both. Several methods fall back to a neutral answer when no condition is set.
 */
package sota.lang.java.ast.nodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import sota.ast.nodes.Condition;
import sota.ast.nodes.IConditionNode;
import sota.ast.util.Metrics;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTCondStatementNode extends JavaASTStatementNode
		implements IConditionNode {

	protected Condition cond; // condition
	protected ArrayList<Condition> listOfConditions = new ArrayList<Condition>();

	/**
	 * Because this is a set, a truth vector reported many times counts once.
	 */
	protected HashSet<String> setOfTruthVectors = new HashSet<String>();

	public JavaASTCondStatementNode(int nl, String content) {
		super(nl, content);
	}

	public void createASCContent(int level) {
		switch (level) {
		case 0:
		case 1:
			appendToASCContent(content);
			break;
		case 2:
		case 3:
			// Only reachable statements get a condition log. It goes in front of whatever text was
			// already placed before the statement, and the statement text follows.
			if (isReachable) {
				ascContent = JavaASCFormatter.logCondition(id,
						"Conditional Statement", cond)
						+ ascContent + content;
			} else {
				appendToASCContent(content);
			}
			break;
		}
	}

	/**
	 * cond must be set before this is called, because it is used here without a null check.
	 */
	public void fillConditions(TreeSet<String> list) {
		setOfTruthVectors.addAll(list);
		for (String s : list) {
			cond.applyTruthVector(s);
		}
	}

	public Condition getCondition() {
		return cond;
	}

	public ArrayList<Condition> getListOfConditions() {
		return listOfConditions;
	}

	public void resetHits() {
		super.resetHits();
		setOfTruthVectors.clear();
		if (cond != null) {
			cond.resetHits();
		}
	}

	public HashSet<String> getTruthVectors() {
		return setOfTruthVectors;
	}

	public void resetTruthVector() {
		setOfTruthVectors.clear();
	}

	public void computeConditionCoverage() {
		if (cond == null) {
			return;
		}
		cond.computeConditionCoverage(setOfTruthVectors);
	}

	public int getNrConditions() {
		if (cond != null) {
			return cond.getNrConditions();
		}
		return 0;
	}

	/**
	 * Without a condition the counter passes through unchanged; otherwise the value returned is
	 * whatever the condition's numbering gives.
	 */
	public int numerateCondition(int i) {
		if (cond == null) {
			return i;
		} else {
			return cond.numerate(i);
		}
	}

	/**
	 * Gives 1 or 0 for the whole condition under s, followed by the condition's own string for s.
	 * For example, a true result followed by "01" gives "101".
	 */
	public String getEvaluatedTVString(String s) {
		if (cond == null) {
			return "";
		} else {
			return (cond.evaluateTruthVector(s) ? "1" : "0")
					+ cond.getEvaluatedTVString(s);
		}
	}

	public boolean hasNonTrivialCondition() {
		if (cond == null) {
			return false;
		} else {
			return cond.isNonTrivial();
		}
	}

	public Metrics getMetrics() {
		if (cond != null) {
			return cond.getMetrics();
		}
		return new Metrics();
	}
}
