/*
 * A check-box action that switches the active workbench page between the debug and simple
 * perspectives, and is enabled only while the "GeneralEnableDebug" preference is true. The
 * constructor registers the action with the AST manager and the preference store, and dispose
 * removes it from both. Either kind of notification ends in guiUpdate, which re-reads the
 * preference. When the preference is false, guiUpdate also clears the check mark and moves the
 * active page back to the simple perspective. The static window field is shared by all instances
 * and is overwritten by the constructor, run and guiUpdate.
 */
package sota.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.gui.GuiUpdateListener;

public class SwitchPerspectiveAction extends Action implements ActionFactory.IWorkbenchAction, GuiUpdateListener, IPropertyChangeListener
{
	public static final String ID = "sota.gui.switchperspectiveaction";

	/**
	 * Static, so each new instance replaces the window set by an earlier one; run and guiUpdate
	 * then reset it to whatever window is active.
	 */
	static IWorkbenchWindow window;
	
	public SwitchPerspectiveAction(IWorkbenchWindow window)
	{
		super("Debug Modus", IAction.AS_CHECK_BOX);
		SwitchPerspectiveAction.window=window;
		setId(ID);
		// The enabled state follows the preference here; guiUpdate and propertyChange keep it in step afterwards.
		boolean checked=PlatformUI.getPreferenceStore().getBoolean("GeneralEnableDebug");
		setEnabled(checked);
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
		PlatformUI.getPreferenceStore().addPropertyChangeListener(this);
	}
	public void run()
	{
		IWorkbench workBench=Application.getInstance().getWorkbench();

		String debugPerspectiveId="sota.debugperspective";
		String simplePerspectiveId="sota.simpleperspective";

		// These descriptors are compared by reference below, so the toggle relies on the page
		// returning the same descriptor object the registry hands out.
		PerspectiveDescriptor debugPerspectiveDesc=(PerspectiveDescriptor) workBench.getPerspectiveRegistry().findPerspectiveWithId(debugPerspectiveId);
		PerspectiveDescriptor simplePerspectiveDesc=(PerspectiveDescriptor) workBench.getPerspectiveRegistry().findPerspectiveWithId(simplePerspectiveId);

		window = workBench.getActiveWorkbenchWindow();

		if(window!=null)
		{
			IWorkbenchPage page = window.getActivePage();
			// Only the debug perspective leads to simple; any other perspective, including one
			// that is neither, switches to debug.
			if (page.getPerspective()==debugPerspectiveDesc) 
			{
				page.setPerspective(simplePerspectiveDesc);
			}
			else
			{
				page.setPerspective(debugPerspectiveDesc);
			}
			
		}
	}

	public void dispose()
	{
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
	}

	/**
	 * The preferences changed, e.g. the debug modus.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// The event itself is ignored: any preference change re-evaluates the debug flag.
		guiUpdate(Application.getInstance().getASTManager());
	}

	public void guiUpdate(ASTManager ast)
	{
		boolean checked=PlatformUI.getPreferenceStore().getBoolean("GeneralEnableDebug");

		
		if(checked)
		{
			setEnabled(true);
		}
		else
		{
			// Turning debug off forces the UI back to a non-debug state even if the user had
			// switched to debug earlier.
			setEnabled(false);
			setChecked(false);
			
			IWorkbench workBench=Application.getInstance().getWorkbench();
			window = workBench.getActiveWorkbenchWindow();
			
			String simplePerspectiveId="sota.simpleperspective";
			PerspectiveDescriptor simplePerspectiveDesc=(PerspectiveDescriptor) workBench.getPerspectiveRegistry().findPerspectiveWithId(simplePerspectiveId);
			
			if(window!=null)
			{
				IWorkbenchPage page = window.getActivePage();
				// If the page already shows the simple perspective, nothing is reset.
				if (page.getPerspective()!=simplePerspectiveDesc) 
				{
					page.setPerspective(simplePerspectiveDesc);
				}
			}
		}
	}
}
