/*
 * Creates a project through a wizard and then sets it up, parses it and stores it. After the
 * wizard returns OK, the shared AST manager is reinitialised with its current configuration and
 * the project is parsed. Then three global instrumentation schemes for levels 1 to 3 are added, a
 * backup is made, the project is saved, listeners are notified and the window title shows the
 * project name. If the wizard is cancelled, run() returns before touching the manager.
 */
package sota.gui.action;

import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.GlobalInstrumentationScheme;
import sota.ast.util.IScheme;
import sota.gui.dialogs.NewProjectWizard;

/**
 * Creating a new Project by creating a new wizard dialog.
 */
public class NewProjectAction extends Action implements ActionFactory.IWorkbenchAction {
	
    public static final String ID = "sota.gui.newprojectaction";
    
    /**
     * Package-private window, passed to parseProject so that parsing has a window to work with.
     */
    IWorkbenchWindow window;
    
    public NewProjectAction(IWorkbenchWindow window) {
    	this.window = window;
        setId(ID);        
        setText("&New Project");        
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("newproject"));
        setToolTipText("Create New Project");        
    }
        
	public void run() {
		ASTManager ast = Application.getInstance().getASTManager();

		WizardDialog wdlg = new WizardDialog(
				Display.getCurrent().getActiveShell(), new NewProjectWizard());
		
		if (wdlg.open() != Window.OK)
			return;

		// Reinitialisation comes before parsing, and the global schemes are added only after the
		// parse, directly to the configuration's scheme set.
		ast.reinit(ast.getConfiguration());
		ast.parseProject(window);		
		   		
		// add global instrumentationscheme list
		TreeSet<IScheme> list = ast.getConfiguration().getListOfISchemes();
		// The set is a TreeSet, so the schemes are kept in IScheme order, and a scheme equal under
		// that order to one already present is not added again.
		list.add(new GlobalInstrumentationScheme("Level 1 instrumentation", 1));
		list.add(new GlobalInstrumentationScheme("Level 2 instrumentation", 2));
		list.add(new GlobalInstrumentationScheme("Level 3 instrumentation", 3));
		
		ast.backupProject();
		
		//save project to disk.
		Application.getInstance().getASTManager().saveProject();
		// the views show the schemes added after the parse
		ast.fireToGuiUpdateListeners();

		//show project name in the window title.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
    			.setText("SOTA - Project " + ast.getConfiguration().getName());
	}

	public void dispose() {
	}
}
