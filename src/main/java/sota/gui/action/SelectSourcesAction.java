package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.dialogs.UpdateSourcesDialog;

/**
 * Opens the dialog that selects source files for parsing.
 */
public class SelectSourcesAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.updatesoureceaction";

  IWorkbenchWindow window;
  
  public SelectSourcesAction(IWorkbenchWindow window) {
    this.window = window;
    setId(ID);
    setText("&Select Sources");
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("update"));
    setToolTipText("Select Sources");
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void run() {
    ASTManager ast = Application.getInstance().getASTManager();
    UpdateSourcesDialog dlg;
    //create dialog in which sources files are selected for parsing
    dlg=new UpdateSourcesDialog(window.getShell());
    dlg.open();
    // Only a project still below status PARSED after the dialog is parsed, backed up and saved, in that
    // order.
    if(ast.getProjectStatus()<ProjectConfig.PARSED){
      //non-parsed project
      //parse project here
      ast.parseProject(window);
      ast.backupProject();
      Application.getInstance().getASTManager().saveProject();
    }

  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
  }
  
  public void guiUpdate(ASTManager ast) {
    // Enabled only from project status PARSED, so the parse branch runs only if the status is lower
    // after the dialog.
    setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED);
  }
}
