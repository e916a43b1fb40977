/*
 * Serves as both the Eclipse application entry point and the UI plugin: start creates the display
 * and runs the workbench built by ApplicationWorkbenchAdvisor until it exits, while stop closes it
 * from the UI thread. A static singleton made by createInstance gives the rest of the program the
 * shared ASTManager, its ProjectConfig and the ColorManager. The static color helpers go through
 * that singleton, so createInstance must run before them. A static document slot and the status
 * line update also live here.
 */
package sota.app;

import java.io.PipedInputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

import sota.ast.util.ASTManager;
import sota.ast.util.ColorManager;
import sota.ast.util.ProjectConfig;

/**
 * Enthaelt den Eintrittspunkt fuer die Anwendung; die Workbench wird
 * ueber den ApplicationWorkbenchAdvisor aufgebaut.
 */
public class Application extends AbstractUIPlugin implements
	IApplication {

	private static Application instance = null;
	private static ASTManager ast;
	public static final String PLUGIN_ID = "SOTA";
	private ColorManager colorManager; // manages colors/rendering in the application's views
	public static PipedInputStream in;
	private static Document fileDocument = null; // stores the document of a file
	private IStatusLineManager statusLineManager = null; // for updating the dirty
	// state

	public Application() {
		super();
		colorManager = new ColorManager(); // init managers and collections
		// ast is static, so every construction replaces the ASTManager, with a fresh
		// ProjectConfig, that getASTManager and getConfiguration return for all instances.
		ast = new ASTManager(new ProjectConfig());
	}

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		PlatformUI.getPreferenceStore().setValue("SHOW_TRADITIONAL_STYLE_TABS", false); // make
		// sure our tabs work nice
		try {
			// Blocks until the workbench shuts down; a restart request is mapped to EXIT_RESTART
			// and any other code to EXIT_OK.
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			// Runs whether the workbench returned or threw, so the display is disposed either way.
			display.dispose();
		}
	}

	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the UI thread and waits for it, so stop can be called from
		// another thread; the disposed check skips closing once the display is gone.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}

	public void initializeImageRegistry(ImageRegistry reg) {
		// Registers images and icons that are available in the application
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		// Keys are looked up later through the registry; openproject and folder map to the same
		// folder icon file.
		String[] strImg = { "antbuild", "icons/antFileIcon.gif", "cfg",
				"icons/cfgIcon.gif", "collapseall", "icons/minusIcon.gif",
				"configure", "icons/configureIcon.gif", "coverage",
				"icons/showCoverageIcon.gif", "createreport",
				"icons/reportIcon.gif", "delete", "icons/deleteIcon.gif",
				"expandall", "icons/plusIcon.gif", "flat",
				"icons/flatLayout.gif", "hierarchical",
				"icons/hierarchicalLayout.gif", "lock", "icons/locked.gif",
				"newproject", "icons/wizardIcon.gif", "newischeme",
				"icons/newIschemeIcon.gif", "manual", "icons/manualIcon.gif",
				"openproject", "icons/folderIcon.gif", "percent",
				"icons/percentIcon.gif", "pin", "icons/pinIcon.gif",
				"readlogs", "icons/readLogIcon.gif", "restarttest",
				"icons/restartTestIcon.gif", "restore", "icons/refreshIcon.gif",
				"runproject", "icons/runScriptIcon.gif", "runargs",
				"icons/runScriptArgsIcon.gif", "saveproject",
				"icons/saveIcon.gif", "shownumbers",
				"icons/showNumbersIcon.gif", "sort", "icons/sortIcon.gif",
				"starttest", "icons/startTestIcon.gif", "stoptest",
				"icons/stopTestIcon.gif", "testview",
				"icons/testLogViewIcon.gif", "update", "icons/updateIcon.gif",
				"zoomin", "icons/zoomInIcon.gif", "zoomout",
				"icons/zoomOutIcon.gif", "badlog", "icons/badLog.gif", "class",
				"icons/classIcon.gif", "dirty", "icons/dirtyFileIcon.gif",
				"djfile", "icons/dirtyjfile.gif", "dclass",
				"icons/dirtyClassIcon.gif", "diclass",
				"icons/dirtyInnerClassIcon.gif", "dpubmethod",
				"icons/dirtyPubMethodIcon.gif", "dprotmethod",
				"icons/dirtyProtMethodIcon.gif", "dprivmethod",
				"icons/dirtyPrivMethodIcon.gif", "file", "icons/fileIcon.gif",
				"jfile", "icons/jfileIcon.gif", "folder",
				"icons/folderIcon.gif", "function", "icons/functionIcon.gif",
				"ischeme", "icons/ischemeIcon.gif", "innerclass",
				"icons/innerClassIcon.gif", "filelvl0", "icons/filelvl0Icon.gif",
				"lvl0", "icons/lvl0Icon.gif", "lvl1",
				"icons/lvl1Icon.gif", "lvl2", "icons/lvl2Icon.gif", "lvl3",
				"icons/lvl3Icon.gif", "method", "icons/methodIcon.gif",
				"package", "icons/packageIcon.gif", "privatemethod",
				"icons/privMethodIcon.gif", "protectedmethod",
				"icons/protMethodIcon.gif", "publicmethod",
				"icons/pubMethodIcon.gif", "testlog", 	
				"icons/testLogIcon.gif", "testlog2", 	
				"icons/testLogIcon2.gif", "lvl2pubm", 	
				"icons/pubMlvl2Icon.gif", "lvl2prim", 	
				"icons/priMlvl2Icon.gif", "lvl2prom", 	
				"icons/proMlvl2Icon.gif" };
		// strImg is an array which contains two consecutive Strings per image.
		// the first String contains a user-defined name that will be used to
		// access/associate the icon later on, for example:
		// registry.getImage("zoomin"); returns the image "icons/zoomInIcon.gif"

		int idx = 0;
		// Each pass consumes one key and one path, e.g. idx 0 registers "antbuild" for
		// icons/antFileIcon.gif and leaves idx at 2, so the array must keep an even length or the
		// second read runs past its end.
		while (idx < strImg.length) {
			reg.put(strImg[idx++], ImageDescriptor.createFromURL(
					FileLocator.find(bundle, new Path(strImg[idx++]), null)));
		}
	}

	/**
	 * Only createInstance assigns instance, so this is false until that method has run, even if an
	 * Application was constructed elsewhere.
	 */
	public static boolean hasInstance() {
		if (instance != null)
			return true;
		else
			return false;
	}

	public static Application getInstance() {
		return instance;
	}

	public static void createInstance() {
		// Creates the singleton at most once; later calls leave the existing instance and its
		// managers in place.
		if (instance == null)
			instance = new Application();

	}

	public ASTManager getASTManager() {
		return ast;
	}

	public ProjectConfig getConfiguration() {
		return ast.getConfiguration();
	}

	public ColorManager getColorManager() {
		return colorManager;
	}

	public static Color getColorFromPreferenceStore(String colorName) {
		// Reads the named RGB from the workbench preference store and lets the ColorManager turn
		// it into a Color; getInstance is null until createInstance runs.
		return Application.getInstance().getColorManager().getColor(
				PreferenceConverter.getColor(PlatformUI.getPreferenceStore(),
						colorName));
	}

	public static Color getColor(RGB rgb) {
		return Application.getInstance().getColorManager().getColor(rgb);
	}

	public static void setFileDocument(Document doc) {
		// One document is held for the whole application; each call replaces the previous one.
		fileDocument = doc;
	}

	public static Document getFileDocument() {
		return fileDocument;
	}

	public void updateStatusLine(String message, boolean error) {

		// Without a running workbench there is no status line to update, so the call does nothing.
		if (getWorkbench() == null) {

			return;
		}
		ProjectConfig config = getConfiguration();
		// The manager is looked up once from the active part, whose site is cast to IViewSite, and
		// then cached, so later calls keep using that view's status line.
		if (statusLineManager == null) {
			IActionBars ab = ((IViewSite) getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getActivePart()
					.getSite()).getActionBars();
			if (ab != null)
				statusLineManager = ab.getStatusLineManager();
		}
		// Expects items with the ids "Sourcecode" and "Parsedcode". The DIRTY status shows as DIRTY; any
		// other value shows CLEAN.
		if (statusLineManager != null) {
			((StatusLineContributionItem) statusLineManager.find("Sourcecode"))
					.setText("Status of source code: "
							+ ((config.sourceStatus == ProjectConfig.DIRTY) ? "  DIRTY"
									: "  CLEAN")
					);
			((StatusLineContributionItem) statusLineManager
					.find("Parsedcode"))
					.setText("Status of parsed code: "
							+ ((config.parsedSourceStatus == ProjectConfig.DIRTY) ? "  DIRTY"
									: "  CLEAN")
					);
		}
	}

}
