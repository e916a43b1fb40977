/*
 * Defines the string keys under which the preference pages and PreferenceInitializer read and
 * write values in the workbench preference store. Each key's string value is what is saved.
 * Renaming a Java constant is harmless, but changing its string detaches values users already
 * saved. Keys fall into groups for the source view, CFG view, coverage bars, report and general
 * options, and a group's value type follows from how its editor or default stores it.
 */
package sota.gui.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	public static final String P_PATH = "pathPreference";
	public static final String P_BOOLEAN = "booleanPreference";
	public static final String P_CHOICE = "choicePreference";
	public static final String P_STRING = "stringPreference";
	
	/**
	 * Colors in this group are saved as RGB strings through PreferenceConverter;
	 * SOURCE_INDENT_SIZE is saved as an int with default 10.
	 */
	public static final String SOURCE_LINE_HIT_COLOR = "sourceViewLineHitColor";
	public static final String SOURCE_LINE_MISS_COLOR = "sourceViewLineMissColor";
	public static final String SOURCE_INDENT_SIZE = "sourceViewIndentSize";
	public static final String SOURCE_KEYWORD_COLOR = "sourceViewKeywordColor";
	public static final String SOURCE_COMMENT_COLOR = "sourceViewCommentColor";
	public static final String SOURCE_STRING_COLOR = "sourceViewStringColor";
	public static final String SOURCE_ASC_COLOR = "sourceViewASCColor";
	
	/**
	 * Booleans for the three label kinds; defaults are true, false, false.
	 */
	public static final String CFG_SHOW_CONDITIONCOVERAGE_LABELS = "CFGCondLabels";
	public static final String CFG_SHOW_PATHCOVERAGE_LABELS = "CFGPathLabels";
	public static final String CFG_SHOW_BASICOVERAGE_LABELS = "CFGBasicLabels";

	
	/**
	 * Node colors: default, visited and not visited. Defaults are gray-blue, light green and red.
	 */
	public static final String CFG_NODE_DEF_COLOR = "CFGViewNodeDEFColor";	
	public static final String CFG_NODE_HIT_COLOR = "CFGViewNodeHitColor";
	public static final String CFG_NODE_MISS_COLOR = "CFGViewNodeMissColor";	
	/**
	 * Color for branching nodes, edited together with the boolean on the next line. Both default
	 * on (yellow and true).
	 */
	public static final String CFG_BRANCHINIG_NODE_COLOR = "CFGViewBranchingNodeColor";
	public static final String CFG_SHOW_BRANCHING_NODE_COLOR = "CFGViewShowBranchingNodeColor";
	
	public static final String CFG_EDGE_DEF_COLOR = "CFGViewEdgeDEFColor";	
	public static final String CFG_EDGE_HIT_COLOR = "CFGViewEdgeHitColor";
	public static final String CFG_EDGE_MISS_COLOR = "CFGViewEdgeMissColor";
	
	/**
	 * The current-line color defaults to the same yellow as branching nodes.
	 */
	public static final String CFG_CURR_LINE_COLOR = "CFGViewCurrLineColor";	
	/**
	 * Color whose default is draw2d's light gray, converted to RGB in PreferenceInitializer.
	 */
	public static final String CFG_DEF_COV_LABEL = "CFGViewDefCoverageColor";
	
	/**
	 * The edge width is saved as a string ("1", "2" or "3") by a radio editor, so a reader has to
	 * parse it to a number. The three style keys hold the strings "solid", "dash" and "dot" by
	 * default.
	 */
	public static final String CFG_EDGE_WIDTH = "CFGViewEdgeWidth";
	public static final String CFG_EDGE_HIT_STYLE = "CFGViewEdgeHitStyle";
	public static final String CFG_EDGE_MISS_STYLE = "CFGViewEdgeMissStyle";
	public static final String CFG_EDGE_EXCEPTION_STYLE = "CFGViewEdgeExceptionStyle";
	
	/**
	 * Five integer thresholds for the coverage bars, with defaults 99, 90, 75, 50 and 25.
	 */
	public static final String COVERAGE_FIRST_BAR = "CoverageViewFirstBar";
	public static final String COVERAGE_SECOND_BAR = "CoverageViewSecondBar";
	public static final String COVERAGE_THIRD_BAR = "CoverageViewThirdBar";
	public static final String COVERAGE_FOURTH_BAR = "CoverageViewFourthBar";
	public static final String COVERAGE_FIFTH_BAR = "CoverageViewFifthBar";
	
	/**
	 * Eight coverage bar colors. They run from the 100% bar through the five threshold bars to
	 * above 0% and 0%, with defaults C1 to C8 in that order.
	 */
	public static final String COVERAGE_TOP_BAR_COLOR = "CoverageViewTopBarColor";
	public static final String COVERAGE_FIRST_BAR_COLOR = "CoverageViewFirstBarColor";
	public static final String COVERAGE_SECOND_BAR_COLOR = "CoverageViewSecondBarColor";
	public static final String COVERAGE_THIRD_BAR_COLOR = "CoverageViewThirdBarColor";
	public static final String COVERAGE_FOURTH_BAR_COLOR = "CoverageViewFourthBarColor";
	public static final String COVERAGE_FIFTH_BAR_COLOR = "CoverageViewFifthBarColor";
	public static final String COVERAGE_ABOVE_BOTTOM_BAR_COLOR = "CoverageViewAboveBottomBarColor";
	public static final String COVERAGE_BOTTOM_BAR_COLOR = "CoverageViewBottomBarColor"; 
	
	
	/**
	 * The report's copy of the same eight bar colors, with the same defaults, saved separately
	 * from the coverage view.
	 */
	public static final String REPORT_TOP_BAR_COLOR = "ReportTopBarColor";
	public static final String REPORT_BOTTOM_BAR_COLOR = "ReportBottomBarColor";
	public static final String REPORT_FIRST_BAR_COLOR = "ReportFirstBarColor";
	public static final String REPORT_SECOND_BAR_COLOR = "ReportSecondBarColor";
	public static final String REPORT_THIRD_BAR_COLOR = "ReportThirdBarColor";
	public static final String REPORT_FOURTH_BAR_COLOR = "ReportFourthBarColor";
	public static final String REPORT_FIFTH_BAR_COLOR = "ReportFifthBarColor";
	public static final String REPORT_ABOVE_BOTTOM_BAR_COLOR = "ReportAboveBottomBarColor";
	
	/**
	 * Report options: booleans plus an int font size (default 10).
	 */
	public static final String REPORT_PROMPT_FILENAME = "ReportPromptFileName";
	public static final String REPORT_OVERWRITE_REPORT = "ReportOverwriteReport";
	public static final String REPORT_SHOW_STATISTICS = "ReportShowStatistics";
	public static final String REPORT_SHOW_OVERVIEW = "ReportShowOverview";
	public static final String REPORT_SHOW_CLASSES = "ReportShowClasses";
	public static final String REPORT_SHOW_FUNCTIONS = "ReportShowFunctions";
	public static final String REPORT_SHOW_TESTS = "ReportShowTests";
	public static final String REPORT_USE_COLORS = "ReportUseColors";
	public static final String REPORT_FONT_SIZE = "ReportFontSize";
	/**
	 * The saved key "ReportSelectedTests" does not match the constant's name. Any rename should
	 * change only the Java name so saved values still load.
	 */
	public static final String REPORT_USE_ALL_TESTS = "ReportSelectedTests";
	/**
	 * The stored string is "ReportSkipInnerClases", spelled as shown; it must stay identical for
	 * saved values to be found.
	 */
	public static final String REPORT_IGNORE_INNER_CLASSES = "ReportSkipInnerClases";
	
	/**
	 * General options. Only the log, parse and debug keys receive defaults in
	 * PreferenceInitializer.
	 */
	public static final String GENERAL_ANT_LOCATION = "GeneralAntLocation";
	public static final String GENERAL_CREATE_LOG = "GeneralCreateLog";	
	public static final String GENERAL_OVERWRITE_LOG = "GeneralOverwriteLog";
	public static final String GENERAL_PARSE_DIRTY = "GeneralParseDirty";
	public static final String GENERAL_AUTO_REBUILD = "GeneralAutoRebuild";
	public static final String GENERAL_ENABLE_DEBUG = "GeneralEnableDebug";
	
	
}
