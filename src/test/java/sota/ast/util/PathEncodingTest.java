/*
 * Checks how covered paths are stored as bits of a long and printed. It covers a decision past bit
 * 31, the traces of two loops in one function, the printed form of a high bit, and loop passes
 * beyond the second in a BI path. Each hand-made log is a list of node IDs headed by the level,
 * built from the parsed nodes' own IDs.
 */
package sota.ast.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTNode;

/**
 * Paths as bit sets: decisions beyond bit 31, loop traces, and their printed form.
 */
public class PathEncodingTest {

	@Test
	public void modBIDecisionsPastBit31KeepTheirPosition() {
		ModBIPathManager.ModBIPath path = new ModBIPathManager.ModBIPath();
		path.nrDecisions = 40;
		// With nrDecisions at 40 the bit is expected at position 40. An int shift 1 << 40 would
		// wrap to 1 << 8, which is 256, so the assertion tells the two apart.
		ModBIPathManager.addDecisionToModBIPath(path, 1, 1);
		assertEquals(1L << 40, path.path);
	}

	@Test
	public void loopTraceIsReadOnce() throws Exception {
		ASTManager ast = TestSupport.parse("Loops.java", "class Loops {\n"
				+ "	void twoLoops(int a, int b) {\n"
				+ "		while (a > 0)\n			a--;\n"
				+ "		while (b > 0)\n			b--;\n"
				+ "	}\n}\n");
		ASTFunctionNode fn = TestSupport.function(ast, "twoLoops");
		ArrayList<ASTIterationNode> loops = new ArrayList<ASTIterationNode>();
		// Walks the function's nodes in order up to its end node, so loops.get(0) is the first
		// while and loops.get(1) the second.
		for (ASTNode n = fn; n != fn.getEndNode(); n = n.getNextNode())
			if (n instanceof ASTIterationNode)
				loops.add((ASTIterationNode) n);
		int first = loops.get(0).getLoopNode().getID(), second = loops.get(1).getLoopNode().getID();
		// level, function entry, one pass of the first loop, three of the second
		ArrayList<Integer> log = new ArrayList<Integer>(Arrays.asList(1, fn.getEntryNode().getID(), first,
				second, second, second));
		TestCase testCase = new TestCase(1, "run.log", "parsed", "run", "", "Level 1 instrumentation");
		ModBIPathManager.createCoveredModBIPathsSetForFunction(ast, testCase, log);
		// Three passes of the second loop still give a single covered path for that loop.
		assertEquals(1, testCase.getMapOfCoveredModBIPaths().get(loops.get(1).getID()).size());

		// the second loop's trace begins at its first pass, where the first loop's trace stopped
		testCase = new TestCase(1, "run.log", "parsed", "run", "", "Level 1 instrumentation");
		ModBIPathManager.createCoveredModBIPathsSetForFunction(ast, testCase,
				new ArrayList<Integer>(Arrays.asList(1, fn.getEntryNode().getID(), first, first, second, second)));
		assertEquals(new HashSet<Long>(Arrays.asList(3L)), testCase.getMapOfCoveredModBIPaths().get(loops.get(1).getID()));
	}

	@Test
	public void printedPathShowsHighBits() {
		// Bits are printed lowest first in groups of eight. Bit 40 is therefore the lone 1 after
		// five groups of zeros, and each path ends with a comma.
		assertEquals(" 00000000 00000000 00000000 00000000 00000000 1, ",
				TestCase.getPathString(new HashSet<Long>(Arrays.asList(1L << 40))));
	}

	@Test
	public void biPathSkipsPassesBeyondTheSecond() throws Exception {
		ASTManager ast = TestSupport.parse("Passes.java", "class Passes {\n"
				+ "	void f(int a) {\n		while (a > 0) {\n			if (a > 5)\n				a--;\n"
				+ "			a--;\n		}\n	}\n}\n");
		ASTFunctionNode fn = TestSupport.function(ast, "f");
		ASTIterationNode loop = null;
		ASTIfNode branch = null;
		for (ASTNode n = fn; n != fn.getEndNode(); n = n.getNextNode())
			if (n instanceof ASTIterationNode)
				loop = (ASTIterationNode) n;
			else if (n instanceof ASTIfNode)
				branch = (ASTIfNode) n;
		TestCase testCase = new TestCase(1, "run.log", "parsed", "run", "", "Level 1 instrumentation");
		for (int passes = 2; passes <= 3; passes++) {
			ArrayList<Integer> log = new ArrayList<Integer>(Arrays.asList(1, fn.getEntryNode().getID()));
			// Each pass logs the loop node and then the if's false node; the two-pass and
			// three-pass runs go into the same test case.
			for (int i = 0; i < passes; i++)
				log.addAll(Arrays.asList(loop.getLoopNode().getID(), branch.getFalseNode().getID()));
			BIPathManager.createCoveredBIPathsSet(ast, testCase, log);
		}
		// The three-pass run adds no BI path beyond the two-pass run's, so the function keeps one.
		assertEquals(1, testCase.getMapOfCoveredBIPaths().get(fn.getID()).size());
	}
}
