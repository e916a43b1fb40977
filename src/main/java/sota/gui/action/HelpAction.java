/*
 * Opens the manual in a workbench browser, found relative to the platform's instance location. The
 * URL is built from that location's path by dropping its last segment and appending
 * "/manual/manual.html". A failure to create the browser or to form the URL is printed and
 * otherwise ignored.
 */
package sota.gui.action;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import sota.app.Application;

/**
 * This function opens a browser in eclipse to enhance the 
 * user friendliness.
 * 
 */
public class HelpAction extends Action implements ActionFactory.IWorkbenchAction {
	public static final String ID = "sota.gui.action.helpaction";

	@SuppressWarnings("unused")
	private IWorkbenchWindow window;

	public HelpAction(IWorkbenchWindow window) {
		this.window = window;
		setId(ID);
		setText("&Manual");
		setToolTipText("Manual");
		setImageDescriptor(
				Application.getInstance().getImageRegistry().getDescriptor("manual"));
		// Always enabled, because it does not listen for project updates.
		setEnabled(true);
	}

	@Override
	public void run() {
		// an absolute POSIX path already starts with the slash that "file:///" ends with
		String bundleLocation = "file:///" + Platform.getLocation().toString().replaceFirst("^/", "");
		try {
			IWorkbenchBrowserSupport support =
					PlatformUI.getWorkbench().getBrowserSupport();

			IWebBrowser browser =
					support.createBrowser("browser");

			String manualLocation =
					bundleLocation.substring(
							0,
							bundleLocation.lastIndexOf('/')) + "/manual/manual.html";

			browser.openURL(new URL(manualLocation));

		} catch (PartInitException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {}
}
