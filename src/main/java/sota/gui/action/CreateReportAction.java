/*
 * Produces a report of the current AST through ReportCreator, with every option read from the
 * workbench preference store. When ReportSelectedTests is set, run() first recomputes coverage
 * from only the test cases of the loaded test logs and notifies the GUI listeners. After that it
 * asks for a file name if ReportPromptFileName is set. The action re-checks its enabling on AST
 * updates and on preference changes, using the same condition in both places.
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.ast.util.ReportCreator;
import sota.ast.util.TestCase;
import sota.ast.util.TestLog;
import sota.gui.GuiUpdateListener;

/**
 * This action calls the ReportCreator to genera an html report.
 * 
 */
public class CreateReportAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener, IPropertyChangeListener  {
    public static final String ID = "sota.gui.addfilesaction";

    @SuppressWarnings("unused")
	private IWorkbenchWindow window;
    
    public CreateReportAction(IWorkbenchWindow window) {
    	this.window = window;
        setId(ID);
        setText("&Create Report");
        setToolTipText("Create Report");
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("createreport"));
        Application.getInstance().getASTManager().addGuiUpdateListener(this);
        PlatformUI.getPreferenceStore().addPropertyChangeListener(this);
        setEnabled(false);		
    }
    
	@Override
	public void run() {
		ASTManager ast = Application.getInstance().getASTManager();
		if (PlatformUI.getPreferenceStore().getBoolean("ReportSelectedTests")) {
            // Hits are reset before the loop applies each test case of every loaded log; coverage
            // is computed once, after all of them.
            ast.resetHits();
            for (TestLog t : ast.getConfiguration().getListOfTestLogs()) {            	
            	for (TestCase tc : t.getListOfTestCases())
            		ast.applyTestCase(tc);
            }
            ast.computeCoverage();
			ast.fireToGuiUpdateListeners();
		}

		// Stays null when no prompt is shown, and that null is then passed to ReportCreator as the
		// file name.
		String s = null;
		if (PlatformUI.getPreferenceStore().getBoolean("ReportPromptFileName")) {
		    FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		    fd.setOverwrite(true);
		    fd.setText("Select file name for report.");
		    fd.setFilterPath(Application.getInstance().getConfiguration().projectDir);
		    fd.setFileName("report.html");
		    s = fd.open();
		    // A cancelled file dialog returns null and ends the action without a report, although
		    // the coverage may already have been recomputed above.
		    if (s == null)
		        return;
		}
		// The inner-class preference is negated, so a set ReportSkipInnerClases passes false as
		// the last argument.
		ReportCreator.createReport(
		        ast,
		        s,
		        PlatformUI.getPreferenceStore().getInt("ReportFontSize"),
		        PlatformUI.getPreferenceStore().getBoolean("ReportSelectedTests"),
		        PlatformUI.getPreferenceStore().getBoolean("ReportOverwriteReport"),
		        PlatformUI.getPreferenceStore().getBoolean("ReportUseColors"),
		        PlatformUI.getPreferenceStore().getBoolean("ReportShowTests"),
		        PlatformUI.getPreferenceStore().getBoolean("ReportShowFunctions"),
		        PlatformUI.getPreferenceStore().getBoolean("ReportShowClasses"),
		        !PlatformUI.getPreferenceStore().getBoolean("ReportSkipInnerClases")
		        );		
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
	}

	@Override
	public void guiUpdate(ASTManager ast) {
		ProjectConfig config = ast.getConfiguration();
		// Enabled when selected-test reporting is on and at least one test log is loaded, or when
		// the configuration holds a non-null, non-empty list of selected test cases. For example,
		// with the preference off and two selected test cases it is enabled; with the preference
		// on, no logs and a null selection it is disabled.
		setEnabled((PlatformUI.getPreferenceStore().getBoolean("ReportSelectedTests")
				&& !config.getListOfTestLogs().isEmpty())
						|| (config.listOfSelectedTestCases != null
						&& config.listOfSelectedTestCases.size() > 0));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ProjectConfig config = Application.getInstance().getASTManager().getConfiguration();
		// The same condition as guiUpdate, with the configuration taken from the application's
		// manager.
		setEnabled((PlatformUI.getPreferenceStore().getBoolean("ReportSelectedTests")
				&& !config.getListOfTestLogs().isEmpty()) ||
						(config.listOfSelectedTestCases != null
						&& config.listOfSelectedTestCases.size() > 0));
	}
}
