/*
 * Writes default values for the plug-in's preferences into the default layer of the workbench
 * preference store. Values a user saves through the preference pages override these. Restore
 * Defaults on a page returns to them. Colors go through PreferenceConverter, which turns an RGB
 * value into a stored string. Numbers, booleans and strings use the store's own setDefault
 * overloads.
 */
package sota.gui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.ui.PlatformUI;

import sota.ast.util.ColorManager;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * @see AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
			
		// This must be the same store each preference page binds in its constructor, or the pages
		// would not see these defaults.
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		 		 
		// Hit lines default to light green and missed lines to medium red. Each ColorManager
		// constant is passed as an RGB value.
		PreferenceConverter.setDefault(store,PreferenceConstants.SOURCE_LINE_HIT_COLOR,ColorManager.LGREEN);
		PreferenceConverter.setDefault(store,PreferenceConstants.SOURCE_LINE_MISS_COLOR,ColorManager.MRED);
		PreferenceConverter.setDefault(store,PreferenceConstants.SOURCE_ASC_COLOR,ColorManager.ASCCOMMENT);
		PreferenceConverter.setDefault(store,PreferenceConstants.SOURCE_KEYWORD_COLOR,ColorManager.KEYWORD);
		PreferenceConverter.setDefault(store,PreferenceConstants.SOURCE_COMMENT_COLOR,ColorManager.COMMENT);
		PreferenceConverter.setDefault(store,PreferenceConstants.SOURCE_STRING_COLOR,ColorManager.STRING);
		// The indent size is stored as an int.
		store.setDefault(PreferenceConstants.SOURCE_INDENT_SIZE,10);
		
		// Only the condition-coverage labels are on by default; path and basic coverage labels
		// start hidden.
		store.setDefault(PreferenceConstants.CFG_SHOW_CONDITIONCOVERAGE_LABELS,true);
		store.setDefault(PreferenceConstants.CFG_SHOW_PATHCOVERAGE_LABELS,false);
		store.setDefault(PreferenceConstants.CFG_SHOW_BASICOVERAGE_LABELS,false);
				
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_NODE_DEF_COLOR,ColorManager.GRAYBLUE);
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_NODE_HIT_COLOR,ColorManager.LGREEN);
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_NODE_MISS_COLOR,ColorManager.RED);	
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_BRANCHINIG_NODE_COLOR,ColorManager.YELLOW);
		
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_EDGE_DEF_COLOR,ColorManager.BLACK);
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_EDGE_HIT_COLOR,ColorManager.DGREEN);
		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_EDGE_MISS_COLOR,ColorManager.DRED);

		PreferenceConverter.setDefault(store,PreferenceConstants.CFG_CURR_LINE_COLOR,ColorManager.YELLOW);
		// draw2d's lightGray is a Color, so getRGB() extracts the RGB value that
		// PreferenceConverter needs.
		PreferenceConverter.setDefault(store, PreferenceConstants.CFG_DEF_COV_LABEL, ColorConstants.lightGray.getRGB());

		store.setDefault(PreferenceConstants.CFG_SHOW_BRANCHING_NODE_COLOR, true);
		// "1" must equal one of the radio editor's stored values ("1", "2", "3"). Otherwise, after
		// Restore Defaults, none of the width buttons would be selected.
		store.setDefault(PreferenceConstants.CFG_EDGE_WIDTH, "1");
		// The NON-NLS markers tell Eclipse's string externalization to skip these literals, since
		// they are saved values and not user-facing text.
		store.setDefault(PreferenceConstants.CFG_EDGE_HIT_STYLE, "solid"); //$NON-NLS-1$
		store.setDefault(PreferenceConstants.CFG_EDGE_MISS_STYLE, "dash"); //$NON-NLS-1$
		store.setDefault(PreferenceConstants.CFG_EDGE_EXCEPTION_STYLE, "dot"); //$NON-NLS-1$


		
		// The thresholds descend: 99 > 90 > 75 > 50 > 25. The editors on the coverage page do not
		// enforce this order, so the defaults are the only place it is set.
		store.setDefault(PreferenceConstants.COVERAGE_FIRST_BAR, 99);
		store.setDefault(PreferenceConstants.COVERAGE_SECOND_BAR, 90);
		store.setDefault(PreferenceConstants.COVERAGE_THIRD_BAR, 75);
		store.setDefault(PreferenceConstants.COVERAGE_FOURTH_BAR, 50);
		store.setDefault(PreferenceConstants.COVERAGE_FIFTH_BAR, 25);
		
		// C1 to C8 follow the bar order: 100%, first to fifth bar, above 0%, 0%.
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_TOP_BAR_COLOR,ColorManager.C1);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_FIRST_BAR_COLOR,ColorManager.C2);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_SECOND_BAR_COLOR,ColorManager.C3);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_THIRD_BAR_COLOR,ColorManager.C4);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_FOURTH_BAR_COLOR,ColorManager.C5);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_FIFTH_BAR_COLOR,ColorManager.C6);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_ABOVE_BOTTOM_BAR_COLOR,ColorManager.C7);
		PreferenceConverter.setDefault(store,PreferenceConstants.COVERAGE_BOTTOM_BAR_COLOR,ColorManager.C8);
		
		// The report colors reuse C1 to C8 in the same order, so reports and the coverage view
		// look alike until either is changed.
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_TOP_BAR_COLOR,ColorManager.C1);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_FIRST_BAR_COLOR,ColorManager.C2);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_SECOND_BAR_COLOR,ColorManager.C3);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_THIRD_BAR_COLOR,ColorManager.C4);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_FOURTH_BAR_COLOR,ColorManager.C5);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_FIFTH_BAR_COLOR,ColorManager.C6);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_ABOVE_BOTTOM_BAR_COLOR,ColorManager.C7);
		PreferenceConverter.setDefault(store,PreferenceConstants.REPORT_BOTTOM_BAR_COLOR,ColorManager.C8);
	
		// By default every report section is shown, colors are used and the user is prompted for a
		// file name.
		store.setDefault(PreferenceConstants.REPORT_PROMPT_FILENAME,true);
		store.setDefault(PreferenceConstants.REPORT_OVERWRITE_REPORT,true);
		store.setDefault(PreferenceConstants.REPORT_SHOW_STATISTICS,true);
		store.setDefault(PreferenceConstants.REPORT_SHOW_OVERVIEW,true);
		store.setDefault(PreferenceConstants.REPORT_SHOW_CLASSES,true);
		store.setDefault(PreferenceConstants.REPORT_SHOW_FUNCTIONS,true);
		store.setDefault(PreferenceConstants.REPORT_SHOW_TESTS,true);
		store.setDefault(PreferenceConstants.REPORT_USE_COLORS,true);
		// The report font size defaults to 10, as an int for its IntegerFieldEditor.
		store.setDefault(PreferenceConstants.REPORT_FONT_SIZE,10);
		store.setDefault(PreferenceConstants.REPORT_USE_ALL_TESTS,true);
		store.setDefault(PreferenceConstants.REPORT_IGNORE_INNER_CLASSES,true);
		
		// Logging is on and overwrites the old log by default. GENERAL_AUTO_REBUILD and
		// GENERAL_ANT_LOCATION get no default here, so the auto-rebuild box reads false.
		store.setDefault(PreferenceConstants.GENERAL_CREATE_LOG,true);
		store.setDefault(PreferenceConstants.GENERAL_OVERWRITE_LOG,true);
		store.setDefault(PreferenceConstants.GENERAL_PARSE_DIRTY,true);
		
		// Debug mode stays off unless the user enables it.
		store.setDefault(PreferenceConstants.GENERAL_ENABLE_DEBUG,false);
	}

}
