package sota.ast.nodes;

import java.util.HashSet;
import java.util.TreeSet;

import sota.ast.util.Metrics;

/**
 * The <code>IConditionNode</code> Interface provides method to to enable
 * nodes that contain conditions to provide these to client clients. 
 * <p>
 */
public interface IConditionNode {
	public int numerateCondition( int conditionNr );
	public Condition getCondition();
	public void resetHits();
	public HashSet<String> getTruthVectors();
	public void print();
	public int getID();
	/**
	 * CoverageManager calls this on every condition node before it reads getMetrics, so the counts
	 * it sums are current.
	 */
	public void computeConditionCoverage();
	public void fillConditions(TreeSet<String> set);
	public String getEvaluatedTVString(String currentTV);

	public Metrics getMetrics();
	public boolean hasNonTrivialCondition();
}
