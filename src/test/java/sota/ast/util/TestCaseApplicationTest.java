/*
 * Checks how test case results combine: try hits summed over applied test cases, MCDC pairs from
 * truth vectors of uneven length, and sumUp merging truth vectors into a total without changing
 * its inputs.
 */
package sota.ast.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTTryNode;
import sota.lang.java.ast.nodes.JavaCondition;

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
		// Two test cases each report 2 runs of the try without an exception, so applying both
		// gives 2 + 2 = 4.
		for (int i = 1; i <= 2; i++) {
			TestCase testCase = new TestCase(i, "run.log", "parsed", "run" + i, "", "Level 3 instrumentation");
			testCase.addTryWithoutException(tryNode.getID(), 2);
			ast.applyTestCase(testCase);
		}
		assertEquals(4, tryNode.getNrHitsWithoutException());
	}

	@Test
	public void shortTruthVectorsDoNotHideMcdcPairs() {
		JavaCondition cond = new JavaCondition(new JavaCondition("a"), "&&", new JavaCondition("b"));
		cond.setPrimary(true);
		cond.numerate(0);
		// For a && b the pairs are 11 with 01 for a and 11 with 10 for b; the one-digit vector 1
		// must not cancel either, so 2 pairs remain.
		cond.computeConditionCoverage(new HashSet<String>(Arrays.asList("11", "1", "01", "10")));
		assertEquals(2, cond.getNrMcdcPairs());
	}

	@Test
	public void summingTestCasesLeavesTheirTruthVectors() {
		TestCase first = new TestCase(1, "run.log", "parsed", "run1", "", "Level 2 instrumentation");
		TestCase second = new TestCase(2, "run.log", "parsed", "run2", "", "Level 2 instrumentation");
		first.addTruthVector(5, "1");
		second.addTruthVector(5, "0");
		TestCase total = new TestCase(1, "run.log", "parsed", "run1", "", "Level 2 instrumentation");
		total.sumUp(first);
		total.sumUp(second);
		assertEquals(2, total.getTvMap().get(5).size());
		// The first test case still holds only its own vector, so summing did not add the second's
		// vector to its set.
		assertEquals(1, first.getTvMap().get(5).size());
	}
}
