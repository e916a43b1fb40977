/*
 * Runs the Log view's refresh job without a workbench and reads the text it builds from the view's
 * private content field. It does so once with a selected test case whose paths touch two
 * functions, and once with nothing selected.
 */
package sota.gui.views;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import sota.TestSupport;
import sota.app.Application;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.ast.util.TestCase;

/**
 * The Log view's text: the paths of the selected tests within the selected scope.
 */
public class LogViewTest {

	@Test
	public void onlyPathsOfTheSelectedFunctionAreListed() throws Exception {
		ASTManager ast = TestSupport.parse("Two.java", "class Two {\n"
				+ "	int f(int a) {\n		return a;\n	}\n"
				+ "	int g(int b) {\n		return b;\n	}\n}\n");
		ASTFunctionNode f = TestSupport.function(ast, "f"), g = TestSupport.function(ast, "g");
		TestSupport.application(ast);
		TestCase testCase = new TestCase(1, "run.log", "parsed", "run", "", "Level 1 instrumentation");
		ArrayList<ArrayList<Integer>> paths = new ArrayList<ArrayList<Integer>>();
		paths.add(new ArrayList<Integer>(Arrays.asList(1, f.getEntryNode().getID())));
		paths.add(new ArrayList<Integer>(Arrays.asList(1, g.getEntryNode().getID())));
		testCase.addListOfPaths(paths);
		ProjectConfig config = ast.getConfiguration();
		config.projectStatus = 4;
		config.listOfSelectedTestCases.add(testCase);
		config.setScopeNodeSelection(f);

		String text = refresh();
		// Splitting on the path header gives one more piece than there are headers, so a single
		// listed path, the one of f, gives 2 pieces.
		assertEquals(text, 1, text.split("\nPath: ").length - 1);
	}

	@Test
	public void refreshBeforeAnySelectionShowsNothing() throws Exception {
		// A fresh manager has no selected tests or scope, so the text stays empty.
		TestSupport.application(new ASTManager()).getConfiguration().projectStatus = 4;
		assertEquals("", refresh());
	}

	/** What the view's Refresh writes. */
	private static String refresh() throws Exception {
		LogView view = new LogView();
		// The job is run directly on the test's thread rather than scheduled.
		view.new LogViewCreator().run(new NullProgressMonitor());
		Field content = LogView.class.getDeclaredField("content");
		content.setAccessible(true);
		return content.get(view).toString();
	}
}
