/*
 * Shows a resizable dialog for one instrumentation scheme: its name, its description, and an
 * instrumentation level for each node chosen in a tree of the project's scope nodes. The tree gets
 * its content from a ProjectContentProvider that is built with this dialog, which answers the
 * IProjectTreeView methods at the end, and its root input is the ASTManager. Its labels come from
 * an InstrumentationLabelProvider that holds the same scheme. Edits go straight into the scheme
 * object as they happen, and OK saves the project and refreshes the scheme view. A
 * GlobalInstrumentationScheme opens read only: its text fields and level buttons are disabled and
 * OK saves nothing.
 */
package sota.gui.dialogs;

import java.util.Comparator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;

import sota.app.Application;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.GlobalInstrumentationScheme;
import sota.ast.util.IScheme;
import sota.gui.provider.IProjectTreeView;
import sota.gui.provider.InstrumentationLabelProvider;
import sota.gui.provider.ProjectContentProvider;
import sota.gui.views.ISchemeView;

public class EditISchemeDialog extends TitleAreaDialog implements IProjectTreeView {

	/**
	 * Created in createDialogArea; the expand, collapse and level buttons read it only when
	 * clicked, which is after it has been assigned.
	 */
	private TreeViewer fileViewer;

	/**
	 * The scheme being edited; the text listeners and level buttons change this object directly.
	 */
	private IScheme ischeme;
	
	//if true the scheme is writable, false if readonly
	private boolean writable = true;

	/**
	 * writable is decided once here from the scheme's runtime type, before any widget exists, so
	 * createContents, createDialogArea and okPressed all see the same value.
	 */
	public EditISchemeDialog(Shell parentShell, IScheme ischeme) {
		super(parentShell);
		this.ischeme = ischeme;
		if(ischeme instanceof GlobalInstrumentationScheme){
			writable=false;
		}
	}

	/**
	 * ORs SWT.RESIZE into whatever style JFace requests, so the user can enlarge the dialog and
	 * the FILL_BOTH tree gets the extra room.
	 */
	@Override
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}
	
	/**
	 * Title and message are set after super.createContents because the title area exists only once
	 * that call has built it.
	 */
	public Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle("Edit IScheme");
		if(writable){
			setMessage("Edit selected instrumentation scheme.");
		}else{
			setMessage("Globale instrumentation schemes are read only.");
		}
		return contents;
	}

	public Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);

		Composite area = new Composite(contents, SWT.NONE);
		GridData data;
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		area.setLayoutData(data);

		GridLayout layout = new GridLayout();
		// Five columns drive every row: a label plus a span-4 field for name and description;
		// "Files in project:", two blank cells and the Expand/Collapse buttons; the tree across
		// all five; "Set selection to:" plus the four level buttons; and the legend group across
		// all five.
		layout.numColumns = 5;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 0;
		layout.makeColumnsEqualWidth = false;

		area.setLayout(layout);

		// name of scheme, line 1
		Label projectNameDescription = new Label(area, SWT.NONE);
		projectNameDescription.setText("IScheme name:");
	
		final Text schemeName = new Text(area, SWT.SINGLE|SWT.BORDER);
		schemeName.setText(ischeme.getName());
		schemeName.setEditable(writable);
		schemeName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				ischeme.setName(schemeName.getText());
				// OK is enabled only while the trimmed name is non-empty, so a name of "   "
				// disables it, although that name has already been written into the scheme on the
				// line above.
				getButton(IDialogConstants.OK_ID).setEnabled(schemeName.getText().trim().length()!=0);
			}

		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		schemeName.setLayoutData(data);

		// description of scheme, line 2
		Label description = new Label(area, SWT.NONE);
		description.setText("Description:");

		final Text schemeDescription = new Text(area, SWT.BORDER | SWT.MULTI|SWT.V_SCROLL);
		schemeDescription.setText(ischeme.getDescription());
		schemeDescription.setEditable(writable);
		schemeDescription.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				ischeme.setDescription(schemeDescription.getText());
			}

		});
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 4;
		// With verticalSpan 3 the description covers columns 2 to 5 of three rows, leaving column
		// 1 free in the second and third of them; the two blank labels below fill those cells, so
		// "Files in project:" starts a fresh row.
		data.verticalSpan = 3;
		schemeDescription.setLayoutData(data);
	
		//a little bit of space
		new Label(area, SWT.NONE).setText("");
		new Label(area, SWT.NONE).setText("");
		
		// show a viewer with the files, line 3
		Label projectdirDescription = new Label(area, SWT.NONE);
		projectdirDescription.setText("Files in project:");

		// These two blank cells push Expand all and Collapse all into columns 4 and 5 of the row
		// that starts with "Files in project:".
		new Label(area, SWT.NONE).setText("");
		new Label(area, SWT.NONE).setText("");
		
		Button btnExpand = new Button(area, SWT.PUSH);
		btnExpand.setText("Expand all");
		btnExpand.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fileViewer.expandAll();				
			}
		});
		Button btnCollapse = new Button(area, SWT.PUSH);
		btnCollapse.setText("Collapse all");
		btnCollapse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fileViewer.collapseAll();				
			}
		});		
		
		
		// The content provider receives this dialog as its IProjectTreeView; icp is final because
		// the level listeners also use it to walk a node's children.
		final ProjectContentProvider icp = new ProjectContentProvider(this);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 5;
		data.heightHint = 200;
		// SWT.MULTI allows several nodes to be selected, and each level button applies to every
		// selected node in one click.
		fileViewer = new TreeViewer(area,SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		fileViewer.getTree().setLayoutData(data);
		fileViewer.setContentProvider(icp);
		fileViewer.setLabelProvider(new InstrumentationLabelProvider(ischeme));
		
		// The root input is the application-wide ASTManager, the same object okPressed later
		// saves.
		fileViewer.setInput(Application.getInstance().getASTManager());
		

		Label colorDescr = new Label(area, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		colorDescr.setText("Set selection to: ");
		colorDescr.setLayoutData(data);
	
	
		final Button levelZero= new Button(area, SWT.PUSH);
		levelZero.setText("Level 0");
		levelZero.setImage(Application.getInstance().getImageRegistry().get("lvl0"));
		levelZero.setEnabled(writable);
		// Level 0 sets only the selected nodes' own entries; unlike levels 1 to 3, it leaves any
		// explicit levels of their descendants in place.
		levelZero.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Every selected element is cast to IScopeNode, so the tree must hold only scope
				// nodes; an empty selection skips the loop but still refreshes.
				IStructuredSelection selection=(IStructuredSelection)fileViewer.getSelection();
				for(Object o : selection.toArray()){
					IScopeNode sn=(IScopeNode)o;
					ischeme.addInstrumentationLevel(sn.getIDString(),0);				
				}
				// Refreshing makes the label provider, which holds this same scheme, compute the
				// labels again after the change.
				fileViewer.refresh();
			}
		});
		final Button levelOne= new Button(area, SWT.PUSH);
		levelOne.setText("Level 1");
		levelOne.setImage(Application.getInstance().getImageRegistry().get("lvl1"));
		levelOne.setEnabled(writable);
		levelOne.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection selection=(IStructuredSelection)fileViewer.getSelection();
				for(Object o : selection.toArray()){
					IScopeNode sn=(IScopeNode)o;
					ischeme.addInstrumentationLevel(sn.getIDString(),1);				
					//remove the levels of all children of sn
					removeInstrumentierungsLevelOfChildren(o);
				}
				fileViewer.refresh();
			}
			// Walks the subtree depth-first through the same content provider that feeds the tree
			// and removes each descendant's entry, recursing as deep as the tree goes. The node
			// itself was set before this call and is not touched, so if a class is set to 1 while
			// one of its methods was at 3, the method's entry is dropped and the class keeps 1.
			private void removeInstrumentierungsLevelOfChildren(Object o) {
				for(Object x : icp.getChildren(o)){
					ischeme.removeInstrumentierungsLevel(((IScopeNode)x).getIDString());
					removeInstrumentierungsLevelOfChildren(x);					
				}
				
			}
		});
		final Button levelTwo= new Button(area, SWT.PUSH);
		levelTwo.setText("Level 2");
		levelTwo.setImage(Application.getInstance().getImageRegistry().get("lvl2"));
		levelTwo.setEnabled(writable);
		levelTwo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection selection=(IStructuredSelection)fileViewer.getSelection();
				for(Object o : selection.toArray()){
					IScopeNode sn=(IScopeNode)o;
					ischeme.addInstrumentationLevel(sn.getIDString(),2);				
					// Same order as Level 1: set the node first, then clear its descendants'
					// entries.
					removeInstrumentierungsLevelOfChildren(o);
				}
				fileViewer.refresh();
			}
			
			private void removeInstrumentierungsLevelOfChildren(Object o) {
				for(Object x : icp.getChildren(o)){
					ischeme.removeInstrumentierungsLevel(((IScopeNode)x).getIDString());
					removeInstrumentierungsLevelOfChildren(x);					
				}
				
			}
		});
		final Button levelThree= new Button(area, SWT.PUSH);
		levelThree.setText("Level 3");
		levelThree.setImage(Application.getInstance().getImageRegistry().get("lvl3"));
		levelThree.setEnabled(writable);
		levelThree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection selection=(IStructuredSelection)fileViewer.getSelection();
				for(Object o : selection.toArray()){
					IScopeNode sn=(IScopeNode)o;
					// Same order again: the level is set on the node before its descendants are
					// cleared.
					ischeme.addInstrumentationLevel(sn.getIDString(),3);
					removeInstrumentierungsLevelOfChildren(o);
				}
				fileViewer.refresh();
			}
			
			private void removeInstrumentierungsLevelOfChildren(Object o) {
				for(Object x : icp.getChildren(o)){
					ischeme.removeInstrumentierungsLevel(((IScopeNode)x).getIDString());
					removeInstrumentierungsLevelOfChildren(x);					
				}
				
			}
		});
		

		// The legend group has its own five-column grid: an icon label in column 1 and a
		// description spanning the other four, one row per level, using the same image keys as the
		// buttons.
		Group gr = new Group(area, SWT.SHADOW_ETCHED_OUT);
		gr.setLayout(new GridLayout(5, false));
		gr.setText("IScheme Level");
		GridData data2;
		data2 = new GridData(GridData.FILL_HORIZONTAL);
		data2.horizontalSpan = 5;
		gr.setLayoutData(data2);
		
		CLabel lvl0Label = new CLabel(gr, SWT.NONE);
		lvl0Label.setImage(Application.getInstance().getImageRegistry().get("lvl0"));
		lvl0Label.setText("Level 0");
		Label lvl0descritption = new Label(gr, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		lvl0descritption.setText("No instrumentation, leaves sourcecode as it is.");
		lvl0descritption.setLayoutData(data);
		
		CLabel lvl1Label = new CLabel(gr, SWT.NONE);
		lvl1Label.setImage(Application.getInstance().getImageRegistry().get("lvl1"));
		lvl1Label.setText("Level 1");
		Label lvl1descritption = new Label(gr, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		lvl1descritption.setText("Instruments cfg-relevant blocks, standard coverage analysis.");
		lvl1descritption.setLayoutData(data);
		
		CLabel lvl2Label = new CLabel(gr, SWT.NONE);
		lvl2Label.setImage(Application.getInstance().getImageRegistry().get("lvl2"));
		lvl2Label.setText("Level 2");
		Label lvl2descritption = new Label(gr, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		lvl2descritption.setText("Instruments also conditions, enables analysis of condition coverage.");
		lvl2descritption.setLayoutData(data);
		
		CLabel lvl3Label = new CLabel(gr, SWT.NONE);
		lvl3Label.setImage(Application.getInstance().getImageRegistry().get("lvl3"));
		lvl3Label.setText("Level 3");
		Label lvl3descritption = new Label(gr, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		lvl3descritption.setText("Full instrumentation, every single statement is instrumented.");
		lvl3descritption.setLayoutData(data);
		
		return contents;
	}

	/**
	 * super.okPressed runs first, which in JFace sets the OK return code and closes the dialog;
	 * the scheme already holds the edits, so the save afterwards still includes them.
	 */
	protected void okPressed() {
		super.okPressed();
		if(writable){
		//no global scheme -> save the project
			Application.getInstance().getASTManager().saveProject();
			// refresh the ischeme view if it is open
		
			for (IViewReference ref : PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getViewReferences()) {
				// Only an open view with the ID "sota.ischemeview" in the active page is updated;
				// getView(true) restores the part if needed, and the result is cast to
				// ISchemeView.
				if (ref.getId().equals("sota.ischemeview")) {
					ISchemeView isview = (ISchemeView) ref.getView(true);
					isview.guiUpdate(Application.getInstance().getASTManager());
				}
			}
		}
	}

	public void select(Object object) {
	}

	/**
	 * These answers go to the content provider through IProjectTreeView: classes, files and inner
	 * classes are on; package names, the project line and flat mode are off.
	 */
	public boolean showClasses() {
		return true;
	}

	public boolean showFiles() {
		return true;
	}

	public boolean showInnerClasses() {
		return true;
	}

	public boolean showPackageNames() {
		return false;
	}

	public boolean showProjectLine() {
		return false;
	}

	public boolean showFlat() {
		return false;
	}

	/**
	 * Orders scope nodes by comparing, as Strings, fully qualified names built with this dialog's
	 * own flags (package names off, files on). Any pair in which either element is not an
	 * IScopeNode compares as equal. The Comparator is raw, hence the suppressed unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	public Comparator getComparator() {
		return new Comparator() {
			public int compare(Object firstObject, Object secondObject) {

				// in case of two scope nodes, compare their fully qualified names
				if (firstObject instanceof IScopeNode
						&& secondObject instanceof IScopeNode) {
					IScopeNode first = (IScopeNode) firstObject;
					IScopeNode second = (IScopeNode) secondObject;

					return first.getFullyQualifiedName(showPackageNames(),
							showFiles()).compareTo(
							second.getFullyQualifiedName(showPackageNames(),
									showFiles()));

				}

				return 0;

			}
		};
	}

}
