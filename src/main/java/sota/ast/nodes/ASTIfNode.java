package sota.ast.nodes;

import java.util.HashSet;
import java.util.TreeSet;

import sota.Logger;
import sota.ast.util.Metrics;

/**
 * Class describing if statements.
 */
public abstract class ASTIfNode extends ASTBranchNode implements IConditionNode{


	/** Condition of the if statement */
	protected Condition cond;

	/** Points to the "else"-node */
	protected ASTNode elseNode;

	/** Points to the statement which used when the condition is "true" */
	protected ASTStatementNode trueNode;

	/** Points to the statement which used when the condition is "false"*/
	protected ASTStatementNode falseNode;

	/**
	 * Truth vectors recorded by fillConditions. Being a set, a vector reported twice is kept once.
	 * resetHits empties it.
	 */
	protected HashSet<String> setOfTruthVectors = new HashSet<String>();

	/**
	 * Copied from the condition once, at construction.
	 */
	protected int nrConditions = 0;

	/**
	 * Constructor. Sets the condition and sets its primary flag.
	 */
	public ASTIfNode(int ln, String s, Condition c){
		super(ln, s);
		cond = c;
		// c must not be null, since it is dereferenced here before anything else.
		cond.setPrimary(true);
		nrConditions = cond.getNrConditions();
		// A condition that is not an operator is marked as an atom.
		if(!cond.isOperator())
			cond.setAtom(true);
		elseNode = null;
		
	}


	/**
	 * Used to link the else node.
	 */
	public void setElseNode(ASTNode en){
		elseNode = en;
	}

	/**
	 * Finds the else node.
	 */
	public ASTNode getElseNode(){
		return elseNode;
	}

	/**
	 * @return true if this condition node has an else node
	 */
	public boolean hasElse(){
		if(elseNode != null)
			return true;
		else
			return false;
	}

	/**
	 * Used to link the true node.
	 */
	public void setTrueNode(ASTStatementNode tn){
		trueNode = tn;
		// tn must not be null. The true branch records this node as its controlling branch.
		trueNode.setControlingBranchNode(this);
	}

	/**
	 * Finds the true node.
	 */
	public ASTStatementNode getTrueNode(){
		return trueNode;
	}

	/**
	 * Used to link the false (otherwise resp. "else") node.
	 */
	public void setFalseNode(ASTStatementNode fn){
		falseNode = fn;
		falseNode.setControlingBranchNode(this);
	}

	/**
	 * Finds the false (otherwise resp. "else") node.
	 */
	public ASTStatementNode getFalseNode(){
		return falseNode;
	}

	/**
	 * Adds the true and false node as follow-up nodes.
	 */
	public void completeNode(){
		// Both the true and the false node should be linked before this is called.
		addFollowUpNode(trueNode);
		addFollowUpNode(falseNode);
	}


	/**
	 * Every vector is both stored and applied to the condition, so cond must be set.
	 */
	public void fillConditions(TreeSet<String> list){
		setOfTruthVectors.addAll(list);

		for(String s : list){
			cond.applyTruthVector(s);
		}

	}

	public Condition getCondition(){
		return cond;
	}

	public void resetHits(){
		super.resetHits();
		setOfTruthVectors.clear();
		if(cond != null){
			cond.resetHits();
		}
	}
	public HashSet<String> getTruthVectors(){
		return setOfTruthVectors;
	}

	public String getEvaluatedTVString(String terminals){
		if(cond == null){
			return "";
		}
		// The first character is the result of the whole condition, followed by the condition's
		// own per-part string. For example, a true condition gives "1" and then the rest.
		return (cond.evaluateTruthVector(terminals) ? "1" : "0") + cond.getEvaluatedTVString(terminals);
	}

	public boolean hasNonTrivialCondition(){
		if(cond == null){
			return false;
		}
		return cond.isNonTrivial();
	}

	/**
	 * Returns the next free number. Without a condition, startNumber passes through unchanged, so
	 * numbering continues seamlessly.
	 */
	public int numerateCondition(int startNumber){
		if(cond == null){
			return startNumber;
		}
		return cond.numerate(startNumber);
	}

	public void computeConditionCoverage(){
		if(cond == null){
			return;
		}
		cond.computeConditionCoverage(setOfTruthVectors);
	}


	/**
	 * Prints this node. Overloaded from ASTNode.
	 */
	public void printNode(){
		Logger.log("---");
		printReach();
		Logger.log("<" + id + "><If -> " + endNode.getID() + " >");
		printExits();
		// Requires both the true and the false node to be linked.
		Logger.log("<nrConds: "+nrConditions+"><" + nrHits + "><w:" + trueNode.getNrHits() +", f:" + falseNode.getNrHits() + ">");
		if(cond != null){
			cond.print();
		}
		if(setOfTruthVectors.size() > 0){
			Logger.log(" <TruthVectors: ");
			for(String s : setOfTruthVectors){
				Logger.log(s +"->"+cond.evaluateTruthVector(s) + " ");
			}
			Logger.log(">");
		}
		Logger.logln("---\n" + content);
	}
	public String getNodeString(){
		String s = super.getNodeString() +
		"<If -> " + endNode.getID() + " >" +
		getExitString() +
		"<nrConds: "+nrConditions+"><" + nrHits + "><w:" + trueNode.getNrHits() +", f:" + falseNode.getNrHits() + ">" +
		"---\n";
		if(cond != null){
			s += cond.getCondString();
		}
		if(setOfTruthVectors.size() > 0){
			s+= "---<TruthVectors: ";
			for(String t : setOfTruthVectors){
				s+= t +"->"+cond.evaluateTruthVector(t) + " ";
			}
			s+=">";
		}
		return s;
	}

	public Metrics getMetrics(){
		// Returns the condition's own metrics object. A fresh empty Metrics is returned only when
		// there is no condition.
		if(cond != null)
			return cond.metrics;
		else{
			return new Metrics();
		}
	}

	/**
	 * Prints the CFG entry of this node.
	 */
	public void printCFG(){
		// Requires the else node to be linked.
		Logger.logln("("+id+"#"+nrHits+" -> "+elseNode.getID()+")-P");
		Logger.logln(" |");
	}
}
