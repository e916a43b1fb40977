package sota;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import sota.app.Application;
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

	public static Display display() throws Exception {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
		Field registry = AbstractUIPlugin.class.getDeclaredField("imageRegistry");
		registry.setAccessible(true);
		if (registry.get(application()) == null)
			registry.set(application(), new ImageRegistry(display));
		return display;
	}
}
