package sota.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import sota.app.Application;
import sota.ast.util.IScheme;

/**
 * Edits the scheme that NewISchemeAction made current, in the same way as EditISchemeDialog. The
 * scheme joins the project only when OK is pressed, once its name is final.
 */
public class NewISchemeDialog extends EditISchemeDialog {

	private IScheme ischeme;

	public NewISchemeDialog(Shell parentShell) {
		super(parentShell, Application.getInstance().getConfiguration().getCurrentIScheme());
		this.ischeme = Application.getInstance().getConfiguration().getCurrentIScheme();
	}

	public Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle("New IScheme");
		setMessage("Create a new instrumentation scheme.");
		// the name is still empty
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return contents;
	}

	/**
	 * Adds the scheme (which saves the project and refreshes the views), then closes the dialog.
	 */
	protected void okPressed() {
		Application.getInstance().getASTManager().addInstrumentationScheme(ischeme);
		super.okPressed();
	}
}
