package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import sota.app.Application;

/**
 * Opens an existing project selected in a file dialog.
 */
public class OpenProjectAction extends Action implements ActionFactory.IWorkbenchAction {
	private final IWorkbenchWindow window;
    public static final String ID = "sota.gui.openprojectaction";
	
    public OpenProjectAction(IWorkbenchWindow window) {
		this.window = window;
        setId(ID);
        setText("&Open Project");
        setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("openproject"));
        setToolTipText("Open Project");		
        setEnabled(true);
    }
    
	@Override
	public void run() {
	    FileDialog fd = new FileDialog(window.getShell(), SWT.OPEN);
	    fd.setText("Open Project");
	    // Browsing starts in the process working directory.
	    fd.setFilterPath(System.getProperty("user.dir"));
	    String[] filterNames = new String[] { "Project files (*.project)", "All files (*.*)" };
	    String[] filterExtensions = new String[] { "*.project", "*.*" };
	    fd.setFilterNames(filterNames);
	    fd.setFilterExtensions(filterExtensions);
	    String s = fd.open();
	    // A null result means the dialog was cancelled; empty paths are skipped too.
	    if (s != null && s.length() > 0) {
			// The final false opens normally; RecoverProjectAction passes true here.
			Application.getInstance().getASTManager().openProject(s, PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
		    // The title is read after openProject, so it shows the name of the configuration just
		    // loaded.
		    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
	    			.setText("SOTA - Project " + Application.getInstance().getASTManager().getConfiguration().getName());            		    	
	    }
	}
	
	/**
	 * A workbench window action must have some way of disposing themselves
	 * when the workbench closes down. Any images, listeners or other 
	 * non-swt resources must be freed by overriding this method.
	 */
	public void dispose() {}
}
