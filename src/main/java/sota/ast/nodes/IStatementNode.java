package sota.ast.nodes;

/**
 * The <code>IStatementNode</code> Interface provides methods to access
 * and modify the hit counters of statement nodes.
 * <p>
 */
public interface IStatementNode {
	/**
	 * Coverage counts a statement, branch or exit as covered when its hit count is above zero.
	 */
	public int getNrHits();
	public void setNrHits(int nrHits);
	public int incNrHits();
	public void resetHits();
	public int incNrHits(int i);
	public int decNrHits(int i);

	public void print();
	
	public int getID();
}
