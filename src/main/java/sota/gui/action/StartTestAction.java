/*
 * Starts a test session. After a dialog fills the configuration, it writes the logger ini file in
 * the execution directory, may instrument and re-parse the project, and then may build and run it,
 * each under a cancelable progress dialog. All of this happens only when the configuration's
 * newTest flag is set, and the flag is cleared once the ini is written. The build phase sets
 * buildSuccessFlag, which decides whether the run phase may start. Any error text the builder or
 * runner leaves in the configuration is shown and cleared, and that ends the sequence.
 */
package sota.gui.action;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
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
import sota.ast.util.ProjectBuilder;
import sota.ast.util.ProjectConfig;
import sota.ast.util.ProjectRunner;
import sota.gui.GuiUpdateListener;
import sota.gui.dialogs.StartTestDialog;

public class StartTestAction extends Action implements IWorkbenchAction, GuiUpdateListener {

  public static final String ID = "sota.gui.starttestsaction";

  /**
   * Static window shared by every instance; it is the dialog parent and is passed to parsing.
   */
  static IWorkbenchWindow window;
  
  /**
   * Shared cancel flag: the progress dialogs' cancel button sets it, and the builder and runner
   * get the same array.
   */
  private boolean[] canceled = new boolean[1];
  
  public StartTestAction(IWorkbenchWindow window) {
    StartTestAction.window = window;
    setId(ID);
    setText("&Start Test");
    setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("starttest"));
    setToolTipText("Start Test");
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    setEnabled(false);
  }
  
  public void run() {
    String iSchemeName=null;
    ProgressMonitorDialog pmd=null;
    // Open dialog
    StartTestDialog dlg=new StartTestDialog(window.getShell());
    ASTManager ast=Application.getInstance().getASTManager();
    ProjectConfig config=ast.getConfiguration();
    // Backslashes become slashes and a trailing slash is added, so C:\run becomes C:/run/ and file
    // names can be appended directly.
    String execDir=config.execDir.replace("\\","/");
    if(!execDir.endsWith("/"))
    {
      execDir+="/";
    }
    // Cancelling the dialog returns before any file or flag is touched.
    if(dlg.open()!=Window.OK)
    {
      return;
    }
    if(config.newTest){
      // On a rerun, the scheme name is read back from the existing ini so the rerun keeps the
      // earlier scheme; a missing or unreadable file, or no matching entry, falls back to the
      // configured name.
      if(config.rerunProject){
        try (FileReader reader=new FileReader(execDir+"ASCLogger.ini")) {
          StreamTokenizer tokenizer=new StreamTokenizer(reader);
          while(tokenizer.nextToken()!=StreamTokenizer.TT_EOF){
            // Looks for the word ischeme followed by a token of type 61 and then one of type 34;
            // that last token's string value becomes the name, and the first match ends the scan.
            if(tokenizer.ttype==StreamTokenizer.TT_WORD&&tokenizer.sval.equalsIgnoreCase("ischeme")){
              tokenizer.nextToken();
              if(tokenizer.ttype==61){
                tokenizer.nextToken();
                if(tokenizer.ttype==34){
                  iSchemeName=tokenizer.sval;
                  break;
                }
              }
            }
          }
        } catch (IOException e) {
          //ignored, the configured scheme name is used instead
        }
        if(iSchemeName==null){
          iSchemeName=ast.getConfiguration().iSchemeName;
        }
      }
      else{
        iSchemeName=ast.getConfiguration().iSchemeName;
      }
      
      //update ASCLogger.ini
      try {
        // Overwrites any existing ini with four key = "value" lines, including the ischeme entry
        // that a later rerun reads back.
        BufferedWriter writer=new BufferedWriter(new FileWriter(execDir+"ASCLogger.ini"));
        writer.write("project = \""+ast.getConfiguration().getName()+"\"");
        writer.newLine();
        writer.write("testcase = \""+ast.getConfiguration().testName+"\"");
        writer.newLine();
        writer.write("description = \""+ast.getConfiguration().testDesc+"\"");
        writer.newLine();
        writer.write("ischeme = \""+iSchemeName+"\"");
        writer.newLine();
        writer.close();
        
        //set the new test flag to false
        ast.getConfiguration().newTest=false;
        // Instrumentation happens only for a fresh test, not a rerun. The GeneralParseDirty
        // preference adds a reinit and re-parse after it, and checkSourceStatus followed by the
        // notify refreshes the toolbar state.
        if(!config.rerunProject){
          ast.instrumentProject();
          if(PlatformUI.getPreferenceStore().getBoolean("GeneralParseDirty")){
            ast.reinit(config);
            ast.parseProject(window);
          }
          ast.checkSourceStatus();
          ast.fireToGuiUpdateListeners();
        }
      } catch (IOException e) {
        //Print a message and stop: without the ini the test is not instrumented, built or run
        System.out.println("IOException@StartTestAction");
        e.printStackTrace();
        MessageBox mb=new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_ERROR);
        mb.setText("Error");
        mb.setMessage("Failed to write "+execDir+"ASCLogger.ini:\n\n"+e.getMessage());
        mb.open();
        return;
      }
      //Start build phase
      config.buildSuccessFlag=false;
      // The build runs only when building is turned on and an Ant file is named; an empty
      // antBuildFile skips it.
      if (config.buildProject && config.antBuildFile.length()>0) {
        MessageBox mb;
        try{
          canceled[0] = false;
          pmd=new ProgressMonitorDialog(Display.getCurrent().getActiveShell()){
            // Sets the shared flag before the default cancel handling, so the ProjectBuilder
            // working in the background can see the cancel.
            protected void cancelPressed() {
              canceled[0] = true;
              super.cancelPressed();
            }
          };
          pmd.setCancelable(true);
          pmd.run(true, true, new ProjectBuilder(canceled));
        } catch(InvocationTargetException exception) {
          Logger.logln("Invocation: "+ exception.getTargetException().getMessage());
          return;
        } catch(InterruptedException exception) {
          System.out.println("Interrupted: "+ exception.getMessage());
          return;
        }
        finally{
          if(Application.getInstance().getConfiguration().exceptionMessage!=null){
            mb=new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_ERROR);
            mb.setText("Error");
            mb.setMessage(Application.getInstance().getConfiguration().exceptionMessage);
            mb.open();
            Application.getInstance().getConfiguration().exceptionMessage=null;
            return;
          }
          // Reached only when no error message was left. The flag is then set from the dialog's
          // return code, but after a caught exception the method still returns.
          if(pmd.getReturnCode()==pmd.OK){
            Application.getInstance().getConfiguration().buildSuccessFlag=true;
          }
        }
      }
      //Start run phase
      if((!config.buildProject|| config.buildSuccessFlag)&&config.runProject&& new File(config.runScript).length() > 0){
        //do not run after a failed build
        MessageBox mb;
        // Cleared once it has been checked, so the next session does not start with an old
        // success.
        config.buildSuccessFlag=false;
        try{
          canceled[0] = false;
          pmd=new ProgressMonitorDialog(Display.getCurrent().getActiveShell()){
            protected void cancelPressed() {
              canceled[0] = true;
              super.cancelPressed();
            }
          };
          pmd.setCancelable(true);
          pmd.run(true, true, new ProjectRunner(canceled));
        } catch(InvocationTargetException exception) {
          Logger.logln("Invocation: "+ exception.getTargetException().getMessage());
          return;
        } catch(InterruptedException exception) {
          System.out.println("Interrupted: "+ exception.getMessage());
          return;
        }
        finally{
          // Same handling as after the build: the message is shown, cleared, and the session ends.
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
    }
  }
  
  public void dispose() {
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
  }
  
  public void guiUpdate(ASTManager ast) {
    // Source status DIRTY switches label, tooltip and icon to Restart; enabling depends only on
    // project status.
    if (ast.getSourceStatus() == ProjectConfig.DIRTY) {
      setText("&Restart Test");
      setToolTipText("Restart Test");
      setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("restarttest"));
    } else {
      setText("&Start Test");
      setToolTipText("Start Test");
      setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("starttest"));
    }
    
    setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED);
  }
}
