/*
 * Builds the control flow graph of a method with try, catch and finally, hands it to a CFGPlotter
 * inside a shell, and checks the finally node's incoming edges and the line style of exception
 * edges.
 */
package sota.gui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.util.ASTManager;

/**
 * The CFG of a try with a catch and a finally, as the CFG view draws it.
 */
public class CFGBuilderTest {

	@Test
	public void tryBlockLeadsIntoItsFinallyAndExceptionEdgesAreDotted() throws Exception {
		ASTManager ast = TestSupport.parse("Tried.java", "class Tried {\n"
				+ "	int guarded(String s) {\n		int v = 0;\n"
				+ "		try {\n			v = Integer.parseInt(s);\n"
				+ "		} catch (NumberFormatException e) {\n			v = -1;\n"
				+ "		} finally {\n			if (v > 10)\n				v = 10;\n		}\n"
				+ "		return v;\n	}\n}\n");
		TestSupport.display();
		Shell shell = new Shell();
		SashForm sash = new SashForm(shell, SWT.VERTICAL);
		GraphManager gcm = new GraphManager();
		CFGPlotter plotter = new CFGPlotter(sash, gcm);
		// The plotter and the source viewer share one sash, and the graph manager gets the viewer
		// before the graph is built.
		gcm.setSourceViewer(new SourceViewer(sash, new VerticalRuler(10), SWT.READ_ONLY));
		DirectedGraph graph = ast.buildCFG(TestSupport.function(ast, "guarded"), gcm);
		plotter.setContents(graph);
		gcm.guiUpdate(ast);

		GraphNode finallyNode = null;
		for (int i = 0; i < graph.nodes.size(); i++) {
			GraphNode gn = gcm.node2GraphNode(graph.nodes.getNode(i));
			// The finally block is held as an ASTCatchNode marked by isFinally; if none is found,
			// the assertion below fails on null.
			if (gn.astNode instanceof ASTCatchNode && ((ASTCatchNode) gn.astNode).isFinally())
				finallyNode = gn;
		}
		// from the try, the end of the catch block and the end of the try block
		assertEquals(3, finallyNode.incomingEdges.size());
		int exceptionEdges = 0;
		for (int i = 0; i < graph.edges.size(); i++) {
			GraphEdge ge = gcm.edge2GraphEdge(graph.edges.getEdge(i));
			if (ge.isExceptionEdge) {
				exceptionEdges++;
				assertEquals(SWT.LINE_DOT, ge.connection.getLineStyle());
			}
		}
		// Without at least one exception edge, the dotted-line check in the loop would never run.
		assertTrue(exceptionEdges > 0);
		shell.dispose();
	}
}
