package sota.ast.nodes;

import sota.Logger;

/**
 * The class <b>ASTCaseNode</b> represents a case block inside a switch construct in the AST.
 * Case blocks are identified by the keywords: <i>case</i> or <i>default</i>
 * 
 *
 */

public abstract class ASTCaseNode extends ASTStatementNode {
	protected ASTSwitchNode switchNode = null;	
	protected String constant = "";
	protected int nrSelects;
	/**
	 * Only the two-argument constructor sets this; a default case keeps the empty constant.
	 */
	protected boolean isDefault = false;
	
	/**
	 * Constructor: build a default case block
	 * 
	 * @param ln the line number of the case node
	 * @param s a string representing the content of the node
	 */
	public ASTCaseNode(int ln, String s) {
		// A default case: it has no constant, and its selection count starts at zero.
		super(ln, s);
		nrSelects = 0;
		isDefault = true;
	}
	
	/**
	 * Constructor
	 * 
	 * @param ln the line number of the case node
	 * @param s a string representing the content of the node
	 * @param c the constant which is checked within the switch node
	 */	
	public ASTCaseNode(int ln, String s, String c) {
		super(ln, s);
		nrSelects = 0;
		constant = c;
	}

	/**
	 * Sets the related switch node
	 * 
	 * @param switchNode the switch node which controls this case node
	 */
	public void setSwitchNode(ASTSwitchNode switchNode) {
		// Both links are kept: the inherited untyped controlling branch and the typed switch node.
		controlingBranchNode = switchNode;
		this.switchNode = switchNode;
	}
	
	/**
	 * Returns the related switch node
	 * 
	 * @return the related switch node
	 */
	public ASTSwitchNode getSwitchNode() {
		return switchNode;
	}
	
	/**
	 * Checks if this Case node is a default block - the condition (constant)
	 * of this Case node does not need to be checked in order to execute the section
	 * belonging to this Case node
	 * 
	 * @return true if this CaseNodes is a default node
	 */
	public boolean isDefault() {
		return isDefault;
	}
	
	/**
	 * Returns the constant which is checked inside this Case node
	 * 
	 * @return the constant
	 */
	public String getConstant() {
		return constant;
	}
	
	/**
	 * Sets the constant which is checked inside this Case node
	 * 
	 * @param s the constant
	 */
	public void setConstant(String s) {
		constant = s;
	}
	
	/**
	 * Increases the number of nodes, which might select this Case node
	 * 
	 *  The counter indicates how many nodes select this node
	 *  
	 *  @see setNrSelects, getNrSelects, incNrSelects
	 */
	public void incNrSelects() {
		// Counts how often this case is selected; resetHits clears it along with the hit count.
		nrSelects++;
	}
	
	/**
	 * Increases the number of nodes, which might select this Case node
	 * 
	 * The counter indicates how many nodes select this node
	 *  
	 * @param selection the number of selections to add to the counter
	 *  
	 * @see setNrSelects, getNrSelects, incNrSelects
	 *  
	 */
	public void incNrSelects(int selection) {
		nrSelects += selection;
	}
	
	/**
	 * Sets the number of nodes, which select this CaseNode
	 * 
	 * This counter indicates how many selections of this CaseNode occur
	 * 
	 * @param i the number of selections
	 *  
	 * @see setNrSelects, getNrSelects, incNrSelects
	 */
	public void setNrSelects(int i) {
		nrSelects = i;
	}
	
	/**
	 * Returns the number of nodes, which select this CaseNode
	 * 
	 * This counter indicates how many selections of this CaseNode occur
	 * 
	 *  @return the number of selection
	 *  
	 *  @see setNrSelects, getNrSelects, incNrSelects
	 */
	public int getNrSelects() {
		return nrSelects;
	}
	
	/**
	 * Returns the last node of this Case block
	 * 
	 * The last node is the last node before the next Case node inside the same switch construct 
	 * or the last node before the end node of AST representing the switch construct
	 * 
	 * @return the end node for this Case block
	 */	
	public ASTNode getEndOfCaseBlock() {
		ASTNode n = this; 
		// The walk stops before the next case node or before the switch's end node, so it returns
		// the last statement of this block. If the block is empty, this case node itself is
		// returned. For example, a case at 5 with statements 6 and 7 and the next case at 8
		// returns 7. setSwitchNode must have been called first.
		while(!(n.getNextNode() instanceof ASTCaseNode) && n.getNextNode() != switchNode.getEndNode()) {	
			n = n.getNextNode();
		}
		return n;
	}
	
	@Override
	public void printNode() {
		Logger.log("---");
		printReach();
		// A case with an empty constant is printed as Default.
		if(constant == "")
			Logger.logln("<" + id + "><Default><"+ nrHits + "><S: "+ nrSelects + ">---" + content);
		else
			Logger.logln("<" + id + "><Case: "+ constant + "><"+ nrHits + "><S: "+ nrSelects + ">---"+ content);
	}
	
	@Override
	public String getNodeString() {
		String s = super.getNodeString();
		if(constant == "")
			s += "<Default>";
		else
			s += "<Case: "+ constant + ">";
		return s + "<" + nrHits + "><S: "+ nrSelects + ">";
	}
	
	@Override
	public void resetHits() {
		super.resetHits();
		// Selections are cleared together with hits, so both counts start again from zero.
		nrSelects = 0;
	}
}
