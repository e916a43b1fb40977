/*
 * Read-only view of a named test with an invocation map and path count.
 */
package sota.ast.util;

import java.util.HashMap;

public interface ITestContainer {
	
	public HashMap<Integer, int[]> getInvokationMap();
	public String getName();
	public String getDescription();
	public String getISchemeName();
	public int getNrOfPaths();
}
