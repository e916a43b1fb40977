package sota.ast.nodes;

import sota.Logger;

/**
 * The class <b>ASTCompoundNode</b> represents a part of the AST, which can be splited 
 *  
 * For example a statement can contain multiple function calls. These function calls are 
 * represented splited into the AST to enable tracking of these function calls. 
 * 
 * Non splited example: a = b(c(d())); 
 * -> this statement calls 3 different functions
 *
 */
public abstract class ASTCompoundNode extends ASTNode {
	
	protected ASTCompoundNode endNode = null;
	protected ASTCompoundNode startNode;
	
	/**
	 * Constructor
	 * 
	 * @param nl the linenumber of the node
	 * @param s the content of the node
	 */
	public ASTCompoundNode(int nl, String s) {
		super(nl, s);
	}
	
	/**
	 * Sets the last node of the compound node (the last part of the splited statement)
	 * 
	 * @param n the end node of this compound node
	 */
	public void setEndNode(ASTCompoundNode n) {
		// Also links back: the end part gets this node as its start. Only later parts of a split
		// statement therefore have a start node; n must not be null.
		endNode = n;
		n.setStartNode(this);
	}
	
	/**
	 * Sets the first node of the compound node (the first part of the splited statement)
	 * 
	 * @param n the first node of this compound node
	 */	
	public void setStartNode(ASTCompoundNode n) {
		startNode = n;
	}
	
	/**
	 * Returns the end node of the splited statement
	 * 
	 * @return the last node of the splited statement
	 */
	public ASTCompoundNode getEndNode() {
		return endNode;
	}
	
	/**
	 * Returns the first node of the splited statement
	 * 
	 * @return the first node of the splited statement
	 */	
	public ASTCompoundNode getStartNode() {
		return startNode;
	}
	
	/**
	 * Checks if the comounde node is the start node of a splited statement
	 *  
	 * @return true if this is the start node of the splited statement otherwise false
	 */
	public boolean isStartNode() {
		// Any node never registered as the end of another counts as a start, including a lone node
		// with no partner.
		if(startNode == null)
			return true;
		return false;
	}
	
	@Override
	public void printNode() {
		Logger.log("---");
		printReach();
		Logger.log("<" + id + ">");
		// Three cases: the first part (has an end), a later part (has a start), or a node with no
		// partner.
		if(endNode != null)
			Logger.logln("<Comp -> " + endNode.getID() + ">---\n" + content);
		else if(startNode != null)
			Logger.logln("<" + startNode.getID() + " -> Comp>---\n" + content);
		else
			Logger.logln("---\n" + content);
	}
	
	@Override
	public String getNodeString() {
		String s = super.getNodeString();
		if(endNode != null)
			return s + "<Comp -> " + endNode.getID() + ">";
		else if(startNode != null)
			return s + "<" + startNode.getID() + " -> Comp>";
		
		return s + "--- no compound partner ---";
	}
}
