/*
 * Shows the project held by the AST manager as a tree table of per-scope code metrics, with one
 * sortable column per metric. The view registers with the ASTManager as a project-change listener,
 * a GUI-update listener and a project tree view, and it removes all three registrations in
 * dispose. The content and label providers both receive this view, so they can query its public
 * show* flags and getComparator on each refresh. Clicking a column header sets sortCriterium and
 * reverseSort, which the comparator reads at compare time. Column widths are restored from the
 * memento in init, which the workbench calls before createPartControl builds the columns, and are
 * written back in saveState.
 */
package sota.gui.views;

import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.provider.IProjectTreeView;
import sota.gui.provider.MetricsViewLabelProvider;
import sota.gui.provider.ProjectContentProvider;

/**
 * The same instance serves as listener, tree-view callback target and provider argument, so the
 * flags and sort fields below are the single state that every refresh reads.
 */
public class MetricsView extends ViewPart implements GuiUpdateListener, ProjectChangeListener, IProjectTreeView {
	
	/**
	 * The ID of the view
	 */
	public static final String ID = "sota.metricsview";
	
	/**
	 * TreeViewer
	 */
	private TreeViewer tv;
	
	/**
	 * The sort criteria to be used in the MetricsView
	 */
	public enum MetricsSortCriteria {
		/**
		 * Declared in the same order as the eleven column headers. The header listener maps each
		 * column index to these constants case by case, so a new metric needs a column name, a
		 * case there and a case in getComparator.
		 */
		name, cc, ec, loc, statements, branches, modbip, bip, condstatments, atoms, conditions
	}
	
	/**
	 * Show elements in flat presentation
	 */
	private boolean showFlat = false;
	/**
	 * Show package names
	 */
	private boolean showPackages = false;
	/**
	 * Show Files
	 */
	private boolean showFiles = true;
	/**
	 * Show classes
	 */
	private boolean showClasses = true;
	/**
	 * Show inner classes
	 */
	private boolean showInnerClasses = true;
	/**
	 * Reverse sorting order (used together with sortCriteria)
	 */
	private boolean reverseSort = false;
	/**
	 * Criteria used to sort (used together with reverseSort)
	 */
	private MetricsSortCriteria sortCriterium = MetricsSortCriteria.name;
	/**
	 * The initial size of the columns
	 */
	private int[] initColumnSize = new int[]{200,60,60,60,60,60,60,60,60,60,60,60,60};
	
	/**
	 * The action for showing the elements in Hierarchical Presentation
	 */
	Action showHierarchicalAction = null;
	
	/**
	 * The action for showing the elements in Flat Presentation
	 */
	Action showFlatAction = null;
	
	/**
	 * Creates the tree viewer with its sortable metric columns
	 */
	public void createPartControl(Composite parent) {
		// Registration
		Application.getInstance().getASTManager().addProjectChangeListener(this);
		// Each registration here has a matching removal in dispose; keeping the pairs in step
		// stops the manager from calling back into a disposed view.
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
		Application.getInstance().getASTManager().addProjectTreeView(this);
		
		// Create the actions
		createActions();

		// TreeViewer
		tv =  new TreeViewer(parent);
		
		// Both providers are handed this view and must be set before setInput at the end of this
		// method, because setInput triggers the first content query.
		tv.setContentProvider(new ProjectContentProvider(this));
		tv.setLabelProvider(new MetricsViewLabelProvider(this));
		
		// A final alias of tv that the anonymous header listener can capture.
		final TreeViewer treeViewer = tv;
		// Eleven headers. initColumnSize holds thirteen widths, so only its first eleven entries
		// are used here.
		final String[] columnNames = new String[]{
				"Name",
				"Cycl.Compl.",
				"Ess.Compl.",
				"LOC",
				"#Statements",
				"#Branches",
				"#ModBIP",
				"#BIP",
				"#ConditionStmts.",
				"#Atoms",
				"#Conditions"
			};
		// Counts the columns as they are created, so each one takes its width from initColumnSize
		// at the same index.
		int columnIndex = 0;
		for(String columnName : columnNames) {
			TreeColumn column = new TreeColumn(tv.getTree(), SWT.NONE);
			// Every column is right-aligned, including Name.
			column.setAlignment(SWT.RIGHT);
			column.setText(columnName);
			
			// Add a listener on the columns for sorting
			column.addListener(SWT.Selection, new Listener() {
			    public void handleEvent(Event event) {
			    	// Finds the clicked column by matching its header text against columnNames, so
			    	// the header texts must stay unique. Clicking the column already used for
			    	// sorting flips reverseSort, while clicking another column changes the
			    	// criterium and keeps the current direction. For example, with LOC ascending,
			    	// a second click on LOC gives descending, and a following click on #Branches
			    	// then sorts branches descending.
			    	if (event.widget instanceof TreeColumn) {
				    	for (int i=0; i<columnNames.length; i++) {
				    		if(((TreeColumn)event.widget).getText().equals(columnNames[i])) {
				    			switch (i) {
			    					case 0:
					    				if (sortCriterium==MetricsSortCriteria.name) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.name;
					    				break;
			    					case 1:
					    				if (sortCriterium==MetricsSortCriteria.cc) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.cc;
					    				break;
			    					case 2:
					    				if (sortCriterium==MetricsSortCriteria.ec) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.ec;
					    				break;
			    					case 3:
					    				if (sortCriterium==MetricsSortCriteria.loc) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.loc;
					    				break;
			    					case 4:
					    				if (sortCriterium==MetricsSortCriteria.statements) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.statements;
					    				break;
			    					case 5:
					    				if (sortCriterium==MetricsSortCriteria.branches) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.branches;
					    				break;
			    					case 6:
					    				if (sortCriterium==MetricsSortCriteria.modbip) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.modbip;
					    				break;
			    					case 7:
					    				if (sortCriterium==MetricsSortCriteria.bip) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.bip;
					    				break;
			    					case 8:
					    				if (sortCriterium==MetricsSortCriteria.condstatments) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.condstatments;
					    				break;
			    					case 9:
					    				if (sortCriterium==MetricsSortCriteria.atoms) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.atoms;
					    				break;
			    					case 10:
					    				if (sortCriterium==MetricsSortCriteria.conditions) reverseSort = !reverseSort;
					    				sortCriterium = MetricsSortCriteria.conditions;
					    				break;
			    				}
				    		}
				    	}
		    			// Redraw the whole tree
						treeViewer.getTree().setRedraw(false);
						// The tree is collapsed while redraw is off to avoid flicker, and redraw
						// is turned back on before refresh, which re-reads children in the new
						// order.
						treeViewer.collapseAll();
						treeViewer.getTree().setRedraw(true);
				    	treeViewer.refresh();
			    	}
			    }
			  });			
			// Takes the width restored by init, or the default 200 for Name and 60 for the rest.
			column.setWidth(initColumnSize[columnIndex++]);
		}
	    // The headers must be visible, because the sort listeners only fire on header clicks.
	    tv.getTree().setHeaderVisible(true);
	    
	    tv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Passes the first selected element to the manager's select rather than to this
				// view's select. getFirstElement returns null when the selection is empty.
				Application.getInstance().
					getASTManager().
					select(((IStructuredSelection)event.getSelection()).getFirstElement());
			}
		});
		
		// The manager itself is the first input; projectChanged replaces it later.
		tv.setInput(Application.getInstance().getASTManager());
		
	}
	
	@Override
	public void dispose() {
		// Undoes the three registrations from createPartControl before the part itself is
		// disposed.
		Application.getInstance().getASTManager().removeProjectChangeListener(this);
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		Application.getInstance().getASTManager().removeProjectTreeView(this);
		super.dispose();
	}

	/**
	 * Required by ViewPart; nothing to do here
	 */
	public void setFocus() {
	}
	
	/**
	 * Called whenever a new AST is added
	 */
	public void projectChanged(ASTManager ast){
		// Replacing the input makes the viewer rebuild its content from the given manager.
		tv.setInput(ast);
	}
	
	/**
	 * Called whenever the view should be updated
	 */
	public void guiUpdate(ASTManager ast) {
		// Keeps the current input and re-queries the providers, so recomputed metric values show
		// up.
		tv.refresh();
	}
	
	/**
	 * Create the actions
	 */
	private void createActions() {
		// This runs before tv is created; the actions only touch tv inside run, which cannot
		// happen until the view is built.
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		IMenuManager mm = getViewSite().getActionBars().getMenuManager();
		
		Action expandAllAction = new Action("Expand All") {
			public void run() { 
				// Redraw stays off during expandAll so a large tree does not repaint node by node.
				tv.getTree().setRedraw(false);		
				tv.expandAll();
				tv.getTree().setRedraw(true);
			} 
		};
		Action collapseAllAction = new Action("Collapse All") {
			public void run() {
				tv.getTree().setRedraw(false);
				tv.collapseAll();
				tv.getTree().setRedraw(true);
			}
		};
		
		// The check-box actions toggle their own flag instead of reading isChecked. The setChecked
		// calls further down keep each box and its flag in step, and refresh lets the providers
		// re-read the flag.
		Action showPackageAction = new Action("Show PackageNames", Action.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showPackages = !showPackages;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}	
		};
		Action showFilesAction = new Action("Show Files", Action.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showFiles = !showFiles;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}	
		};		
		Action showClassesAction = new Action("Show Classes", Action.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showClasses = !showClasses;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}	
		};		
		Action showInnerClassesAction = new Action("Show Inner Classes", Action.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showInnerClasses = !showInnerClasses;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}	
		};		
		// Both radio actions go through showFlat(boolean), which sets both checked states itself.
		showFlatAction = new Action("Flat Presentation", Action.AS_RADIO_BUTTON) {
			public void run() {
				showFlat(true);
			}
		};				
		showHierarchicalAction = new Action("Hierarchical Presentation", Action.AS_RADIO_BUTTON) {
			public void run() {
				showFlat(false);
			}
		};

		// Makes the initial menu state match the field defaults: hierarchical, no package names,
		// and files, classes and inner classes shown.
		showFlatAction.setChecked(showFlat);
		showHierarchicalAction.setChecked(!showFlat);
		showPackageAction.setChecked(showPackages);
		showFilesAction.setChecked(showFiles);
		showClassesAction.setChecked(showClasses);
		showInnerClassesAction.setChecked(showInnerClasses);
		
		// Icons are looked up by key in the application's image registry.
		expandAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("expandall"));
		collapseAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("collapseall"));
		showPackageAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("package"));
		showFilesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("jfile"));
		showClassesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("class"));
		showInnerClassesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("innerclass"));
		showFlatAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("flat"));
		showHierarchicalAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("hierarchical"));
		
		// Presentation choices come first in the view menu, then a separator, then the visibility
		// toggles; the toolbar gets only expand and collapse.
		mm.add(showHierarchicalAction);
		mm.add(showFlatAction);
		mm.add(new Separator());
		mm.add(showPackageAction);
		mm.add(showFilesAction);
		mm.add(showClassesAction);
		mm.add(showInnerClassesAction);
		
		tbm.add(expandAllAction);
		tbm.add(collapseAllAction);
	}

	/**
	 * Switches between Flat and Hierarchical View
	 * @param b Flat present of b==true
	 */
	private void showFlat(boolean b) {
		// Sets the flag and both radio states together, so the menu cannot show both presentations
		// checked, then refreshes with redraw off.
		tv.getTree().setRedraw(false);
		showFlat = b;
		showFlatAction.setChecked(b);
		showHierarchicalAction.setChecked(!b);
		tv.refresh();
		tv.getTree().setRedraw(true);
	}

	/**
	 * The methods below are callback methods that
	 * are used by the tree structure classes
	 */	
	public boolean showProjectLine() {
		// Always show root node
		return true;
	}
	public boolean showPackageNames() {
		return showPackages;
	}	
	public boolean showFiles() {
		return showFiles;
	}
	public boolean showClasses() {
		return showClasses;
	}
	public boolean showInnerClasses() {
		return showInnerClasses;
	}
	/**
	 * A getter that overloads the private showFlat(boolean) switch.
	 */
	public boolean showFlat() {
		return showFlat;
	}
	/**
	 * Returns a new comparator on each call. It reads sortCriterium, reverseSort and the name
	 * flags when compare runs, so a comparator obtained earlier still follows later header clicks.
	 */
	public Comparator getComparator() {
		return new Comparator() {
			public int compare(Object firstObject, Object secondObject) {
				if (firstObject instanceof IScopeNode && secondObject instanceof IScopeNode) {
					IScopeNode first = (IScopeNode)firstObject;
					IScopeNode second = (IScopeNode)secondObject;
					int factor = 1;
					// factor flips the sign of every result. For example, cc values 3 and 5 give
					// -2, so 3 sorts first; with reverseSort on they give 2.
					if (reverseSort) factor = -1;
					switch (sortCriterium) {
						case name:
							// The names are built with the current package and file settings, so
							// toggling those can change the order under name sorting.
							return factor * first.getFullyQualifiedName(showPackageNames(),showFiles()).
									compareTo(second.getFullyQualifiedName(showPackageNames(),showFiles()));
						case cc:
							return factor * (first.getMetrics().cyclomaticComplexity - second.getMetrics().cyclomaticComplexity);
						case ec:
							return factor * (first.getMetrics().essentialComplexity - second.getMetrics().essentialComplexity);
						case loc:
							return factor * (first.getMetrics().nrLines - second.getMetrics().nrLines);
						case statements:
							return factor * (first.getMetrics().nrStatements - second.getMetrics().nrStatements);
						case branches:
							return factor * (first.getMetrics().nrBranches - second.getMetrics().nrBranches);
						case modbip:
							// The path counts are compared with Long.compareTo instead of
							// subtraction, and only the sign of the result is used.
							return factor * new Long(first.getMetrics().nrModBIPaths).compareTo(new Long(second.getMetrics().nrModBIPaths));
						case bip:
							return factor * new Long(first.getMetrics().nrBIPaths).compareTo(new Long(second.getMetrics().nrBIPaths));
						case condstatments:
							return factor * (first.getMetrics().nrConditionNodes - second.getMetrics().nrConditionNodes);
						case atoms:
							return factor * (first.getMetrics().nrAtoms - second.getMetrics().nrAtoms);
						case conditions:
							return factor * (first.getMetrics().nrConditions - second.getMetrics().nrConditions);
						default:
							return 0;
					}
				}
				// Any pair that is not two IScopeNodes compares as equal.
				return 0;
			}
		};
	}
	
	/**
	 * Select a given code elements if present
	 * @param o The internal object that should be selected
	 */
	public void select(Object o) {
		// The second argument asks the viewer to reveal the element, expanding and scrolling to
		// it.
		tv.setSelection(new StructuredSelection(o),true);
	}

	/**
	 * Restore state
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// The memento is null when there is no saved state, so the default widths stay.
		if(memento == null)
			return;
		for(int i = 0;i<initColumnSize.length;i++) {
			// Keys are indexed per column; a missing key leaves that column's default in place.
			if(memento.getInteger("initMetricsViewColumnSize_"+i) != null) {
				initColumnSize[i] = memento.getInteger("initMetricsViewColumnSize_"+i);
			}
		}
	}
	
	/**
	 * Saves information about column widths
	 */
	public void saveState(IMemento memento) {
		// Writes one key for each column that exists (eleven), so memento indexes 11 and 12 are
		// never written and those two entries keep their defaults.
		int i = 0;
		for(TreeColumn tc:tv.getTree().getColumns()) {
			memento.putInteger("initMetricsViewColumnSize_"+(i++), tc.getWidth());
		}
		super.saveState(memento);
	}
	
}
