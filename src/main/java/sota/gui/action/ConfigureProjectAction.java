/*
 * Opens the project configuration dialog and, on OK, saves the project and notifies every GUI
 * update listener, so that enabling and views follow the new settings. A cancelled dialog leads to
 * no save and no notification.
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.dialogs.ConfigureProjectDialog;

/**
 * Configuring a project using the dialog and dispatch events to the gui accordingly.
 * 
 */
public class ConfigureProjectAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener  {
    public static final String ID = "sota.gui.configureprojectsaction";

	/**
	 * Static field: each constructor call overwrites it, so run() on any instance opens the dialog
	 * on the window of the most recently constructed action.
	 */
	static IWorkbenchWindow window;
	
    public ConfigureProjectAction(IWorkbenchWindow window) {
    	ConfigureProjectAction.window = window;
        setId(ID);
        setText("&Configure Project");
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("configure"));
        setToolTipText("Configure Project");
        Application.getInstance().getASTManager().addGuiUpdateListener(this);
       	this.setEnabled(false);		
    }
    
	@Override
	public void run() {
		ConfigureProjectDialog dlg = new ConfigureProjectDialog(window.getShell());
		if (dlg.open() == Dialog.OK) {
		    //save project to disk
			Application.getInstance().getASTManager().saveProject();
			// Listeners, this action among them, are notified only after the save, and they
			// re-check their enabling against the updated status.
			Application.getInstance().getASTManager().fireToGuiUpdateListeners();			
		}
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
	}

	@Override
	public void guiUpdate(ASTManager ast) {		
		// Enabled from status CONFIGURED upward, like closing.
		this.setEnabled(ast.getProjectStatus() >= ProjectConfig.CONFIGURED);
	}
    
}
