/*
 * Represents a try statement as a branch node whose follow-ups are the statement after it, each
 * catch clause and the finally clause. Catch and finally clauses both go through addCatchNode,
 * which links them back to this node, so a finally clause sits both in the list and in
 * finallyNode. A separate counter records hits that passed without an exception and is cleared
 * together with the inherited hits.
 */
package sota.ast.nodes;

import java.util.ArrayList;

import sota.Logger;

public abstract class ASTTryNode extends ASTBranchNode {

	protected ASTStatementNode entryOfTryBlock;
	protected ASTNode endOfTryBlock;
	protected ArrayList<ASTCatchNode> listOfCatchNodes;
	protected ASTCatchNode finallyNode;
	protected int nrHitsWithoutException = 0;

	public ASTTryNode(int ln, String content) {
		super(ln, content);
		entryOfTryBlock = null;
		endOfTryBlock = null;
		listOfCatchNodes = new ArrayList<ASTCatchNode>();
		finallyNode = null;
	}

	public ASTNode getEndOfTryBlock() {
		return endOfTryBlock;
	}

	public void setEndOfTryBlock(ASTNode node) {
		endOfTryBlock = node;
	}

	public ASTStatementNode getEntryOfTryBlock() {
		return entryOfTryBlock;
	}

	public void setEntryOfTryBlock(ASTStatementNode node) {
		entryOfTryBlock = node;
	}

	/**
	 * A later finally clause replaces an earlier one in finallyNode.
	 */
	public void addCatchNode(ASTCatchNode cn) {
		listOfCatchNodes.add(cn);
		cn.setTryNode(this);
		if (cn.isFinally())
			finallyNode = cn;
	}

	public ASTCatchNode getFinallyNode() {
		return finallyNode;
	}

	public boolean hasFinally() {
		if (finallyNode != null)
			return true;
		return false;
	}

	public ArrayList<ASTCatchNode> getListOfCatches() {
		return listOfCatchNodes;
	}

	public int getNrHitsWithoutException() {
		return nrHitsWithoutException;
	}

	public void incNrHitsWithoutException() {
		nrHitsWithoutException++;
	}

	public void setNrHitsWithoutException(Integer hits) {
		nrHitsWithoutException = hits;
	}

	public void completeNode() {
		addFollowUpNode(next);
		for (ASTCatchNode n : listOfCatchNodes) {
			addFollowUpNode(n);
		}
		addFollowUpNode(finallyNode);
	}

	public void resetHits() {
		super.resetHits();
		nrHitsWithoutException = 0;
	}

	/**
	 * Reads endNode, so it must be set before printing.
	 */
	public void printNode() {
		Logger.log("---");
		printReach();
		Logger.log("<" + id + "><Try -> " + endNode.getID() + "><" + listOfCatchNodes.size() + ">");
		printExits();
		Logger.logln("---\n" + content);
	}

	public String getNodeString() {
		return super.getNodeString() + "<Try -> " + endNode.getID() + "><" + listOfCatchNodes.size() + ">"
				+ getExitString();
	}

}
