package sota.ast.nodes;

import java.util.ArrayList;
import java.util.HashSet;

import sota.Logger;

/**
 * The class <b>ASTBranchNode</b> represents a branch instruction in the AST.
 * ASTBranchNode is an abstract class which is extended by ASTIfNode, ASTTryNode, etc
 * 
 * The control flow is controlled by a condition. Depending on the condition a different
 * branch of the instruction is performed. Every branch instruction covers a certain
 * range in the execution flow. This range is defined by its EntryNode and by its EndNode
 * 
 * @see ASTIfNode, ASTIterationNode, ASTSwitchNode, ASTCaseNode, ASTTryNode, ASTCatchNode
 *   
 *
 */

public abstract class ASTBranchNode extends ASTStatementNode {
	protected ASTNode entryNode;
	protected ASTStatementNode endNode = null;
	/**
	 * A HashSet, so adding the same exit node twice keeps a single entry.
	 */
	protected HashSet<ASTNode> setOfExitNodes = new HashSet<ASTNode>();
	protected HashSet<ASTNode> setOfFollowUpNodes = new HashSet<ASTNode>();
	protected HashSet<ArrayList<Integer>> setOfBIPaths = new HashSet<ArrayList<Integer>>();
	
	/**
	 * Constructor
	 * 
	 * @param ln line number
	 * @param s a string representing the content of the node
	 */
	public ASTBranchNode(int ln, String s) {
		super(ln, s);
	}
	
	/**
	 * Completes the branch node once the function body is known
	 */
	public abstract void completeNode();

	/**
	 * Sets the entry node
	 * 
	 * @param en the entry node
	 */
	public void setEntryNode(ASTNode en) {
		entryNode = en;
	}
	
	/**
	 * Sets the last node of the branch instruction
	 * 
	 * @param en the last (end) node
	 */
	public void setEndNode(ASTStatementNode en) {
		endNode = en;
	}
	
	/**
	 * Returns the entry node
	 * 
	 * @return the first node of the branch instruction
	 */
	public ASTNode getEntryNode() {
		return entryNode;
	}

	/**
	 * Returns the end node
	 * 
	 * @return the end (last) node of the branch instruction
	 */
	public ASTStatementNode getEndNode() {
		return endNode;
	}
	
	/**
	 * Adds an exit node
	 * 
	 * The exit node can be inside or outside of the branch construct
	 * 
	 * @param n a node which is an exit node
	 */	
	public void addExitNode(ASTNode n) {
		setOfExitNodes.add(n);
	}
	
	/**
	 * Returns the set of exit nodes
	 * 
	 * @return the set of exit nodes
	 */
	public HashSet<ASTNode> getSetOfExitNodes() {
		// Returns the live set, so changes made by callers change this node's exits.
		return setOfExitNodes;
	}
	
	/**
	 * Adds a node to the set of follow up notes
	 * 
	 * A follow up node node is outside of the branch instruction.
	 * And is reachable from inside of the branch instruction
	 * 
	 * @param n a follow up node
	 */
	public void addFollowUpNode(ASTNode n) {
		setOfFollowUpNodes.add(n);
	}
	
	/**
	 * Returns the set of follow up nodes
	 * 
	 * Follow up nodes are locate outside of the branch instruction
	 * 
	 * @return all follow up nodes
	 */
	public HashSet<ASTNode> getSetOfFollowUpNodes() {
		return setOfFollowUpNodes;
	}
	
	/**
	 * Checks if a node is within the branch construct
	 * 
	 * The branch construct is defined by its entry node and by its end node
	 * 
	 * @param i an ID of another node
	 * 
	 * @return true if the node is in the range of the branch instruction otherwise false
	 */
	public boolean isWithinBranchConstruct(int i) {
		// Both bounds are exclusive, so the entry and end nodes themselves count as outside; for
		// example, entry ID 10 and end ID 20 cover IDs 11 to 19. Both nodes must be set, or this
		// throws a NullPointerException.
		if(entryNode.getID() < i && endNode.getID() > i)
			return true;
		return false;
	}
	
	/**
	 * Prints the set of exit nodes to the console
	 * 
	 */
	public void printExits() {
		Logger.log("< Exits:");
		for(ASTNode n : setOfExitNodes)
			Logger.log(" " + n.getID());
		Logger.log(" >");
	}
	
	/**
	 * Returns the set of exit nodes as a predefined formated string
	 * 
	 * @return a string containing the exit node IDs
	 */
	public String getExitString() {
		// Produces, for example, "< Exits: 4 9 >". IDs follow HashSet iteration order, not ID
		// order.
		String s = "< Exits:";
		for(ASTNode n : setOfExitNodes)
			s += " " + n.getID();
		return s + " >";
	}

}
