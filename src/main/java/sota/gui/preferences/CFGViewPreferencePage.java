/*
 * Builds the workbench preference page for the CFG view. The constructor binds the page to the
 * PlatformUI preference store. The framework then calls createFieldEditors, which adds editors for
 * three label toggles, node colors, edge colors, edge width and the current-line color, each keyed
 * by a PreferenceConstants string. Default values come from PreferenceInitializer, which writes to
 * the same store. Separator labels split the editors into node, edge and source-line groups.
 */
package sota.gui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CFGViewPreferencePage
	extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
		
	public static String ID = "sota.cfgviewpreferencepage";

	public CFGViewPreferencePage() {
		// GRID style makes FieldEditorPreferencePage lay every editor out in one grid and size the
		// column count to the editor that needs the most controls.
		super(GRID);
		// The store must be set before the editors load. It has to be the store that
		// PreferenceInitializer fills, or the editors and Restore Defaults would not see those
		// defaults.
		setPreferenceStore(PlatformUI.getPreferenceStore());
		setDescription( "Preferences for the CFG-View" );
	}
	/**
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() {
		// Each BooleanFieldEditor saves true or false under its key. The ampersand makes the next
		// letter of the label its keyboard mnemonic.
		addField( new BooleanFieldEditor( 
								PreferenceConstants.CFG_SHOW_CONDITIONCOVERAGE_LABELS,
								"  &Show labels for condition coverage (nodes with conditions)", 
								getFieldEditorParent() ) );
		addField( new BooleanFieldEditor( 
								PreferenceConstants.CFG_SHOW_PATHCOVERAGE_LABELS,
								"  &Show labels for path coverage (function- and iterationnodes)", 
								getFieldEditorParent() ) );
		addField( new BooleanFieldEditor( 
								PreferenceConstants.CFG_SHOW_BASICOVERAGE_LABELS,
								"  &Show labels for basic coverage (functionnode)", 
								getFieldEditorParent() ) );
		
		 // The separator is created directly on the field-editor parent, so it takes its own place
		 // in the editors' grid between the label toggles and the node colors.
		 GridData data = new GridData(GridData.FILL_HORIZONTAL);
		 
		// A span of 3 with FILL_HORIZONTAL lets the line stretch over several grid cells instead
		// of sitting in one.
		data.horizontalSpan = 3;
		Label lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		lab.setLayoutData(data);
		// Each ColorFieldEditor saves its chosen color through PreferenceConverter as a string
		// value under its key.
		addField( new ColorFieldEditor( 
				PreferenceConstants.CFG_NODE_DEF_COLOR,
				"  &Default CFG-Node:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
								PreferenceConstants.CFG_NODE_HIT_COLOR,
								"  &Visited CFG-Node:", 
								getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.CFG_NODE_MISS_COLOR,
				"  &Not visited CFG-Node:", 
				getFieldEditorParent() ) );
		// This toggle and the color editor below are separate keys; checking or unchecking it does
		// not enable or disable the color editor on this page.
		addField( new BooleanFieldEditor( 
				PreferenceConstants.CFG_SHOW_BRANCHING_NODE_COLOR,
								"  &Highlight branching nodes w/o all exits taken", 
								getFieldEditorParent() ) );	
		addField( new ColorFieldEditor( 
				PreferenceConstants.CFG_BRANCHINIG_NODE_COLOR,
				"  &Branching CFG-nodes :", 
				getFieldEditorParent() ) );
		
		// A fresh GridData is built for this separator because SWT layout data must not be shared
		// between two controls.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		lab.setLayoutData(data);
		addField( new ColorFieldEditor( 
				PreferenceConstants.CFG_EDGE_DEF_COLOR,
				"  &Default CFG-Edge:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.CFG_EDGE_HIT_COLOR,
				"  &Visited CFG-Edge:", 
				getFieldEditorParent() ) );
		addField( new ColorFieldEditor( 
				PreferenceConstants.CFG_EDGE_MISS_COLOR,
				"  &Not visited CFG-Edge:", 
				getFieldEditorParent() ) );
		// The radio editor lays out its choices in 3 columns. Each pair is {label, stored value},
		// so picking "2pt value" stores the string "2". The values are strings, matching the
		// string default "1" in PreferenceInitializer.
		addField( new RadioGroupFieldEditor(
				PreferenceConstants.CFG_EDGE_WIDTH,
				"  &Width of CFG-Edges", 3, 
				new String[][]{{"1pt","1"},{"2pt value","2"},{"3pt","3"}}, getFieldEditorParent()) );
				
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		lab = new Label( getFieldEditorParent(), SWT.HORIZONTAL | SWT.SEPARATOR );
		lab.setLayoutData(data);
		// The current source-line color stands alone after the last separator.
		addField( new ColorFieldEditor(
								PreferenceConstants.CFG_CURR_LINE_COLOR,
								" &Current sourcode line:", 
								getFieldEditorParent() ) );
	}
	/**
	 * Nothing to prepare here; the store is already bound in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}


}
