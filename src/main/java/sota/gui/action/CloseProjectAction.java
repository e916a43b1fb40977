/*
 * Closes the open project by reinitialising the shared AST manager and resetting the window title
 * to plain "SOTA". Enabling follows the GUI update callback, which is registered in the
 * constructor and removed in dispose().
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.IScheme;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;

/**
 * Closing the currently opened project and cleanup gui accordingly.
 * 
 */
public class CloseProjectAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener  {
    public static final String ID = "sota.gui.closeprojectaction";

	public IWorkbenchWindow window;

	public IScheme currentIScheme = null;
    
    public CloseProjectAction(IWorkbenchWindow window) {
    	this.window = window;
        setId(ID);
        setText("&Close Project");        
        Application.getInstance().getASTManager().addGuiUpdateListener(this);
       	// Stays disabled until the manager reports a status of at least CONFIGURED.
       	setEnabled(false);
    }
    
	@Override
	public void run() {
		// Uses the no-argument reinit(), while the reloading actions pass the current
		// configuration to reinit.
		Application.getInstance().getASTManager().reinit();
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
    	.setText("SOTA");		
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
	}

	@Override
	public void guiUpdate(ASTManager ast) {		
		// Enabled from status CONFIGURED upward, a lower threshold than building, which needs PARSED.
		this.setEnabled(ast.getProjectStatus() >= ProjectConfig.CONFIGURED);
	}    
}
