package sota.ast.nodes;

import java.util.HashSet;
import java.util.TreeSet;

import sota.Logger;
import sota.ast.util.Metrics;

/**
 * Class describing all iterations. It contains the loop body and the condition.
 */

public abstract class ASTIterationNode extends ASTBranchNode implements IConditionNode{

	/** Points to the do-node if this is a do-while statement, otherwise it is null */
	protected ASTDoNode doNode;

	/** Points to the statement which is inside the while loop*/
	protected ASTStatementNode loopNode;

	/** The condition of this loop */
	protected Condition cond;

	/** initialisation expression of a for statement */
	protected String forInit;

	/** update expression of a for statement */
	protected String forUpdate;

	/**
	 * Truth vectors recorded by fillConditions. Duplicates collapse, and resetHits clears the set.
	 */
	protected HashSet<String> setOfTruthVectors = new HashSet<String>();

	/** true, if representing a for statement */
	protected boolean isForNode = false;

	/** true, if representing a do-while statement */
	protected boolean hasDoNode = false;

	/** statistical counter of this node. */
	protected int nrSingleLoops = 0;

	/** statistical counter of this node. */
	protected int nrMultipleLoops = 0;

	/**
	 * Statistical counter, reset together with the single and multiple loop counters.
	 */
	protected int nrSkips = 0;

	protected int nrConditions = 0;

	/**
	 * Constructor, sets the condition (used only for while(){} loops and do{}...while()-loops.
	 */
	public ASTIterationNode(int ln, String s, Condition c){
		super(ln, s);
		cond = c;
		// c must not be null, since it is dereferenced immediately.
		cond.setPrimary(true);
		nrConditions = cond.getNrConditions();
		if(!cond.isOperator())
			cond.setAtom(true);
		doNode = null;
		loopNode = null;
	}
	
	
	/**
	 * Constructor, sets the condition for for(...)-iterations.
	 */
	public ASTIterationNode(int ln, String s, String _forInit, Condition _cond, String _forUpdate){
		super(ln, s); 
		cond = _cond;
		cond.setPrimary(true);
		nrConditions = cond.getNrConditions();
		if(cond == null)
			Logger.log("Error@ASTIterationNode");
		
		if(!cond.isOperator())
			cond.setAtom(true);
		
		// Init and update expressions are stored trimmed, so neither may be null.
		forInit = _forInit.trim();
		forUpdate = _forUpdate.trim();
		isForNode = true;
		doNode = null;
		loopNode = null;
	}

	/**
	 * Constructor for for-iterations without a condition.
	 */
	public ASTIterationNode(int ln, String s){
		// Conditionless for loop: cond stays null, so the condition methods return "", false,
		// startNumber or an empty Metrics. nrConditions stays 0, and forInit and forUpdate stay
		// null, which getNodeString prints as "null".
		super(ln, s);
		isForNode = true;
		cond = null;
		doNode = null;
		loopNode = null;
	}

	/**
	 * Used to link the do-node
	 */
	public void setDoNode(ASTDoNode dn){
		// The do-while flag is set here and nowhere cleared.
		doNode = dn;
		hasDoNode = true;
	}

	/**
	 * Finds the do-node
	 */
	public ASTDoNode getDoNode(){
		return doNode;
	}

	/**
	 * Used to link the loop body
	 */
	public void setLoopNode(ASTStatementNode ln){
		loopNode = ln;
		// ln must not be null. The body records this loop as its controlling branch.
		loopNode.setControlingBranchNode(this);
	}

	/**
	 * Finds the loop body
	 */
	public ASTStatementNode getLoopNode(){
		return loopNode;
	}

	/**
	 * @return true if this is a for-loop
	 */
	public boolean isForNode(){
		return isForNode;
	}

	/**
	 * @return true if this is a do-while loop
	 */
	public boolean hasDoNode(){
		return hasDoNode;
	}


	/**
	 * @return the number of skips of this loop
	 */
	public int getNrSkips(){
		return nrSkips;
	}

	/**
	 * @return the total number of loops this loop has encountered.
	 */
	public int getNrLoops(){
		// Counts the hits of the loop body, so the body must be linked.
		return loopNode.getNrHits();
	}

	/**
	 * @return the number of times only a single loop was performed
	 */
	public int getNrSingleLoops(){
		return nrSingleLoops;
	}

	/**
	 * @return the number of times multiple loops where performed
	 */
	public int getNrMultipleLoops(){
		return nrMultipleLoops; 
	}

	/**
	 * Increments the nr of skips
	 */
	public void incNrSkips(){
		nrSkips++;
	}

	/**
	 * Increments the nr of skips by i
	 */
	public void incNrSkips(int i){
		// i is added as given, so a negative value lowers the count.
		nrSkips+=i;
	}

	/**
	 * Increments the nr of single loops
	 */
	public void incNrSingleLoops(){
		nrSingleLoops++;
	}

	/**
	 * Increments the nr of single loops by i
	 */
	public void incNrSingleLoops(int i){
		nrSingleLoops+=i;
	}

	/**
	 * Increments the nr of multiple loops
	 */
	public void incNrMultipleLoops(){
		nrMultipleLoops++;
	}

	/**
	 * Increments the nr of multiple loops by i
	 */
	public void incNrMultipleLoops(int i){
		nrMultipleLoops+=i;
	}

	/**
	 * Prints this node. Overloaded from ASTNode.
	 */
	public void printNode(){
		Logger.log("---");
		printReach();
		if(hasDoNode){
			Logger.log("<" + id + ">" + "<Iterate " + entryNode.getID() + " , Do: " + doNode.getID() + " -> " + endNode.getID() + ">");
		}
		else{
			Logger.log("<" + id + ">" + "<Iterate " + entryNode.getID() + " -> " + endNode.getID() + ">");
		}
		printExits();
		Logger.log("<" + nrHits + ">" +
				"<hits: " + loopNode.getNrHits()+  
				", multiple: " + nrMultipleLoops + 
				", skips: " + nrSkips + ">\n");
		// Assumes loopNode is set; a conditionless for loop has no condition to print.
		if (cond != null)
			cond.print();
		if(setOfTruthVectors.size() > 0){
			Logger.log(" <TruthVectors: ");
			for(String s : setOfTruthVectors){
				Logger.log(s +"->"+cond.evaluateTruthVector(s) + " ");
			}
			Logger.log(">");
		}
		Logger.log("---\n" + content);
	}

	public String getNodeString(){
		String s = super.getNodeString();
		if(hasDoNode){
			s += "<Iterate " + entryNode.getID() + " , Do: " + doNode.getID() + 
			" -> " + endNode.getID() + ">";
		}
		else{
			s += "<Iterate " + entryNode.getID() + " -> " + endNode.getID() + ">";
		}
		if(isForNode){
			s += "<ForInit: " + forInit + " , ForUpdate: " + forUpdate + ">";
		}
		s += getExitString() +
		"<skips: " + nrSkips + 
		", singleLoops: " + nrSingleLoops + 
		", multipleLoops: " + nrMultipleLoops + ">" +
		"---\n";
		if(cond != null){
			s += cond.getCondString();
		}
		else{
			s += " No Condition! ";	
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
	/**
	 * Prints the CFG entry of this node. Overloaded from ASTNode
	 */
	public void printCFG(){
		if(hasDoNode){
			// For a do-while loop the edge leads to the do-node, otherwise to the end node.
			Logger.logln("(" + id +"#"+nrHits+" -> " + doNode.getID() +")");
		}else{
			Logger.logln("(" + id +"#"+nrHits+" -> " + endNode.getID() + ")");
		}
		Logger.logln(" |");
	}


	public void fillConditions(TreeSet<String> list){
		setOfTruthVectors.addAll(list);

		for(String s : list){
			cond.applyTruthVector(s);
		}

	}

	public Condition getCondition(){
		return cond;
	}
	
	/**
	 * Clears the loop counters and truth vectors along with the inherited hit state.
	 */
	public void resetHits(){
		super.resetHits();
		nrMultipleLoops = 0;
		nrSingleLoops = 0;
		nrSkips = 0;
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
		return (cond.evaluateTruthVector(terminals) ? "1" : "0") + cond.getEvaluatedTVString(terminals);
	}

	public boolean hasNonTrivialCondition(){
		if(cond == null){
			return false;
		}
		return cond.isNonTrivial();
	}


	/**
	 * Adds the loop body and the end node as follow-up nodes.
	 */
	public void completeNode(){
		// The successors are the body and the end node, which is taken when the body is skipped.
		addFollowUpNode(loopNode);
		addFollowUpNode(endNode);
	}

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
	
	public Metrics getMetrics(){
		if(cond != null)
			return cond.metrics;
		else{
			return new Metrics();
		}
	}

}
