/*
 * Parses a sample source copied from the test resources, builds the CFG of its classify function
 * and draws it with CFGPlotter beside a source viewer. It checks that the canvas holds one button
 * per node and one connection per edge. It then clicks the button of the first if and checks the
 * highlighted line in the source pane.
 */
package sota.gui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import sota.TestSupport;
import sota.app.Application;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.util.ASTManager;

/**
 * The CFG view's path: the graph of a parsed function is drawn, and a click on a node shows the
 * node's line in the source pane.
 */
public class CFGPlotterTest {

	@Test
	public void graphIsDrawnAndANodeClickShowsItsLine() throws Exception {
		// The sample resource is copied into a new folder under the working directory so the
		// parser reads it from a real file.
		File source = new File(Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "cfg").toFile(), "Sample.java");
		Files.copy(getClass().getResourceAsStream("/sample/demo/Sample.java"), source.toPath());
		// parsed before the application exists, which outside the workbench has no status line
		ASTManager ast = TestSupport.parse(Arrays.asList(source));
		ASTFunctionNode classify = TestSupport.function(ast, "classify");
		TestSupport.display();
		Application.setFileDocument(new Document(new String(Files.readAllBytes(source.toPath()))));

		Shell shell = new Shell();
		SashForm sash = new SashForm(shell, SWT.VERTICAL);
		GraphManager gcm = new GraphManager();
		CFGPlotter plotter = new CFGPlotter(sash, gcm);
		SourceViewer sourceViewer = new SourceViewer(sash, new VerticalRuler(10), SWT.READ_ONLY);
		gcm.setSourceViewer(sourceViewer);
		sash.setWeights(new int[] { 5, 1 });

		DirectedGraph graph = ast.buildCFG(classify, gcm);
		assertTrue(graph.nodes.size() > 3);
		plotter.setContents(graph);
		gcm.guiUpdate(ast);
		// the plotter's canvas is the sash's first control
		IFigure contents = ((FigureCanvas) sash.getChildren()[0]).getContents();
		int buttons = 0, connections = 0;
		for (Object figure : contents.getChildren()) {
			if (figure instanceof Button)
				buttons++;
			if (figure instanceof PolylineConnection)
				connections++;
		}
		assertEquals(graph.nodes.size(), buttons);
		assertEquals(graph.edges.size(), connections);

		// the first "if" of the function
		GraphNode ifNode = null;
		// Keeps the ASTIfNode with the lowest ID, which the test takes as the first if of the
		// function.
		for (int i = 0; i < graph.nodes.size(); i++) {
			GraphNode gn = gcm.node2GraphNode(graph.nodes.getNode(i));
			if (gn.astNode instanceof ASTIfNode && (ifNode == null || gn.astNode.getID() < ifNode.astNode.getID()))
				ifNode = gn;
		}
		ifNode.button.doClick();
		int row = ifNode.astNode.getLineNr() - classify.getLineNr();
		// The clicked node's row takes the background colour stored under CFGViewCurrLineColor.
		assertEquals(Application.getColorFromPreferenceStore("CFGViewCurrLineColor"),
				sourceViewer.getTextWidget().getLineBackground(row));
		assertTrue(sourceViewer.getTextWidget().getLine(0).contains("String classify(int x)"));
		assertTrue(sourceViewer.getTextWidget().getLine(row).contains("if (x < 0)"));
		shell.dispose();
	}
}
