/*
 * Toolbar drop-down that runs whichever of two wrapped actions is current, and lists both in its
 * menu. The constructor registers it for the AST manager's GUI update events, so guiUpdate turns
 * it on or off from project state; dispose unregisters it and frees the menu. setAction swaps the
 * pair when a different action is picked and copies that action's icon, tooltip and text, so the
 * button shows the last action run. getMenu casts both wrapped actions to JFace Action to build
 * its menu items, so they must be Action instances.
 */
package sota.gui.action;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;

public class RunDropDownAction extends Action implements IWorkbenchAction, IMenuCreator, GuiUpdateListener {

  public static final String ID = "sota.gui.action.rundropdownaction";

  private Menu fMenu;
  
  /**
   * Action run by a click on the button itself; setAction swaps it with alternateAction.
   */
  private IWorkbenchAction currentAction;
  
  private IWorkbenchAction alternateAction;
  
  public RunDropDownAction(IWorkbenchAction current, IWorkbenchAction alternate) {
    // Starts disabled until guiUpdate sees a parsed project with a non-empty run script; the
    // initial icon comes from the current action.
    super("&Run project", AS_DROP_DOWN_MENU);
    currentAction = current;
    alternateAction = alternate;
    setId(ID);
    setToolTipText("Run project");
    setEnabled(false);
    setImageDescriptor(currentAction.getImageDescriptor());
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setMenuCreator(this);
  }
  
  public void run() {
    super.run();
    currentAction.run();
  }
  
  public void setAction(IWorkbenchAction theAction) {
    // Swapping keeps both actions in the pair. Example: with current A and alternate B,
    // setAction(B) makes B current and A alternate; a second setAction(B) then changes nothing.
    if (currentAction != theAction) {
      IWorkbenchAction temp = alternateAction;
      alternateAction = currentAction;
      currentAction = temp;
      setImageDescriptor(currentAction.getImageDescriptor());
      setToolTipText(currentAction.getToolTipText());
      setText(currentAction.getText());
    }
  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
    if (fMenu != null) {
      fMenu.dispose();
      fMenu = null;
    }
  }
  
  /**
   * The previous menu is disposed so each opening builds a fresh menu of its own, current action
   * first; the control's own context menu is left alone.
   */
  public Menu getMenu(Control parent) {
    if (fMenu != null) {
      fMenu.dispose();
    }
    fMenu = new Menu(parent);
    new ActionContributionItem((Action) currentAction).fill(fMenu, -1);
    new ActionContributionItem((Action) alternateAction).fill(fMenu, -1);
    return fMenu;
  }
  
  /**
   * Same as the Control overload, but builds the menu as a cascade under a parent menu; both
   * overloads share fMenu, so only the latest menu of either kind stays alive.
   */
  public Menu getMenu(Menu parent) {
    if (fMenu != null) {
      fMenu.dispose();
    }
    fMenu = new Menu(parent);
    new ActionContributionItem((Action) currentAction).fill(fMenu, -1);
    new ActionContributionItem((Action) alternateAction).fill(fMenu, -1);
    return fMenu;
  }
  
  public void guiUpdate(ASTManager ast) {
    // Needs project status PARSED or more and a non-empty run script file; File.length gives 0 for a
    // missing file.
    setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED && ast.getConfiguration().runScript != null && new File(ast.getConfiguration().runScript).length() > 0);
  }
}
