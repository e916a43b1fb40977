/*
 * Opens each view on a proxy view site and disposes it as the workbench would on close. It then
 * checks that no sota.gui class is still registered with the site's page, the preference store or
 * the AST manager's listener lists. A second test drives the Test view's tool bar actions through
 * the same kind of proxy site.
 */
package sota.gui.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

import sota.TestSupport;
import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.ast.util.TestLog;

/**
 * The views as the workbench opens and closes them: a closed view is no longer called.
 */
public class ViewsTest {

	/** The parts of a view site that the views use: the page's selection listeners, tool bar and menu. */
	static class Site implements InvocationHandler {
		/**
		 * Selection listeners added and removed through the page proxy; empty once every view has
		 * unregistered.
		 */
		final Set<Object> selectionListeners = new HashSet<Object>();
		final ToolBarManager toolBar = new ToolBarManager();
		final MenuManager menu = new MenuManager();

		IViewSite create() {
			return (IViewSite) proxy(IViewSite.class);
		}

		private Object proxy(Class<?> type) {
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, this);
		}

		/**
		 * getPage and getActionBars return new proxies over this same handler, so page and action
		 * bar calls land in the fields above.
		 */
		public Object invoke(Object proxy, Method m, Object[] args) {
			switch (m.getName()) {
			case "getPage":
			case "getActionBars":
				return proxy(m.getReturnType());
			case "addSelectionListener":
				selectionListeners.add(args[0]);
				return null;
			case "removeSelectionListener":
				selectionListeners.remove(args[0]);
				return null;
			case "getToolBarManager":
				return toolBar;
			case "getMenuManager":
				return menu;
			default:
				// A proxy method with a primitive boolean result cannot return null without a
				// NullPointerException, so such calls answer false; every other unmatched call
				// answers null.
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		}
	}

	@Test
	public void closedViewsAreNoLongerCalled() throws Exception {
		TestSupport.display();
		ASTManager ast = TestSupport.application().getASTManager();
		Shell shell = new Shell();
		Site site = new Site();
		List<ViewPart> views = Arrays.asList(new CFGView(), new CoverageView(), new ISchemeView(), new LogView(),
				new MetricsView(), new ProjectView(), new TestView());
		for (ViewPart view : views) {
			view.init(site.create());
			view.createPartControl(new Composite(shell, 0));
		}
		// The shell goes first and the views after, so each view's dispose runs after its widgets
		// are already disposed.
		shell.dispose();
		for (ViewPart view : views)
			view.dispose();

		assertTrue(site.selectionListeners.isEmpty());
		Method listeners = EventManager.class.getDeclaredMethod("getListeners");
		listeners.setAccessible(true);
		// The preference store is read through EventManager's protected getListeners, where it
		// keeps its listeners.
		List<Object> registered = new ArrayList<Object>(Arrays.asList((Object[]) listeners.invoke(TestSupport.preferences())));
		for (String list : new String[] { "changeListeners", "guiUpdateListeners", "projectTreeViews" }) {
			Field f = ASTManager.class.getDeclaredField(list);
			f.setAccessible(true);
			registered.addAll((List<?>) f.get(ast));
		}
		for (Object listener : registered)
			assertFalse(listener.getClass().getName(), listener.getClass().getPackage().getName().startsWith("sota.gui"));
		// Firing after disposal must not reach any closed view.
		ast.fireToProjectChangeListeners();
	}

	@Test
	public void unmarkAllLeavesNothingToDelete() throws Exception {
		TestSupport.display();
		ProjectConfig config = TestSupport.application().getConfiguration();
		Shell shell = new Shell();
		Site site = new Site();
		TestView view = new TestView();
		view.init(site.create());
		view.createPartControl(shell);
		config.listOfSelectedTestLogs = new TreeSet<TestLog>(Arrays.asList(new TestLog("run.log", "parsed", "run", "", "")));
		// Firing the GUI update lets the Test view see the newly selected log and enable Delete
		// TestLogs.
		Application.getInstance().getASTManager().fireToGuiUpdateListeners();
		assertTrue(action(site, "Delete TestLogs").isEnabled());

		// Unmark All both empties the selection and disables the delete action.
		action(site, "Unmark All").run();
		assertTrue(config.listOfSelectedTestLogs.isEmpty());
		assertFalse(action(site, "Delete TestLogs").isEnabled());
		shell.dispose();
		view.dispose();
	}

	/**
	 * Finds an action on the shared tool bar by its text; a missing one fails the test with that
	 * text.
	 */
	private static IAction action(Site site, String text) {
		for (IContributionItem item : site.toolBar.getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError(text);
	}
}
