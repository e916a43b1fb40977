/*
 * Builds the preference page for coverage bars, kept in the workbench store like the other pages.
 * It adds five integer thresholds followed by eight colors. The colors cover 100%, one for each
 * threshold bar, above 0% and 0%. The pattern is the same as the other pages: the constructor
 * binds PlatformUI's store and the framework calls createFieldEditors to build and load the
 * editors.
 */
package sota.gui.preferences;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CoverageViewPreferencePage
	extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
		
	public static String ID = "sota.coverageviewpreferencespage";

	public CoverageViewPreferencePage() {
		// GRID style puts each label and its input control in one row of a shared grid.
		super(GRID);
		setPreferenceStore(PlatformUI.getPreferenceStore());
		setDescription( "Preferences for the CFG-View" );
	}
	/**
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() {
		// IntegerFieldEditor accepts only text that parses as an integer. The five thresholds are
		// not compared with one another here. Their defaults in PreferenceInitializer descend 99,
		// 90, 75, 50, 25.
		addField( new IntegerFieldEditor( 
								PreferenceConstants.COVERAGE_FIRST_BAR,
								"  &First Bar:", 
								getFieldEditorParent() ) );
		addField( new IntegerFieldEditor( 
								PreferenceConstants.COVERAGE_SECOND_BAR,
								"  &Second Bar:", 
								getFieldEditorParent() ) );
		addField( new IntegerFieldEditor( 
								PreferenceConstants.COVERAGE_THIRD_BAR,
								"  &Third Bar:", 
								getFieldEditorParent() ) );
		addField( new IntegerFieldEditor( 
								PreferenceConstants.COVERAGE_FOURTH_BAR,
								"  &Fourth Bar:", 
								getFieldEditorParent() ) );
		addField( new IntegerFieldEditor( 
								PreferenceConstants.COVERAGE_FIFTH_BAR,
								"  &Fifth Bar:", 
								getFieldEditorParent() ) );
		// The eight color keys get the same defaults C1 to C8 as the REPORT_* bar colors, so both
		// sets start alike but are saved independently.
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_TOP_BAR_COLOR,
				"  &100%:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_FIRST_BAR_COLOR,
				"  &First Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_SECOND_BAR_COLOR,
				"  &Second Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_THIRD_BAR_COLOR,
				"  &Third Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_FOURTH_BAR_COLOR,
				"  &Fourth Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_FIFTH_BAR_COLOR,
				"  &Fifth Bar:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_ABOVE_BOTTOM_BAR_COLOR,
				"  &Above 0%:", 
				getFieldEditorParent() ) );
		// The last color, for 0%, ends the page; no separators are used here.
		addField( new ColorFieldEditor( 
				PreferenceConstants.COVERAGE_BOTTOM_BAR_COLOR,
				"  &0%:", 
				getFieldEditorParent() ) );
	}
	/**
	 * No setup needed; the store is bound in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}


}
