package sota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import sota.app.Application;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.preferences.PreferenceInitializer;

/**
 * Runs the program's classes outside the platform: an in-memory preference store with the
 * program's defaults, and, for tests with a display, an empty image registry in place of the
 * bundle's icons.
 */
public class TestSupport {

	private static PreferenceStore store;

	public static IPreferenceStore preferences() {
		if (store == null) {
			store = new PreferenceStore();
			PrefUtil.setUICallback(new PrefUtil.ICallback() {
				public IPreferenceStore getPreferenceStore() {
					return store;
				}

				public void savePreferences() {
				}
			});
			new PreferenceInitializer().initializeDefaultPreferences();
		}
		return store;
	}

	public static Application application() {
		preferences();
		if (!Application.hasInstance()) {
			Application.createInstance();
			// as the window advisor's start-up reads the language specifications
			Application.getInstance().getASTManager().readLanguageSpecs();
		}
		return Application.getInstance();
	}

	/**
	 * Makes the application work on an already parsed project, as if it had parsed it itself
	 * (outside the workbench the application's own parse fails at the status line).
	 */
	public static Application application(ASTManager ast) throws Exception {
		Application application = application();
		Field manager = Application.class.getDeclaredField("ast");
		manager.setAccessible(true);
		manager.set(null, ast);
		return application;
	}

	/** A project of these files, parsed by the program's own project parse. */
	public static ASTManager parse(List<File> files) {
		ASTManager ast = new ASTManager();
		assertTrue(ast.readLanguageSpecs());
		ProjectConfig config = ast.getConfiguration();
		config.name = "parsed";
		config.language = "Java";
		TreeSet<String> names = new TreeSet<String>();
		for (File f : files)
			names.add(f.getAbsolutePath());
		config.setSetOfFileNames(names);
		assertTrue(ast.parseProject());
		assertEquals("files that failed to parse", files.size(), config.setOfFileNames.size());
		return ast;
	}

	/** Writes the source to a new folder in the working directory and parses it. */
	public static ASTManager parse(String fileName, String source) throws Exception {
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "parsed").toFile();
		File file = new File(dir, fileName);
		Files.write(file.toPath(), source.getBytes());
		return parse(Arrays.asList(file));
	}

	public static ASTFunctionNode function(ASTManager ast, String name) {
		for (ASTFunctionNode fn : ast.getFunctionNodes())
			if (fn.getFunctionName().equals(name))
				return fn;
		throw new AssertionError(name);
	}

	public static Display display() throws Exception {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
		Field registry = AbstractUIPlugin.class.getDeclaredField("imageRegistry");
		registry.setAccessible(true);
		if (registry.get(application()) == null)
			registry.set(application(), new ImageRegistry(display));
		return display;
	}
}
