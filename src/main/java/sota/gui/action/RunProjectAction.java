/*
 * Runs the project's run script under a progress dialog and reports any error message the run
 * leaves in the shared configuration. On each run it first makes itself the current action of the
 * paired drop-down, so setDropDownAction must be called before run. It turns itself on and off
 * from GUI update events, using the same test as the drop-down.
 */
package sota.gui.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

import sota.Logger;
import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.ast.util.ProjectRunner;
import sota.gui.GuiUpdateListener;

public class RunProjectAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.runprojectaction";

  /**
   * One-element array, so this action and the ProjectRunner share one cancel flag by reference; it
   * is reset to false before each run.
   */
  private boolean[] canceled = new boolean[1];
  
  private RunDropDownAction runDropDownAction;
  
  public RunProjectAction(IWorkbenchWindow window) {
    setId(ID);
    setText("&Run Project");
    setToolTipText("Run Project");
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("runproject"));
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void setDropDownAction(RunDropDownAction rdda) {
    runDropDownAction = rdda;
  }
  
  public void run() {
    // Needs setDropDownAction to have been called first, or this throws a NullPointerException.
    runDropDownAction.setAction(this);
    
    MessageBox mb;
    try{
      canceled[0] = false;
      ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
      // Runs forked and cancelable; the dialog blocks here until the ProjectRunner finishes.
      dlg.run(true, true, new ProjectRunner(canceled));
    } catch(InvocationTargetException exception) {
      Logger.logln("Invocation: "+ exception.getTargetException().getMessage());
      return;
    } catch(InterruptedException exception) {
      Logger.logln("Interrupted: "+ exception.getMessage());
      return;
    }finally{
    	// The finally block runs after a normal finish and after the logged exceptions alike; it
    	// shows the error once and clears it, so the next run starts with no message.
    	if(Application.getInstance().getConfiguration().exceptionMessage!=null){
    	  mb=new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_ERROR);
          mb.setText("Error");
          mb.setMessage(Application.getInstance().getConfiguration().exceptionMessage);
          mb.open();
          
          Application.getInstance().getConfiguration().exceptionMessage=null;
          return;
    	}
    }    
  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
  }
  
  public void guiUpdate(ASTManager ast) {
    setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED && ast.getConfiguration().runScript != null && new File(ast.getConfiguration().runScript).length() > 0);
  }
}
