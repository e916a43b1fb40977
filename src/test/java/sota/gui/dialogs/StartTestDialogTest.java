/*
 * Reaches the Start Test dialog's private widgets and Dialog's protected getButton through
 * reflection to check when OK is enabled.
 */
package sota.gui.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import sota.TestSupport;

/**
 * Tasks > Start Test: OK needs a test name and an IScheme, or a rerun.
 */
public class StartTestDialogTest {

	@Test
	public void rerunWithANameEnablesOk() throws Exception {
		TestSupport.display();
		TestSupport.application();
		Shell shell = new Shell();
		StartTestDialog dialog = new StartTestDialog(shell);
		dialog.setBlockOnOpen(false);
		dialog.open();
		((Text) field(dialog, "testName")).setText("again");
		// With only a name typed and no rerun, OK stays disabled.
		assertFalse(ok(dialog).isEnabled());

		Button rerun = (Button) field(dialog, "rerunButton");
		rerun.setSelection(true);
		// setSelection sends no event, so the dialog's selection listener is called by hand.
		rerun.notifyListeners(SWT.Selection, null);
		assertTrue(ok(dialog).isEnabled());
		shell.dispose();
	}

	/**
	 * getButton is protected in Dialog, so it is looked up there and opened with setAccessible.
	 */
	private static Button ok(StartTestDialog dialog) throws Exception {
		Method getButton = Dialog.class.getDeclaredMethod("getButton", int.class);
		getButton.setAccessible(true);
		return (Button) getButton.invoke(dialog, IDialogConstants.OK_ID);
	}

	/**
	 * Reads a private field of StartTestDialog by name; an unknown name throws
	 * NoSuchFieldException.
	 */
	private static Object field(StartTestDialog dialog, String name) throws Exception {
		Field f = StartTestDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dialog);
	}
}
