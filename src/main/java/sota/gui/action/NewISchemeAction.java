/*
 * Opens the dialog for a new instrumentation scheme after installing an IScheme with an empty name
 * as the configuration's current scheme. Enabling follows GUI updates from the AST manager,
 * registered in the constructor and removed in dispose().
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.IScheme;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.dialogs.NewISchemeDialog;

/**
 * Creates a new instrumentation Scheme by calling the correct dialog.
 * 
 */
public class NewISchemeAction extends Action implements GuiUpdateListener, ActionFactory.IWorkbenchAction {
	/**
	 * Supplies the parent shell for the dialog.
	 */
	private final IWorkbenchWindow window;
    public static final String ID = "sota.gui.newinstrumentationschemeaction";

	public NewISchemeAction(IWorkbenchWindow window) {
		this.window = window;
        setId(ID);
        setText("&New InstrumentationScheme");
        setToolTipText("Create New Instrumentationscheme (IScheme)");
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("newischeme"));
        Application.getInstance().getASTManager().addGuiUpdateListener(this);
        setEnabled(false);		
	}
    
	@Override
	public void run() {
		// The current scheme is replaced before the dialog is built. The dialog's result is not
		// checked, so the replacement stays even when the dialog is cancelled.
		Application.getInstance().getConfiguration().setCurrentInstrumentationScheme(new IScheme(""));
		NewISchemeDialog dlg = new NewISchemeDialog(window.getShell());
		dlg.open();
	}

	@Override
	public void guiUpdate(ASTManager ast) {
		// Needs status PARSED or more, the same threshold as building.
		this.setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED);
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
	}
}
