package sota.ast.nodes;

import sota.Logger;

/**
 * The class <b>ASTCatchNode</b> represents a catch block inside a try construct in the AST
 * 
 *
 */
public abstract class ASTCatchNode extends ASTStatementNode {
	protected ASTTryNode tryNode;
	protected String parameter = "";
	/**
	 * Only the two-argument constructor sets this; a finally block keeps an empty parameter.
	 */
	protected boolean isFinally = false;
	
	/**
	 * Constructor: build a finally block
	 * 
	 * @param nl the line number of the catch node
	 * @param s a string representing the content of the node
	 */
	public ASTCatchNode(int nl, String s) {
		super(nl, s);
		isFinally = true;
	}
	
	/**
	 * Constructor
	 * 
	 * @param nl the line number of the catch node
	 * @param s a string representing the content of the node
	 * @param para the parameter of the catch node
	 */
	public ASTCatchNode(int nl, String s, String para) {
		super(nl, s);
		parameter = para;
	}
	
	/**
	 * Returns the parameter of this catch node
	 * 
	 * @return the parameter
	 */
	public String getParameter() {
		return parameter;
	}
	
	/**
	 * Returns the last node of this catch block
	 * 
	 * The last node is either the last node before the next catch node inside 
	 * the same try construct or the last node before the AST-node
	 * which represents the try construct
	 * 
	 * @return the end node of this catch block
	 */	
	public ASTNode getEndOfCatchBlock() { // look for the next catch block no break given with case!
		ASTNode n = this; 
		// Same walk as for case blocks: it stops before the next catch node or before the try's
		// end node. An empty block returns this node. tryNode has no default and is set only by
		// setTryNode.
		while(!(n.getNextNode() instanceof ASTCatchNode) && n.getNextNode() != tryNode.getEndNode()) {	
			n = n.getNextNode();
		}
		return n;
	}
	
	/**
	 * Sets the parameter of the catch node
	 * 
	 * @param s the parameter
	 */
	public void setParameter(String s) {
		parameter = s;
	}
	
	/**
	 * Sets the related try node
	 * 
	 * @param tn the related try node
	 */
	public void setTryNode(ASTTryNode tn) {
		// Both the inherited controlling branch and the typed try link are set.
		controlingBranchNode = tn;
		tryNode = tn;
	}
	
	/**
	 * Returns the related try node
	 * 
	 * @return the related try node
	 */
	public ASTTryNode getTryNode() {
		return tryNode;
	}
	
	/**
	 * Checks if this catch node is a finally block
	 * 
	 * @return true if it is a finally block otherwise false
	 */
	public boolean isFinally() {
		return isFinally;
	}
	
	@Override
	public void printNode() {
		Logger.log("---");
		printReach();
		Logger.logln("<" + id + "><Catch: "+ parameter + ">---"+ content);
	}
	
	@Override
	public String getNodeString() {
		return super.getNodeString() + "<Catch: "+ parameter + ">";
	}
	
}
