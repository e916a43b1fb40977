/*
 * Evaluates a binary tree of boolean conditions against a truth vector, a string whose character
 * at each atom's atomId is '1' for true. Leaves are atoms, constant true or false atoms, or empty
 * conditions. Inner nodes hold an operator in content, and a node with only a right child negates
 * it. applyTruthVector evaluates like evaluateTruthVector but also tallies outcomes per node,
 * which getAtomEvaluation and getConditionEvaluation later read out. getEvaluatedTVString and
 * computeNrAtomCombinations model the short-circuit of && and ||.
 */
package sota.lang.java.ast.nodes;

import java.util.ArrayList;

import sota.Logger;
import sota.ast.nodes.Condition;

public class JavaCondition extends Condition{
	
	public JavaCondition(Condition leftOp,String op,Condition rightOp){
		super(leftOp,op,rightOp);
	}
	
	public JavaCondition(String operator, Condition cond) {
		super(operator,cond);
	}
	
	public JavaCondition(String nextCall) {
		super(nextCall);
	}
	
	/**
	 * standard constructor
	 */
	public JavaCondition(){
		super();
	}

	/**
	 * Not implemented
	 */
	public String toASCString(String space) {
		return "";
	}

	@Override
	public boolean evaluateTruthVector(String tv) {
		// Empty and constant conditions are checked before isAtom, so they never read tv.
		if(isEmpty)
			return true;
		else if(isTrueAtom)
			return true;
		else if(isFalseAtom)
			return false;
		// An atom reads only the character at atomId: with tv "0110", the atom with atomId 2 is
		// true; an atomId equal to tv's length gives false, and a larger one makes substring
		// throw.
		if(isAtom)
			return tv.substring(atomId).startsWith("1");
		else if(leftCondition==null && rightCondition!=null)
			return !rightCondition.evaluateTruthVector(tv);
		else if(content.equals("||")){
			// || and && short-circuit, so the right subtree is skipped when the left operand
			// decides; |, & and ^ always evaluate both sides.
			if(leftCondition.evaluateTruthVector(tv) ||
					rightCondition.evaluateTruthVector(tv))
				return true;
			return false;
		}else if(content.equals("|"))
			return leftCondition.evaluateTruthVector(tv) | 
					rightCondition.evaluateTruthVector(tv);
		else if(content.equals("&&")){
			if(leftCondition.evaluateTruthVector(tv) &&
					rightCondition.evaluateTruthVector(tv))
				return true;
			return false;
		}else if(content.equals("&"))
			return leftCondition.evaluateTruthVector(tv) & 
					rightCondition.evaluateTruthVector(tv);
		else if(content.equals("^"))
			return leftCondition.evaluateTruthVector(tv) ^ 
					rightCondition.evaluateTruthVector((tv));
		else Logger.logln("Condition not evaluated! Unknown Type.");
		// An unknown operator is logged and counts as false.
		return false;
	}
	
	@Override
	public boolean applyTruthVector(String tv) {
		// Empty and constant conditions return without touching the counters.
		if(isEmpty)
			return true;
		if(isTrueAtom)
			return true;
		else if(isFalseAtom)
			return false;
		// Each node that is reached adds one to its own true or false counter, after its children
		// have been evaluated and counted.
		if(isAtom){
			boolean ret = tv.substring(atomId).startsWith("1");
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else if(leftCondition==null && rightCondition!=null){
			boolean ret = !rightCondition.applyTruthVector(tv);
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else if(content.equals("||")){
			// Because of short-circuit, the right subtree's counters stay unchanged whenever the
			// left operand decides, e.g. a false left operand of && leaves every right atom
			// uncounted.
			boolean ret = leftCondition.applyTruthVector(tv) ||
					rightCondition.applyTruthVector(tv);
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else if(content.equals("|")){
			boolean ret = leftCondition.applyTruthVector(tv) | 
					rightCondition.applyTruthVector(tv);
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else if(content.equals("&&")){
			boolean ret = leftCondition.applyTruthVector(tv) &&
					rightCondition.applyTruthVector(tv);
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else if(content.equals("&")){
			boolean ret = leftCondition.applyTruthVector(tv) & 
					rightCondition.applyTruthVector(tv);
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else if(content.equals("^")){
			boolean ret = leftCondition.applyTruthVector(tv) ^ 
					rightCondition.applyTruthVector(tv);
			if(ret)nrTrueEvaluations++;
			else nrFalseEvaluations++;
			return ret;
		}else Logger.logln("Condition not evaluated! Unknown Type.");
		return false;
	}

	@Override
	public ArrayList<Integer[]> getAtomEvaluation(ArrayList<Integer[]> evaluations) {
		// Atoms are collected depth first, left to right, as [nrTrue, nrFalse] pairs; the list is
		// only created at the first atom, so a tree without atoms returns the argument unchanged,
		// possibly null.
		if(isAtom){
			if(evaluations == null)
				evaluations = new ArrayList<Integer[]>();
			evaluations.add(new Integer[]{nrTrueEvaluations,nrFalseEvaluations});
			return evaluations;
		}
		if(leftCondition != null)
			evaluations = leftCondition.getAtomEvaluation(evaluations);
		if(rightCondition != null)
			evaluations = rightCondition.getAtomEvaluation(evaluations);
		return evaluations;
	}
	
	@Override
	public ArrayList<Integer[]> getConditionEvaluation(ArrayList<Integer[]> evaluations) {
		// Unlike getAtomEvaluation, every node adds its pair, in pre-order: the node itself, then
		// its left and right subtrees.
		if(evaluations == null)
			evaluations = new ArrayList<Integer[]>();
		evaluations.add(new Integer[]{nrTrueEvaluations,nrFalseEvaluations});
		if(leftCondition != null)
			evaluations = leftCondition.getConditionEvaluation(evaluations);
		if(rightCondition != null)
			evaluations = rightCondition.getConditionEvaluation(evaluations);
		return evaluations;
	}

	@Override
	public String getEvaluatedTVString(String tv) {
		// Yields one character per leaf in tree order: an atom's tv character, '1' or '0' for
		// constant atoms, and one '-' per atom of a right operand that short-circuit skips.
		String returnString="";
		if(isEmpty)
			return returnString;
		if(isTrueAtom)
			return returnString+"1";
		else if(isFalseAtom)
			return returnString+"0";
		if(isAtom)
			return returnString+tv.charAt(atomId);
		else if(leftCondition==null && rightCondition!=null)
			return returnString+rightCondition.getEvaluatedTVString(tv);
		else if(content.equals("||")){
			returnString+=leftCondition.getEvaluatedTVString(tv);
			// For a||b with tv "10", a is true, so b becomes "-" and the result is "1-"; with tv
			// "01" the result is "01".
			if(leftCondition.evaluateTruthVector(tv)){
				for(int i=0; i<rightCondition.countNrAtoms();i++)
					returnString+="-";
				return returnString;
			}else{
				returnString+=rightCondition.getEvaluatedTVString(tv);
				return returnString;
			}
		}else if(content.equals("&&")){
			returnString+=leftCondition.getEvaluatedTVString(tv);
			if(!leftCondition.evaluateTruthVector(tv)){
				for(int i=0; i<rightCondition.countNrAtoms();i++)
					returnString+="-";
				return returnString;
			}else{
				returnString+=rightCondition.getEvaluatedTVString(tv);
				return returnString;
			}
		}else if(content.equals("&") || content.equals("|") || content.equals("^"))
			return returnString+leftCondition.getEvaluatedTVString(tv)+
					rightCondition.getEvaluatedTVString(tv);
		else Logger.logln("Condition not evaluated! Unknown Type.");
		// X marks an unknown operator.
		return "X";
	}
	
	@Override
	public int countNrAtoms() {
		// Constant and empty conditions count 0; an operator without a left child counts only its
		// right subtree.
		if(isAtom){
			return 1;
		}else if(isOperator){
			if(leftCondition != null)
				return leftCondition.countNrAtoms()+rightCondition.countNrAtoms();
			else return rightCondition.countNrAtoms();
		}
		return 0;
	}

	@Override
	public Condition getAtomCondition(int idToCheck) {
		// Searches depth first, left before right, and returns the first atom whose atomId
		// matches, or null.
		if(isAtom && atomId == idToCheck)
			return this;
		Condition retCond;
		if(leftCondition != null){
			retCond = leftCondition.getAtomCondition(idToCheck);
			if(retCond != null)
				return retCond;
		}
		if(rightCondition != null){
			retCond = rightCondition.getAtomCondition(idToCheck);
			if(retCond != null)
				return retCond;
		}
		return null;
	}
	
	@Override
	public int[] computeNrAtomCombinations(){
		// Index 0 counts the ways the condition can be true, index 1 the ways it can be false,
		// treating each atom as free and respecting short-circuit.
		int[] combinations = new int[2];
		// An empty condition yields [0,0].
		if(isEmpty);
		else if(isTrueAtom)combinations[0]=1;
		else if(isFalseAtom)combinations[1]=1;
		else if(isAtom){
			combinations[0]=1;
			combinations[1]=1;
		}else{
			if(leftCondition == null){
				int[] combs = rightCondition.computeNrAtomCombinations();
				// Negation swaps the true and false counts.
				combinations[0]=combs[1];
				combinations[1]=combs[0];
			}else{
				int[] leftCombo = leftCondition.computeNrAtomCombinations();
				int[] rightCombo = rightCondition.computeNrAtomCombinations();
				
				if(content.equals("&")){
					combinations[0]=leftCombo[0]*rightCombo[0];
					combinations[1]=leftCombo[0]*rightCombo[1]+leftCombo[1]*rightCombo[0]+
							leftCombo[1]*rightCombo[1];
				}else if(content.equals("&&")){
					combinations[0]=leftCombo[0]*rightCombo[0];
					// A false left operand ends evaluation, so its outcomes count once without the
					// right side: for a&&b with both atoms [1,1], true is 1 and false is 1*1+1 =
					// 2, while & gives false 3.
					combinations[1]=leftCombo[0]*rightCombo[1]+leftCombo[1];
				}else if(content.equals("|")){
					combinations[0]=leftCombo[0]*rightCombo[0]+leftCombo[0]*rightCombo[1]+
							leftCombo[1]*rightCombo[0];
					combinations[1]=leftCombo[1]*rightCombo[1];
				}else if(content.equals("||")){
					// A true left operand ends ||, so a||b with atoms [1,1] gives true 1+1*1 = 2
					// and false 1.
					combinations[0]=leftCombo[0]+leftCombo[1]*rightCombo[0];
					combinations[1]=leftCombo[1]*rightCombo[1];
				}else if(content.equals("^")){
					combinations[0]=leftCombo[0]*rightCombo[1]+leftCombo[1]*rightCombo[0];
					combinations[1]=leftCombo[1]*rightCombo[1]+leftCombo[0]*rightCombo[0];
				}
			}
		}
		return combinations;
	}
}
