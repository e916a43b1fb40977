/*
 * Toolbar action that asks the AST manager to save the current project; the class comment gives
 * the rule for when it is enabled. It registers for GUI update events when built and unregisters
 * in dispose, and stays disabled until the first update arrives.
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;

/**
 * Saves the current project; enabled only from project status PARSED upward, the same threshold the run
 * and test actions use.
 */
public class SaveProjectAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.saveprojectaction";

  public SaveProjectAction() {
    setId(ID);
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("saveproject"));
    setText("&Save Project");
    setToolTipText("Save Project");
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void run() {
    // All the work is delegated to ASTManager.saveProject; there is no dialog or error handling
    // here.
    Application.getInstance().getASTManager().saveProject();
  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
  }
  
  public void guiUpdate(ASTManager ast) {
    setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED);
  }
}
