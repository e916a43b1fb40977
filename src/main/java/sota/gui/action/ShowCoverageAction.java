/*
 * Check-box action that toggles the coverage display flag in the project configuration. After
 * toggling, it fires the AST manager's GUI update event, which calls guiUpdate on the listeners,
 * including this one. The check state is therefore re-read from the configuration instead of being
 * set directly in run.
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;

public class ShowCoverageAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.showcoverageaction";

  /**
   * Static, so every instance shares the window passed to the most recently built one.
   */
  static IWorkbenchWindow window;
  
  public ShowCoverageAction(IWorkbenchWindow window) {
    super("Show Coverage", AS_CHECK_BOX);
    ShowCoverageAction.window = window;
    setId(ID);
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("coverage"));
    setToolTipText("Show Sourcecode Coverage");
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void run() {
    // Toggle first, then notify, because the listeners read the new flag when they update.
    Application.getInstance().getConfiguration().invertCoverage();
    Application.getInstance().getASTManager().fireToGuiUpdateListeners();
  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
  }
  
  public void guiUpdate(ASTManager ast) {
    // Parsed source status DIRTY forces disabled and unchecked; otherwise enabled only when at least
    // one test log exists.
    if (ast.getParsedSourceStatus() == ProjectConfig.DIRTY) {
      setEnabled(false);
      setChecked(false);
    } else {
      setEnabled(ast.getConfiguration().getListOfTestLogs().size() > 0);
      setChecked(ast.getConfiguration().showCoverage());
    }
  }
}
