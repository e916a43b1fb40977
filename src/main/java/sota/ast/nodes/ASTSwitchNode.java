/*
 * Represents a switch as a branch node whose outgoing edges are its case nodes, and tracks whether
 * a default case exists and how often each case was selected. Cases must be added through
 * addCaseNode, which links each one back to this switch. endNode must be set before printing,
 * building the node string or calling completeNode.
 */
package sota.ast.nodes;

import java.util.ArrayList;

import sota.Logger;

public abstract class ASTSwitchNode extends ASTBranchNode {

	protected String expression;
	protected ArrayList<ASTCaseNode> listOfCaseNodes;
	protected boolean hasDefault;

	public ASTSwitchNode(int ln, String content) {
		super(ln, content);
		listOfCaseNodes = new ArrayList<ASTCaseNode>();
		hasDefault = false;
	}

	public void addCaseNode(ASTCaseNode cn) {
		cn.setSwitchNode(this);
		listOfCaseNodes.add(cn);
		if (cn.isDefault())
			hasDefault = true;
	}

	public ArrayList<ASTCaseNode> getListOfCases() {
		return listOfCaseNodes;
	}

	public int getNrOfCases() {
		return listOfCaseNodes.size();
	}

	/**
	 * Gives one character per case in insertion order, "1" if that case was selected at least
	 * once: three cases with only the second unselected give "101".
	 */
	public String getSelectionString() {
		String selection = "";
		for (ASTCaseNode n : listOfCaseNodes) {
			if (n.getNrSelects() > 0)
				selection += "1";
			else
				selection += "0";
		}
		return selection;
	}

	public String getExpression() {
		return expression;
	}

	public boolean hasDefault() {
		return hasDefault;
	}

	public ASTNode getDefaultNode() {
		for (ASTCaseNode cn : listOfCaseNodes) {
			if (cn.isDefault)
				return cn;
		}
		return null;
	}

	public void printNode() {
		Logger.log("---");
		printReach();
		Logger.log("<" + id + "><Switch -> " + endNode.getID() + "><Cases: " + listOfCaseNodes.size() + ">");
		printExits();
		Logger.logln("<" + nrHits + "><Selection: " + getSelectionString() + ">---\n" + content);
	}

	public String getNodeString() {
		return super.getNodeString() + "<Switch -> " + endNode.getID() + "><Cases: " + listOfCaseNodes.size() + ">"
				+ getExitString() + "<" + nrHits + "><Selection: " + getSelectionString() + ">";
	}

	public void printCFG() {
		Logger.log("(" + id + "#" + nrHits + " ->");
		for (ASTCaseNode n : listOfCaseNodes) {
			Logger.log(" " + n.getID());
		}
		Logger.logln(")");
		Logger.logln("");
	}

	/**
	 * Without a default case, control can pass every case, so the end node is added as an extra
	 * follow-up.
	 */
	public void completeNode() {
		for (ASTCaseNode n : listOfCaseNodes) {
			addFollowUpNode(n);
		}
		if (!hasDefault)
			addFollowUpNode(endNode);
	}
}
