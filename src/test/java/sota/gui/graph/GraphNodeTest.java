/*
 * Gives the CFG graph nodes of a loop and of its function hand-built label figures, fills the
 * function's path metrics by hand, and checks the colours and tooltip that setCoverageLabels and
 * setToolTip derive from them.
 */
package sota.gui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.Label;
import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTNode;
import sota.ast.util.ASTManager;
import sota.ast.util.Metrics;

/**
 * The path coverage labels of a CFG node.
 */
public class GraphNodeTest {

	@Test
	public void loopAndFunctionLabelsShowTheirOwnPathShare() throws Exception {
		ASTManager ast = TestSupport.parse("Count.java", "class Count {\n"
				+ "	int down(int n) {\n		while (n > 0)\n			n--;\n		return n;\n	}\n}\n");
		TestSupport.display();
		// Path labels are switched on in the preferences before any label is set.
		TestSupport.preferences().setValue("CFGPathLabels", true);
		ASTFunctionNode fn = TestSupport.function(ast, "down");
		ASTIterationNode loop = null;
		// Walks the function's nodes in order up to its end node and keeps the last iteration
		// node, the while loop.
		for (ASTNode n = fn; n != fn.getEndNode(); n = n.getNextNode())
			if (n instanceof ASTIterationNode)
				loop = (ASTIterationNode) n;
		Metrics m = fn.getMetrics();
		// the loop: 2 of its 4 paths, the function: 1 of its 4 paths, 80 % of all
		m.mapOfModBIPaths.put(loop.getID(), 4L);
		m.mapOfCoveredModBIPaths.put(loop.getID(), new HashSet<Long>(Arrays.asList(1L, 3L)));
		m.mapOfModBIPaths.put(fn.getID(), 4L);
		m.mapOfCoveredModBIPaths.put(fn.getID(), new HashSet<Long>(Arrays.asList(1L)));
		m.mbi = 80;

		GraphNode loopNode = withLabels(loop);
		loopNode.setCoverageLabels();
		loopNode.setToolTip();
		// The loop's label shows its own share, 2 of 4 paths or 50 percent, not the mbi of 80.
		assertEquals(GraphManager.percentage2Color(50), loopNode.labelMBI.getBackgroundColor());
		assertTrue(((Label) loopNode.labelMBI.getToolTip()).getText().contains("50.0%"));

		GraphNode functionNode = withLabels(fn);
		functionNode.setCoverageLabels();
		// The function's label uses its own 1 of 4 paths, 25 percent.
		assertEquals(GraphManager.percentage2Color(25), functionNode.labelFMBI.getBackgroundColor());
	}

	/** The figures that CFGPlotter gives a node. */
	private static GraphNode withLabels(ASTNode n) {
		// Only the button and the labels are set; the node is not placed on any canvas.
		GraphNode gn = new GraphNode(n);
		gn.button = new Button("");
		gn.labelFEEC = new Label();
		gn.labelC0 = new Label();
		gn.labelC1 = new Label();
		gn.labelMBI = new Label();
		gn.labelFMBI = new Label();
		gn.labelBI = new Label();
		gn.labelC2 = new Label();
		gn.labelMMDC = new Label();
		gn.labelMCDC = new Label();
		gn.labelC3 = new Label();
		return gn;
	}
}
