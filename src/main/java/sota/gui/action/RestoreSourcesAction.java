/*
 * Restores the project's sources, optionally parses them again, and then notifies the project
 * change listeners. The GeneralParseDirty preference decides whether, after the restore, the
 * manager is reinitialised with its configuration and the project is parsed again. The configure,
 * report and new-project actions fire GUI update listeners, whereas this run() fires project
 * change listeners.
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;

/**
 * Restoring the parsed original sources of all project entities and cleanup the 
 * views accordingly.
 */
public class RestoreSourcesAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener {

    public static final String ID = "sota.gui.restoresourcesaction";
	
	public IWorkbenchWindow window;
	
    public RestoreSourcesAction(IWorkbenchWindow window) {
    	this.window = window;
        setId(ID);
        setText("&Restore Sources");
        // Uses the same "restore" image as the recover-project action.
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("restore"));
        setToolTipText("Restoring Original Sources");		
        Application.getInstance().getASTManager().addGuiUpdateListener(this);
       	setEnabled(false);		
    }
    
	@Override
	public void run() {
		ASTManager ast = Application.getInstance().getASTManager();
		// The restore happens whether or not a reparse follows; without GeneralParseDirty no
		// reinit or parse is done here.
		ast.restoreProject();
		if (PlatformUI.getPreferenceStore().getBoolean("GeneralParseDirty")) {
			Application.getInstance().getASTManager().reinit(Application.getInstance().getASTManager().getConfiguration());			
			ast.parseProject(window);
		}
		ast.fireToProjectChangeListeners();
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
	}

	@Override
	public void guiUpdate(ASTManager ast) {
		// Needs project status PARSED or more and source status exactly DIRTY.
		setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED &&
				ast.getSourceStatus() == ProjectConfig.DIRTY);		
	}
}
