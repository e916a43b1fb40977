package sota.ast.nodes;

import sota.Logger;

/**
 * 
 * The class <b>ASTDoNode</b> represents the Do part of a do-while construct in the AST.
 * 
 *
 */

public abstract class ASTDoNode extends ASTNode {
	protected ASTIterationNode iterationNode = null;

	/**
	 * Constructor
	 *  
	 * @param nl the number of the line in the source code to which this node is related
	 * @param s the content of this node
	 */	
	public ASTDoNode(int nl, String s) {
		super(nl, s);
	}
	
	/**
	 * Sets the related iteration node (While of do-While)
	 * 
	 * @param in the iteration node
	 */
	public void setIterationNode(ASTIterationNode in) {
		// getLoopNode, getEndNode and the print methods all dereference this link.
		iterationNode = in; 
	}
	
	/**
	 * Returns the related iteration node (While of do-While)
	 * 
	 * @return the iteration node
	 */
	public ASTIterationNode getIterationNode() {
		return iterationNode;
	}
	
	/**
	 * Returns the first node of the iteration block in this design - the 
	 * first node of the Do-part
	 * 
	 * @return the first loop node
	 */
	public ASTStatementNode getLoopNode() {
		// Delegates to the iteration node, so setIterationNode must have been called first.
		return iterationNode.getLoopNode();
	}
	
	/**
	 * Returns the last node of the iteration instruction
	 * 
	 * @return the last statement node
	 */
	public ASTStatementNode getEndNode() {
		return iterationNode.getEndNode();
	}
	
	@Override
	public void printNode() {
		Logger.log("---");
		printReach();
		Logger.logln("<" + id + "><Do: "+ iterationNode.getID() + ">---\n" + content);
	}
	
	@Override
	public String getNodeString() {
		return super.getNodeString() + "<Do: " + iterationNode.getID() + ">";
	}
	
	/**
	 * assorted Prints methods for showing the control flow graph in a textual representation
	 */
	@Override
	public void printCFG() {
		// Prints the loop back-edge from the while node to this do node, for example " 12 <- 20".
		Logger.logln(" " + id + " <- " + iterationNode.getID());
		Logger.logln(" |");		
	}
}
