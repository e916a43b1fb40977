/*
 * Runs a project build behind a cancelable progress dialog and keeps the action enabled only while
 * the project and the preferences allow a build. The action registers with the AST manager for GUI
 * updates and with the workbench preference store for property changes. A new project status and a
 * changed ant location therefore both re-check the same enabling condition. run() clears the
 * configuration's success flag first and sets it only when the build ends without a caught
 * exception or a pending error message.
 */
package sota.gui.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.Logger;
import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectBuilder;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;

/**
 * This action calls the target BuildProject in the ant file of the project
 *
 */
public class BuildProjectAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener, IPropertyChangeListener {

	public static final String ID = "sota.gui.buildprojectaction";

	/**
	 * One-element array, so the anonymous dialog subclass and the ProjectBuilder share one mutable
	 * cancel flag; it is static, so every instance of the action uses the same flag.
	 */
	public static boolean[] canceled = new boolean[1];
	/**
	 * Constructor of the class configures the action.
	 * 
	 * @param window
	 */
	public BuildProjectAction(IWorkbenchWindow window) {
		setId(ID);
		setText("&Build Project");
		setToolTipText("Build Project");
		setImageDescriptor(
				Application.getInstance().getImageRegistry().getDescriptor("antbuild"));		
		// Registered here and removed again in dispose(); the action stays disabled until the
		// first update arrives.
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
		PlatformUI.getPreferenceStore().addPropertyChangeListener(this);
		this.setEnabled(false);		
	}

	@Override
	public void run() {				
		Logger.logln("\t Building project ...");
		// Reset before each build so that a cancel from an earlier run does not carry over.
		canceled[0] = false;
		Application.getInstance().getConfiguration().buildSuccessFlag = false;
		try {
			// The override records the cancel in the shared flag before the dialog's own cancel
			// handling runs.
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getCurrent().getActiveShell()) {
				@Override
				protected void cancelPressed() {
					canceled[0] = true;
					super.cancelPressed();
				}
			};
			pmd.setCancelable(true);
			// With fork set to true the builder runs off the UI thread; an exception it throws
			// reaches this method wrapped in an InvocationTargetException.
			pmd.run(true, true, new ProjectBuilder(canceled));
								
		} catch (InvocationTargetException exception) {
			Logger.logln("Invocation: " + exception.getTargetException().getMessage());
			return;
		} catch (InterruptedException exception) {
			System.out.println("Interrupted: " + exception.getMessage());
			return;
		} finally {
			// The finally block runs after success as well as after either catch. A pending
			// message is shown and then cleared so that it does not appear again, and the return
			// leaves buildSuccessFlag false.
			if (Application.getInstance().getConfiguration().exceptionMessage != null) {
	            MessageBox mb = new MessageBox(
	                    PlatformUI.getWorkbench().
	                            getDisplay().getActiveShell(), SWT.ICON_ERROR);
	            mb.setText("Error");
	            mb.setMessage(Application.getInstance().getConfiguration().exceptionMessage);
	            mb.open();
	            Application.getInstance().getConfiguration().exceptionMessage = null;
				return;
	        }			
		}
		// Reached only when no exception was caught and no error message was left in the
		// configuration.
		Application.getInstance().getConfiguration().buildSuccessFlag = true;		
	}	
	
	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
	}

	/**
	 * If the project is not parsed, make the action disabled.
	 */
	@Override
	public void guiUpdate(ASTManager ast) {
		String antFile = PlatformUI.getPreferenceStore().getString("GeneralAntLocation");
		// Needs status PARSED or more, a non-empty ant build file and an executable ant from the
		// preferences. File.length() is 0 for a missing file, so the build file must also exist.
		this.setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED
				&& ast.getConfiguration().antBuildFile != null
				&& new File(ast.getConfiguration().antBuildFile).length() > 0
				&& antFile != null && antFile.length() > 0 && new File(antFile).canExecute());
	}

	/**
	 * The preferences changed, e.g. the location of ant.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The same condition as guiUpdate; the manager comes from the application because the
		// event carries no AST.
		ASTManager ast = Application.getInstance().getASTManager();
		String antFile = PlatformUI.getPreferenceStore().getString("GeneralAntLocation");
		this.setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED
				&& ast.getConfiguration().antBuildFile != null
				&& new File(ast.getConfiguration().antBuildFile).length() > 0
				&& antFile != null && antFile.length() > 0 && new File(antFile).canExecute());
	}
}
