/*
 * Opens a project file chosen in a file dialog like a normal open, but passes true as the last
 * argument of openProject, and then puts the project name into the window title. The dialog starts
 * in the working directory and filters on *.project, with an all-files fallback. The action is not
 * a GUI update listener and has no enabling logic of its own.
 */
package sota.gui.action;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;

/**
 * This action recovers a project if a script has to abort for example 
 * because of OutOfMemory.
 * 
 */
public class RecoverProjectAction extends Action implements ActionFactory.IWorkbenchAction {
    public static final String ID = "sota.gui.recoverprojectaction";
	
	public IWorkbenchWindow window;
	
    public RecoverProjectAction(IWorkbenchWindow window) {
    	this.window = window;
        setId(ID);
        setText("&Recover Project");
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("restore"));
        setToolTipText("Recover Project");		
    }
    
	@Override
	public void run() {
	    FileDialog fd = new FileDialog(window.getShell(), SWT.OPEN);
	    fd.setText("Open Project");
	    fd.setFilterPath(System.getProperty("user.dir"));
	    String[] filterNames = new String[] { "Project files (*.project)", "All files (*.*)" };
	    String[] filterExtensions = new String[] { "*.project", "*.*" };
	    fd.setFilterNames(filterNames);
	    fd.setFilterExtensions(filterExtensions);
	    String file = fd.open();
	    // A cancelled dialog returns null and ends the action here.
	    if (file == null)
	    	return;

	    File f = new File(file);	    	
	    // A name that does not point to an existing file is ignored without a message.
	    if (f.exists()) {	 
		    if (file != null && file.length() > 0) {
				// openProject receives the active workbench window, not the window stored in the
				// field.
				Application.getInstance().getASTManager().openProject(file, PlatformUI.getWorkbench().getActiveWorkbenchWindow(), true);
			    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
		    			.setText("SOTA - Project " + Application.getInstance().getASTManager().getConfiguration().getName());            		    	
		    }	    	
	    }
	}

	@Override
	public void dispose() {}
}
