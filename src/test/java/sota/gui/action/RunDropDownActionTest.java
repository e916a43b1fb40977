/*
 * Opens the Run drop-down's menu twice on a shell that already has a context menu, and checks that
 * the second call leaves that menu undisposed.
 */
package sota.gui.action;

import static org.junit.Assert.assertFalse;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.junit.Test;

import sota.TestSupport;

/**
 * The toolbar's Run drop-down lists its two run actions in a menu of its own.
 */
public class RunDropDownActionTest {

	/**
	 * A bare workbench action with nothing to dispose, enough to fill the drop-down's two slots.
	 */
	static class RunAction extends Action implements IWorkbenchAction {
		public void dispose() {
		}
	}

	@Test
	public void openingTheMenuTwiceLeavesTheControlsOwnMenu() throws Exception {
		TestSupport.display();
		TestSupport.application();
		Shell shell = new Shell();
		Menu contextMenu = new Menu(shell);
		shell.setMenu(contextMenu);
		RunDropDownAction action = new RunDropDownAction(new RunAction(), new RunAction());
		action.getMenu(shell);
		action.getMenu(shell);
		assertFalse(contextMenu.isDisposed());
		shell.dispose();
	}
}
