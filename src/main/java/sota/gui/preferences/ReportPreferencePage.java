/*
 * Builds the report preference page in the workbench store. It edits the file-name prompt and
 * overwrite switches, which tests, classes and functions appear, the font size, whether colors are
 * used, and eight bar colors. Two separators divide these into output, content and color groups.
 * Values load from and save to PlatformUI's store under PreferenceConstants keys, with defaults
 * from PreferenceInitializer.
 */
package sota.gui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ReportPreferencePage
	extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
		
	/**
	 * Unlike the other pages' static ID, this one is an instance field, so reading it requires a
	 * page object.
	 */
	public final String ID = "sota.reportpreferencepage";

	public ReportPreferencePage() {
		super(GRID);
		// Binds the store the framework uses to load, save and restore defaults for every editor
		// added below.
		this.setPreferenceStore(PlatformUI.getPreferenceStore());
		this.setDescription( "Preferences for the Report" );
	}

	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		
		// The first group holds output-file behavior; both options default to true.
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_PROMPT_FILENAME,
				"  Prompt for file name.", 
				getFieldEditorParent() ) );
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_OVERWRITE_REPORT,
				"  Overwrite existing report.", 
				getFieldEditorParent() ) );
		
		
		// A span of 2 fits the two-control rows that the color and integer editors here use.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		Label lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		lab.setLayoutData(data);
						
		// Show Tests
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_USE_ALL_TESTS,
				"  Use all tests for report", 
				getFieldEditorParent() ) );
		// Each switch decides whether a report section appears. All of them default to true.
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_SHOW_TESTS,
				"  Show Tests", 
				getFieldEditorParent() ) );
		
		// Show Classes
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_SHOW_CLASSES,
				"  Show Classes", 
				getFieldEditorParent() ) );
		// Saved under the key "ReportSkipInnerClases", whose spelling differs from the constant's
		// name.
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_IGNORE_INNER_CLASSES,
				"  Ignore inner classes", 
				getFieldEditorParent() ) );
		

		// Show Functions
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_SHOW_FUNCTIONS,
				"  Show Functions", 
				getFieldEditorParent() ) );
		
		// Font size 
		addField( new IntegerFieldEditor( 
				PreferenceConstants.REPORT_FONT_SIZE,
				"  Font size: ", 
				getFieldEditorParent() ) );
		
		// Each separator needs its own GridData, since SWT layout data cannot be shared between
		// controls.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		lab.setLayoutData(data);
		// Report Colors
		addField( new BooleanFieldEditor( 
				PreferenceConstants.REPORT_USE_COLORS,
				"  Use Colors", 
				getFieldEditorParent() ) );
		// The Use Colors switch above does not enable or disable these color editors, so they stay
		// editable either way.
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_TOP_BAR_COLOR,
				"  &100%:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_FIRST_BAR_COLOR,
				"  &First Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_SECOND_BAR_COLOR,
				"  &Second Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_THIRD_BAR_COLOR,
				"  &Third Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_FOURTH_BAR_COLOR,
				"  &Fourth Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_FIFTH_BAR_COLOR,
				"  &Fifth Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_ABOVE_BOTTOM_BAR_COLOR,
				"  &Above 0%:", 
				getFieldEditorParent() ) );
		// The 0% color closes the page, matching the order C1 to C8 used for the defaults.
		addField( new ColorFieldEditor( 
				PreferenceConstants.REPORT_BOTTOM_BAR_COLOR,
				"  &0%:", 
				getFieldEditorParent() ) );	
	}
	
	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Nothing to initialize, because the constructor already bound the store.
		return;
	}
}
