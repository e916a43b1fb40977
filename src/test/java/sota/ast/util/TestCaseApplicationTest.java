package sota.ast.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTTryNode;

/**
 * Applying several test cases adds up their counts.
 */
public class TestCaseApplicationTest {

	@Test
	public void tryCountsOfTestCasesAddUp() throws Exception {
		ASTManager ast = TestSupport.parse("Guarded.java", "class Guarded {\n"
				+ "	int parse(String s) {\n"
				+ "		try {\n			return Integer.parseInt(s);\n"
				+ "		} catch (NumberFormatException e) {\n			return 0;\n		}\n"
				+ "	}\n}\n");
		ASTTryNode tryNode = null;
		for (ASTNode n : ast.getAllNodes())
			if (n instanceof ASTTryNode)
				tryNode = (ASTTryNode) n;
		for (int i = 1; i <= 2; i++) {
			TestCase testCase = new TestCase(i, "run.log", "parsed", "run" + i, "", "Level 3 instrumentation");
			testCase.addTryWithoutException(tryNode.getID(), 2);
			ast.applyTestCase(testCase);
		}
		assertEquals(4, tryNode.getNrHitsWithoutException());
	}
}
