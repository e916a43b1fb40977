/*
 * Lets the user pick test logs in a dialog and then reads them into the AST manager. When the
 * parsed source status is DIRTY, the project is first restored, reinitialised and parsed again
 * before the logs are read. The set returned by getListOfTestFiles is cleared after reading.
 */
package sota.gui.action;

import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.dialogs.ReadLogsDialog;

/**
 * This function opens a dialog which calls the methods to read the logs
 * of a project.
 * 
 */
public class ReadLogsAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener {
    public static final String ID = "sota.gui.readlogsaction";
    
	/**
	 * Static field, overwritten by each constructor call, so every instance uses the window of the
	 * last one constructed.
	 */
	static IWorkbenchWindow window;
    public ReadLogsAction(IWorkbenchWindow window) {
    	ReadLogsAction.window = window;
        setId(ID);
        setText("&Read Testlogs");
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("readlogs"));
        setToolTipText("Read Testlogs");
    	Application.getInstance().getASTManager().addGuiUpdateListener(this);
    	setEnabled(false);
    }

	@Override
    public void run() {
		ReadLogsDialog dlg = new ReadLogsDialog(window.getShell()  );
		// The dialog's result is not checked; whatever files the configuration lists after the
		// dialog closes are read, even after a cancel.
		dlg.open();
	    TreeSet<String> set = Application.getInstance().getConfiguration().getListOfTestFiles();
	    // An empty set skips both the reparse and the read.
	    if (set.size() > 0) {
	    	// fire parse project
	    	if (Application.getInstance().getASTManager().getParsedSourceStatus() == ProjectConfig.DIRTY) {
				Application.getInstance().getASTManager().restoreProject();
				Application.getInstance().getASTManager().reinit(Application.getInstance().getASTManager().getConfiguration());
				Application.getInstance().getASTManager().parseProject(window); 	    		
	    	}

	    	Application.getInstance().getASTManager().readLog(set, window); 	    	
		    set.clear();
	    }
    }

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
	}

	@Override
	public void guiUpdate(ASTManager ast) {
		// Enabled from status PARSED upward.
		setEnabled(ast.getProjectStatus() >= ProjectConfig.PARSED);
	}
}
