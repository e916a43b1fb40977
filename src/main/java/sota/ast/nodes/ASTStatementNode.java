/*
 * Holds a statement's hit counter and optional end-of-statement link, and renders both in log and
 * node-string form.
 */
package sota.ast.nodes;

import sota.Logger;

public abstract class ASTStatementNode extends ASTNode implements IStatementNode {

	protected ASTNode endOfStatement = null;
	protected int nrHits = 0;

	public ASTStatementNode(int ln, String content) {
		super(ln, content);
	}

	public ASTStatementNode(int ln) {
		super(ln);
	}

	/**
	 * True once setEndOfStatement has stored a non-null node.
	 */
	public boolean isSepareted() {
		return (endOfStatement != null);
	}

	public void setEndOfStatement(ASTNode n) {
		endOfStatement = n;
	}

	public ASTNode getEndOfStatement() {
		return endOfStatement;
	}

	public int getNrHits() {
		return nrHits;
	}

	public void setNrHits(int hits) {
		nrHits = hits;
	}

	public int incNrHits() {
		return ++nrHits;
	}

	public int incNrHits(int amount) {
		nrHits = nrHits + amount;
		return nrHits;
	}

	/**
	 * Clamps at zero: with 2 hits, decNrHits(5) leaves 0.
	 */
	public int decNrHits(int amount) {
		nrHits = nrHits - amount;
		if (nrHits < 0)
			nrHits = 0;
		return nrHits;
	}

	public void resetHits() {
		nrHits = 0;
	}

	public void printNode() {
		Logger.log("---");
		printReach();
		// Virtual nodes print only their id and hit count, without content.
		if (isVirtual){		
			Logger.logln("<" + id + "><V><" + nrHits + ">---");
		}
		else {
			Logger.logln("<" + id + "><" + nrHits + ">---" + "\n" + content);
		}
	}

	public String getNodeString() {
		String text = super.getNodeString();

		if (isSepareted())
			text += "<EOS: " + endOfStatement.getID() + ">";

		text += "<" + nrHits + ">";

		return text;
	}

	/**
	 * Square brackets mark virtual nodes and parentheses mark real ones.
	 */
	public void printCFG() {
		if (isVirtual)
			Logger.logln("[" + id + "#" + nrHits + "]");
		else
			Logger.logln("(" + id + "#" + nrHits + ")");

		Logger.logln(" |");
	}

}
