/*
 * Ends a test session. It restores the project, may re-parse and rebuild it depending on workbench
 * preferences, then lets the user pick logs and reads them. The log dialog fills the
 * configuration's set of test files; readLog reads them, and the set is then cleared so a later
 * stop does not read them again. The action turns itself on and off from GUI update events sent by
 * the AST manager.
 */
package sota.gui.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

import sota.Logger;
import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectBuilder;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.dialogs.ReadLogsDialog;

public class StopTestAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.stoptestsaction";

  /**
   * Used as the parent shell and passed to parsing and log reading.
   */
  public IWorkbenchWindow window;
  
  public StopTestAction(IWorkbenchWindow window) {
    this.window = window;
    setId(ID);
    setText("&Stop Test");
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("stoptest"));
    setToolTipText("Stop Test");
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void run() {
    ASTManager ast = Application.getInstance().getASTManager();
    //first restore project
    ast.restoreProject();
    if(PlatformUI.getPreferenceStore().getBoolean("GeneralParseDirty")){
      Application.getInstance().getASTManager().reinit(Application.getInstance().getASTManager().getConfiguration());
      ast.parseProject(window);
    }
    // A rebuild needs the GeneralAutoRebuild preference and a non-empty Ant build file; length
    // gives 0 for a missing file.
    if(PlatformUI.getPreferenceStore().getBoolean("GeneralAutoRebuild")&&new File(ast.getConfiguration().antBuildFile).length() > 0){
      // Start build phase
      try{     
        ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
        // Uses a fresh flag array that nothing here sets. Build errors are shown in dialogs, but
        // here, unlike in the start action, they do not stop log reading.
        dlg.run(true, true, new ProjectBuilder(new boolean[1]));
      } catch(InvocationTargetException exception) {
        Logger.logln("Invocation: "+ exception.getTargetException().getMessage());
        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", exception.getTargetException().getMessage());
      } catch(InterruptedException exception) {
        Logger.logln("Interrupted: "+ exception.getMessage());
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Cancelled", exception.getMessage());
      }
    }
    ReadLogsDialog dlg=new ReadLogsDialog(window.getShell());
    dlg.open();
    
    //read the testset
    TreeSet<String> set=Application.getInstance().getConfiguration().getListOfTestFiles();
    // An empty set skips readLog entirely.
    if(set.size()>0){
      Application.getInstance().getASTManager().readLog(set,window);
      //reset testset
      set.clear();
    }
  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
  }
  
  public void guiUpdate(ASTManager ast) {
    // Enabled only while a project is loaded and source status is DIRTY.
    setEnabled(ast.getProjectStatus() > ProjectConfig.EMPTY && ast.getSourceStatus() == ProjectConfig.DIRTY);
  }
}
