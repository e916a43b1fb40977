/*
 * Asks for run arguments, stores them in the project configuration, then runs the project the same
 * way the plain run action does. The dialog is prefilled with the previous arguments; cancelling
 * keeps them and runs nothing. The action becomes current in the paired drop-down before the
 * dialog opens, even if the user then cancels. It turns itself on and off from GUI update events,
 * using the same parsed-status and run-script test as the other run actions.
 */
package sota.gui.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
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

public class RunProjectArgsAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.runprojectargsaction";

  private boolean[] canceled = new boolean[1];
  
  private RunDropDownAction runDropDownAction;
  
  /**
   * Parent shell for the arguments dialog.
   */
  IWorkbenchWindow window;
  
  public RunProjectArgsAction(IWorkbenchWindow window) {
    this.window = window;
    setId(ID);
    setText("&Run Project with Arguments");
    setToolTipText("Run Project with Arguments");
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("runargs"));
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void setDropDownAction(RunDropDownAction rdda) {
    runDropDownAction = rdda;
  }
  
  public void run() {
    ProjectConfig config = Application.getInstance().getConfiguration();
    runDropDownAction.setAction(this);

    // Null arguments become an empty string so the dialog opens with an empty field; that empty
    // string stays stored even if the dialog is cancelled.
    if (config.runArgs == null) {
      config.runArgs = "";
    }

    InputDialog dlg = new InputDialog(window.getShell(), "Run Project with Arguments", "Arguments", config.runArgs, null);

    if (dlg.open() != Window.OK) {
      return;
    }
    
    // Stored in the shared configuration before the runner starts, so the new value is kept even
    // if the run fails.
    config.runArgs = dlg.getValue();
    MessageBox mb;
    try{
      canceled[0] = false;
      ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
      // Forked and cancelable; canceled is reset just before, so a cancel from an earlier run does
      // not carry over.
      progressDialog.run(true, true, new ProjectRunner(canceled));
    } catch(InvocationTargetException exception) {
      Logger.logln("Invocation: "+ exception.getTargetException().getMessage());
      return;
    } catch(InterruptedException exception) {
      Logger.logln("Interrupted: "+ exception.getMessage());
      return;
    }finally{
    	// Runs whether the run finished or an exception was logged; the error is shown once, then
    	// cleared so a later run does not show it again.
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
