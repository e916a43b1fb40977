/*
 * Builds a workbench preference page that edits the source view's colors and indent size, stored
 * in the platform preference store under fixed keys. The field editors sit in a two-column grid,
 * and a horizontal separator divides the syntax colors and indent size from the two line-coverage
 * colors.
 */
package sota.gui.preferences;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class SourceViewPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	public static String ID = "sota.sourceviewpreferencepage";
	
	public SourceViewPreferencePage() {
		super(GRID);
		// Field editors read and write their values in this store under the keys given below.
		setPreferenceStore(PlatformUI.getPreferenceStore());
		setDescription("Preferences for the SourceView");
	}

	@Override
	public void createFieldEditors() {
		Composite l;
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.horizontalSpan = 2;
		grid.verticalIndent = 10;
		l = getFieldEditorParent();
		
		addField(new ColorFieldEditor("sourceViewKeywordColor", "  &Keywords:  ", l));
		addField(new ColorFieldEditor("sourceViewCommentColor", "  &Comments:  ", l));
		addField(new ColorFieldEditor("sourceViewStringColor", "  &Strings:  ", l));
		addField(new ColorFieldEditor("sourceViewASCColor", "  &ASC-comments:  ", l));
		
		addField(new IntegerFieldEditor("sourceViewIndentSize","  &Indent size:  ",l));
		
		
		// Spanning both grid columns stretches the separator across the label and editor columns
		// instead of leaving it in one cell.
		grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.horizontalSpan = 2;
		Label fillLabel = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL);
		fillLabel.setLayoutData(grid);
		
		addField(new ColorFieldEditor("sourceViewLineHitColor", "  &Visited source lines:  ", l));
		addField(new ColorFieldEditor("sourceViewLineMissColor", "  &Not visited source lines:  ", l));
	}

	@Override
	public void init(IWorkbench workbench) {
		
	}
}
