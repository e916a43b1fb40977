/*
 * Builds the general-settings preference page in the workbench store. It edits the Ant location
 * path, two log-file switches, parsing of instrumented source, automatic rebuild on test stop, and
 * a debug switch. Separator labels divide these into three groups, and values load from and save
 * to PlatformUI's store under PreferenceConstants keys.
 */
package sota.gui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class GeneralPreferencePage
	extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

		public static String ID = "sota.generalpreferencepage";
		
	/**
	 * Create the preference page
	 */
	public GeneralPreferencePage() {
		// GRID style adjusts the grid's column count to the widest editor, which here is the file
		// editor.
		super(GRID);
		setPreferenceStore(PlatformUI.getPreferenceStore());
		setDescription( "General Preferences" );
	}
	/**
	 * Create the field editors
	 */
	protected void createFieldEditors() {
		
		// FileFieldEditor uses three controls in its row (label, text field, Browse button) and
		// saves the chosen path as a string. That is why the separators below span three columns.
		addField( new FileFieldEditor( 
				PreferenceConstants.GENERAL_ANT_LOCATION,
				"  Location of Ant:", 
				getFieldEditorParent() ) );
		addField( new BooleanFieldEditor( 
				PreferenceConstants.GENERAL_CREATE_LOG,
				"  Create log file", 
				getFieldEditorParent() ) );
		addField( new BooleanFieldEditor( 
				PreferenceConstants.GENERAL_OVERWRITE_LOG,
				"  Overwrite existing log file.", 
				getFieldEditorParent() ) );
		
		
		 // The separator is built on the field-editor parent so it joins the same grid between the
		 // log options and the build options.
		 GridData data = new GridData(GridData.FILL_HORIZONTAL);
		 data.horizontalSpan = 3;
		 Label lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		 lab.setLayoutData(data);
		addField( new BooleanFieldEditor( 
				PreferenceConstants.GENERAL_PARSE_DIRTY,
				"  Parse instrumented sourcecode.", 
				getFieldEditorParent() ) );
		// PreferenceInitializer sets no default for this key, so the checkbox starts unchecked
		// (false) until the user saves a value.
		addField( new BooleanFieldEditor( 
				PreferenceConstants.GENERAL_AUTO_REBUILD,
				"  Automatically rebuild project on test stop.", 
				getFieldEditorParent() ) );
		
		// A new GridData is needed because one layout data object cannot be shared by two SWT
		// controls.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		lab.setLayoutData(data);
		
		// Debug mode defaults to false in PreferenceInitializer.
		addField( new BooleanFieldEditor( 
				PreferenceConstants.GENERAL_ENABLE_DEBUG,
				"  Enable debug modus.", 
				getFieldEditorParent() ) );
		
	}
	/**
	 * Initialize the preference page
	 */
	public void init(IWorkbench workbench) {
		}
}
