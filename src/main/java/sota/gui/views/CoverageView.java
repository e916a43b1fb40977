/*
 * Shows the AST manager's project tree as a multi-column table of coverage values, one column per
 * metric, inside an Eclipse view. The view registers itself with the ASTManager and the preference
 * store and refreshes its tree viewer on their callbacks. It passes itself to the content and
 * label providers, and its public getters expose the display flags, percentage mode and sort
 * comparator. Clicking a column header changes the shared sortCriterium and reverseSort fields,
 * which the comparator reads on every compare. Column widths are loaded in init, which runs before
 * createPartControl, and are written back in saveState.
 */
package sota.gui.views;

import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.provider.CoverageViewLabelProvider;
import sota.gui.provider.IProjectTreeView;
import sota.gui.provider.ProjectContentProvider;

/**
 * The coverage view of the SOTA plugin. The view contains a tree structure that is the same with the 
 * tree structure in the project view. For each node, the coverage values of one ICS is displayed.
 */
public class CoverageView extends ViewPart implements GuiUpdateListener, ProjectChangeListener, IPropertyChangeListener, IProjectTreeView 
{
	/**
	 * The coverage view ID.
	 */
	public static final String ID = "sota.coverageview";
	
	/**
	 * The criterium according to which the classes are sorted in the coverage view.
	 */
	public enum CoverageSortCriteria {
		
		/**
		 * Sort by the element name.
		 */
		name, 
		
		/**
		 * Sort by FEEC.
		 */		
		feec, 
		
		/**
		 * Sort by C0.
		 */
		c0, 
		
		/**
		 * Sort by C1.
		 */
		c1, 
		
		/**
		 * Sort by C2.
		 */
		c2, 
		
		/**
		 * Sort by MMDC.
		 */
		mmdc, 
		
		/**
		 * Sort by MCDC.
		 */
		mcdc, 
		
		/**
		 * Sort by C3.
		 */
		c3, 
		
		/**
		 * Sort by MBI.
		 */
		mbi, 
		
		/**
		 * Sort by BI.
		 */
		bi
	};
	
	/**
	 * Whether the elements in the coverage view are displayed in a flat hierarchical schema or in a hierarchical schema.
	 */
	private boolean showFlat = false;
	
	/**
	 * Whether the package hierarchies are displayed.
	 */
	private boolean showPackages = false;
	
	/**
	 * Whether the SCU files are displayed.
	 */
	private boolean showFiles = true;
	
	/**
	 * Whether the class hierarchies are displayed.
	 */
	private boolean showClasses = true;
	
	/**
	 * Whether the inner class hierarchies are displayed.
	 */
	private boolean showInnerClasses = true;
	
	/**
	 * Whether the classes are sorted in reverse ascending order.
	 */
	private boolean reverseSort = false;
	
	/**
	 * The criterium according to which the classes are sorted by.
	 */
	private CoverageSortCriteria sortCriterium = CoverageSortCriteria.name;
	
	/**
	 * Whether the coverage values are displayed in percentages or raw values.
	 */
	private boolean showPercentage = true;
	
	/**
	 * The initial size of the columns.
	 */
	private int[] initColumnSize = { 200, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60 };
	
	/**
	 * The tree-viewer displayed in this view;
	 */
	private TreeViewer tv;
	
	/**
	 * Activate Flat Presentation Action;
	 */
	private Action showFlatAction;
	
	/**
	 * Activate Hierarchical Presentation Action.
	 */
	private Action showHierarchicalAction;
	
	/**
	 * Change Info Action.
	 */
	private Action changeInfoAction;
		
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		//listen to ast changes and gui updates:
		Application.getInstance().getASTManager().addProjectChangeListener(this);
		// These three registrations, together with the preference-store listener below, are undone
		// one for one in dispose, so the manager holds no reference to a disposed view.
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
		Application.getInstance().getASTManager().addProjectTreeView(this);
		
		// Preference changes arrive in propertyChange, which refreshes only for keys starting with
		// "Coverage".
		PlatformUI.getPreferenceStore().addPropertyChangeListener(this);
		
		// createActions needs only the view site, which init has set, and its actions touch tv
		// only when run, so the actions can be built before the viewer exists.
		createActions();
				
		// Both providers get this view so they can read its display flags and comparator.
		tv = new TreeViewer(parent);
		tv.setContentProvider(new ProjectContentProvider(this));
		tv.setLabelProvider(new CoverageViewLabelProvider(this));

		// The header click handler finds the clicked column by comparing its text with this array,
		// so the array index must follow the order of CoverageSortCriteria used in the switch
		// below.
		final String[] columns = { "Name  ", "FEEC  ", "C0  ", "C1  ", "C2  ", "MMDC  ", "MCDC  ", "C3  ", "MBI  ", "BI  " };
		// Column widths come from initColumnSize in this order, so only its first ten entries are
		// used for the ten columns.
		int columnIndex = 0;
		
		for (String name : columns) {
		    final TreeColumn column = new TreeColumn(tv.getTree(), SWT.NONE);
		    column.setAlignment(SWT.RIGHT);
		    column.setText(name);
		    
		    //add column selection:
		    column.addListener(SWT.Selection, new Listener() {
		    	// Clicking the column that is already the sort criterion flips reverseSort.
		    	// Clicking another column only switches the criterion and keeps the current
		    	// direction. Example: sorting by name ascending, a click on Name sets reverseSort
		    	// to true, and a later click on C0 sorts by c0 still reversed.
		    	public void handleEvent(Event e) {
		    		//no proper event:
		    		if (!(e.widget instanceof TreeColumn)) {
		    			// Events whose widget is not a TreeColumn are ignored and trigger no
		    			// resort.
		    			return;
		    		}
		    		
		    		//determine what column was selected:
		    		for (int i = 0; i < columns.length; i++) {
		    			// Matching is by exact header text, including the trailing spaces.
		    			if (((TreeColumn)e.widget).getText().equals(columns[i])) {
		    				// Case i sets the enum constant at position i of CoverageSortCriteria;
		    				// each case uses the same toggle-then-set pattern.
		    				switch (i) {
		    				case 0:
			    				if (sortCriterium == CoverageSortCriteria.name) {
			    					reverseSort = !reverseSort;
			    				}
			    				
			    				sortCriterium = CoverageSortCriteria.name;
		    					
		    					break;
		    				case 1:
		    					if (sortCriterium == CoverageSortCriteria.feec) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.feec;
		    					
		    					break;
		    					
		    				case 2:
		    					if (sortCriterium == CoverageSortCriteria.c0) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.c0;
		    					
		    					break;
		    					
		    				case 3:
		    					if (sortCriterium == CoverageSortCriteria.c1) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.c1;
		    					
		    					break;
		    					
		    				case 4:
		    					if (sortCriterium == CoverageSortCriteria.c2) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.c2;
		    					
		    					break;
		    					
		    				case 5:
		    					if (sortCriterium == CoverageSortCriteria.mmdc) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.mmdc;
		    					
		    					break;
		    					
		    				case 6:
		    					if (sortCriterium == CoverageSortCriteria.mcdc) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.mcdc;
		    					
		    					break;
		    					
		    				case 7:
		    					if (sortCriterium == CoverageSortCriteria.c3) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.c3;
		    					
		    					break;
		    					
		    				case 8:
		    					if (sortCriterium == CoverageSortCriteria.mbi) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.mbi;
		    					
		    					break;
		    					
		    				case 9:
		    					if (sortCriterium == CoverageSortCriteria.bi) {
		    						reverseSort = !reverseSort;
		    					}
		    					
		    					sortCriterium = CoverageSortCriteria.bi;
		    					
		    					break;
		    				}
		    			}
		    		}

		    		//trigger a resorting:
		    		tv.getTree().setRedraw(false);
					// Collapsing with redraw off, then refreshing, rebuilds the tree once.
					// getComparator reads the updated sort fields at that point.
					tv.collapseAll();
					tv.getTree().setRedraw(true);
		    		tv.refresh();

		    		return;
		    	}
		    });
		    
		    // columnIndex advances once per column, so column k takes initColumnSize[k].
		    column.setWidth(initColumnSize[columnIndex++]);
		}

		// The headers must be visible for the sort-by-click listeners to be reachable.
		tv.getTree().setHeaderVisible(true);
		
		// The input is the application's ASTManager; projectChanged later replaces it with the
		// manager passed in.
		tv.setInput(Application.getInstance().getASTManager());
		//add selection listener:
		tv.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event){
				// Only the first selected element is forwarded to the manager; an empty selection
				// passes null.
				Application.getInstance().getASTManager().select(((IStructuredSelection)event.getSelection()).getFirstElement());
			}
		});
	}

	@Override
	public void dispose() {
		// These mirror the registrations in createPartControl, and they run before super.dispose.
		Application.getInstance().getASTManager().removeProjectChangeListener(this);
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		Application.getInstance().getASTManager().removeProjectTreeView(this);
		PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	public void setFocus() {

	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.ProjectChangeListener#projectChanged(sota.ast.util.ASTManager)
	 */
	public void projectChanged(ASTManager ast) {
		// Setting a new input rebuilds the whole tree for the new project, unlike the plain
		// refresh in guiUpdate.
		tv.setInput(ast);
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.GuiUpdateListener#guiUpdate(sota.ast.util.ASTManager)
	 */
	public void guiUpdate(ASTManager ast) {
	    tv.refresh();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only preference keys beginning with "Coverage" cause a refresh; other preference changes
		// are ignored.
		if (event.getProperty().startsWith("Coverage")) {
			tv.refresh();
		}
	}
	
	/**
	 * Create the actions for the coverage view;
	 */
	private void createActions() {		
		// The toolbar gets the percentage toggle and expand/collapse; the view menu gets the
		// presentation and filter toggles.
		IToolBarManager tbm = this.getViewSite().getActionBars().getToolBarManager();
		final IMenuManager mm = this.getViewSite().getActionBars().getMenuManager();
		
		// Toggles between percentages and raw values; showPercentage() exposes the flag, and
		// refresh redraws the values.
		this.changeInfoAction = new Action("Change Info", IAction.AS_CHECK_BOX) {
			public void run() {
				showPercentage = !showPercentage;
				
				tv.refresh();
			}
		};
		// Each checkbox and radio starts in the state of its field so the UI matches the defaults.
		this.changeInfoAction.setChecked(this.showPercentage);
		
		Action expandAllAction = new Action("Expand All") {
			public void run() {
				// Redraw is off during expandAll so the tree repaints once at the end rather than
				// per node.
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
		
		// Each of these four filter toggles flips one flag and refreshes with redraw off; the
		// flags are read back through showPackageNames, showFiles, showClasses and
		// showInnerClasses.
		Action showPackageAction = new Action("Show PackageNames", IAction.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showPackages = !showPackages;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}
		};
		
		Action showFilesAction = new Action("Show Files", IAction.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showFiles = !showFiles;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}
		};
		
		Action showClassesAction = new Action("Show Classes", IAction.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showClasses = !showClasses;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}
		};
		
		Action showInnerClassesAction = new Action("Show Inner Classes", IAction.AS_CHECK_BOX) {
			public void run() {
				tv.getTree().setRedraw(false);
				showInnerClasses = !showInnerClasses;
				tv.refresh();
				tv.getTree().setRedraw(true);
			}
		};
		
		// The two radio actions both go through showFlat(boolean), which keeps their checked
		// states opposite.
		showFlatAction = new Action("Flat Presentation", IAction.AS_RADIO_BUTTON) {
			public void run() {
				showFlat(true);
			}
		};
		
		showHierarchicalAction = new Action("Hierarchical Presentation", IAction.AS_RADIO_BUTTON) {
			public void run() {
				showFlat(false);
			}
		};

		// Exactly one of the two radios starts checked, as derived from showFlat.
		this.showFlatAction.setChecked(this.showFlat);
		this.showHierarchicalAction.setChecked(!this.showFlat);
		showPackageAction.setChecked(this.showPackages);
		showFilesAction.setChecked(this.showFiles);
		showClassesAction.setChecked(this.showClasses);
		showInnerClassesAction.setChecked(this.showInnerClasses);
		
		// Icons are looked up by key in the application's image registry.
		expandAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("expandall"));
		collapseAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("collapseall"));
		showPackageAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("package"));
		showFilesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("jfile"));
		showClassesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("class"));
		showInnerClassesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("innerclass"));
		this.showFlatAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("flat"));
		this.showHierarchicalAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("hierarchical"));
		this.changeInfoAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("percent"));

		// Menu order is the presentation radios, then a separator, then the four filters.
		mm.add(this.showHierarchicalAction);
		mm.add(this.showFlatAction);
		mm.add(new Separator());
		mm.add(showPackageAction);
		mm.add(showFilesAction);
		mm.add(showClassesAction);
		mm.add(showInnerClassesAction);

		// Only these three actions go on the toolbar.
		tbm.add(this.changeInfoAction);
		tbm.add(expandAllAction);
		tbm.add(collapseAllAction);
	}
	
	/**
	 * Whether the coverage values are showed in percentages or as raw values. 
	 * @return true if the values are shown in percentages
	 */
	public boolean showPercentage() {
		// Reports the current percentage/raw mode, which the Change Info action flips.
		return this.showPercentage;
	}
	
	/**
	 * Activate/Deactivate the flat hierarchical presentation.
	 * @param b true for the flat presentation, false for the hierarchical one
	 */
	private void showFlat(boolean b) {
		// Updates the field and both radio actions together so the menu stays consistent even when
		// called directly. It then refreshes with redraw off.
		tv.getTree().setRedraw(false);;
		this.showFlat = b;
		this.showFlatAction.setChecked(b);
		this.showHierarchicalAction.setChecked(!b);
		this.tv.refresh();
		tv.getTree().setRedraw(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#showProjectLine()
	 */
	public boolean showProjectLine() {
		// The coverage view always asks for the project line.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#showPackageNames()
	 */
	public boolean showPackageNames() {
		// Reflects the Show PackageNames toggle; it also feeds the name comparison in
		// getComparator.
		return this.showPackages;
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#showFiles()
	 */
	public boolean showFiles() {
		// Reflects the Show Files toggle; it is also passed to getFullyQualifiedName when sorting
		// by name.
		return this.showFiles;
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#showClasses()
	 */
	public boolean showClasses() {
		// Reflects the Show Classes toggle.
		return this.showClasses;
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#showInnerClasses()
	 */
	public boolean showInnerClasses() {
		// Reflects the Show Inner Classes toggle.
		return this.showInnerClasses;
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#showFlat()
	 */
	public boolean showFlat() {
		// Reflects the flat/hierarchical radio state set through showFlat(boolean).
		return this.showFlat;
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.provider.IProjectTreeView#getComparator()
	 */
	public Comparator getComparator() {
		// A new comparator is built on each call, but it reads sortCriterium, reverseSort and the
		// name flags when compare runs, not when it is created. Any pair that is not two
		// IScopeNodes compares as equal.
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				if (!(o1 instanceof IScopeNode) || !(o2 instanceof IScopeNode)) {
					return 0;
				}
				
				IScopeNode n1 = (IScopeNode)o1;
				IScopeNode n2 = (IScopeNode)o2;

				// factor multiplies each result; with -1 the order is reversed.
				int factor = 1;
				if (reverseSort) {
					factor = -1;
				}
				
				switch (sortCriterium) {
				case name:
					// Names are compared as strings built with the current package and file flags,
					// so toggling those flags can change the name order.
					return factor * n1.getFullyQualifiedName(showPackageNames(), showFiles()).compareTo(n2.getFullyQualifiedName(showPackageNames(), showFiles())); 
				case feec:
					// Metrics are boxed to Float and compared with Float.compareTo. Example: c0
					// values 0.5 and 0.8 give a negative result, so 0.5 comes first; with
					// reverseSort the result turns positive and 0.8 comes first.
					return factor * new Float(n1.getMetrics().feec).compareTo(new Float(n2.getMetrics().feec));
				case c0:
					return factor * new Float(n1.getMetrics().c0).compareTo(new Float(n2.getMetrics().c0));
				case c1:
					return factor * new Float(n1.getMetrics().c1).compareTo(new Float(n2.getMetrics().c1));
				case c2:
					return factor * new Float(n1.getMetrics().c2).compareTo(new Float(n2.getMetrics().c2));
				case mmdc:
					return factor * new Float(n1.getMetrics().mmdc).compareTo(new Float(n2.getMetrics().mmdc));
				case mcdc:
					return factor * new Float(n1.getMetrics().mcdc).compareTo(new Float(n2.getMetrics().mcdc));
				case c3:
					return factor * new Float(n1.getMetrics().c3).compareTo(new Float(n2.getMetrics().c3));
				case mbi:
					return factor * new Float(n1.getMetrics().mbi).compareTo(new Float(n2.getMetrics().mbi));
				case bi:
					return factor * new Float(n1.getMetrics().bi).compareTo(new Float(n2.getMetrics().bi));
				}
				
				// Every constant returns above; this return is required because the compiler does
				// not treat an enum switch as exhaustive.
				return 0;
			}
		};
	}
	
	public void select(Object o){
		// The true flag also reveals the element, expanding and scrolling the tree as needed.
		tv.setSelection(new StructuredSelection(o), true);
	}
	
	/**
	 * The memento is null when no saved state exists, and then the default widths stay. Any key
	 * that is missing keeps the default for that column.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site,memento);

		if (memento == null) {
			return;
		}
		
		for (int i = 0; i < this.initColumnSize.length; i++) {
			if(memento.getInteger("initCoverageViewColumnSize_" + i) != null) {
				this.initColumnSize[i] = memento.getInteger("initCoverageViewColumnSize_" + i);
			}
		}
	}
	
	/**
	 * Writes one key per actual tree column, numbered from 0, matching the keys init reads.
	 */
	public void saveState(IMemento memento) {
		int i = 0;
		
		for (TreeColumn tc : this.tv.getTree().getColumns()) {
			memento.putInteger("initCoverageViewColumnSize_" + (i++), tc.getWidth());
		}
		
		super.saveState(memento);
	}
}
