package sota.gui.views;

import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.provider.IProjectTreeView;
import sota.gui.provider.ProjectContentProvider;
import sota.gui.provider.ProjectViewLabelProvider;

/*==========================================================
 * class ProjectView
 *==========================================================*/
  /**
  * A view showing a selected scope node.
  * 
  * <p>The <code>ProjectView</code> uses a <code>ProjectViewLabelProvider</code>
  * for toString presentation-logic, and a <code>ProjectContentProvider</code>
  * for providing the project contents, i.e. the AST nodes.</p>
  * 
  * <p>The scope node shown is selected from the <code>ASTManager</code>, which
  * maintains a hierarchy of <code>IScopeNode</code>s. For this reason, the view
  * is registered as a <code>ProjectChangeListener</code> so we get a notification
  * when the node hierarchy is modified.</p>
  * 
*/
public class ProjectView 
	extends ViewPart
	implements 
		GuiUpdateListener, 
		ProjectChangeListener,
		ISelectionListener,
		IProjectTreeView {
	
  /**
   * Identifier under which the workbench refers to this view.
   */
  public static final String ID = "sota.projectview";

//...configuration..............................................

  private Action expandAllAction;
  private Action collapseAllAction;
  private Action sortAction;
  private Action showHierarchicalAction;
  private Action showFlatAction;
  
  // a tree viewer for the content
	private TreeViewer tv;

  // display modes for project file scope nodes (configured via checkboxes in the view menu)
	private boolean showFlat = false;               
  private boolean showPackages = false;
  private boolean showFiles = true;     
  private boolean showClasses = true;   
  private boolean showInnerClasses = true;   
  // sort order (ascending or descending, configured via toogle in the view's toolbar)
  private boolean reverseSort = false;
	
//...GUI creation...............................................

	public void createPartControl(Composite parent) {
  	// create actions (menus, buttons in toolbars)	
	  createActions();

		// create tree viewer
		tv = new TreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    
    // set providers
    tv.setContentProvider(new ProjectContentProvider(this));
    // Both providers get this view so they can query the display flags and the comparator on each
    // refresh.
    tv.setLabelProvider(new ProjectViewLabelProvider(this));
    	
    //...init registrations and data........................................
    tv.setInput(Application.getInstance().getASTManager());
    // The input is the ASTManager itself. Registering lets the manager reset the input on project
    // changes, refresh on GUI updates and call select() on this view.
    Application.getInstance().getASTManager().addProjectChangeListener(this);
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
    Application.getInstance().getASTManager().addProjectTreeView(this);
    // Publishes the tree selection to the page. The page then sends it back here with part ==
    // this, and to other listeners such as SourceView.
    getSite().setSelectionProvider(tv);
    getViewSite().getPage().addSelectionListener(this);

    // With SWT.MULTI several items can be selected, but only the first element of the double-click
    // selection is passed on.
    tv.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        // pass the double-clicked element on to the AST manager
        Application.getInstance().getASTManager().select(
           ((IStructuredSelection)event.getSelection()).getFirstElement());
      }
    });

  }
			
  // callback for project change notification
  public void projectChanged(ASTManager ast) {
  	// Setting the input again, even with the same manager, makes the content provider start over
  	// from the manager instead of reusing the current children.
  	tv.setInput(ast);
  }
  
  // callback for GUI update notification
  public void guiUpdate(ASTManager ast) { 
    // Keeps the current input and only fetches children and labels again.
    tv.refresh(); 
  }

  @Override
  public void dispose() {
    Application.getInstance().getASTManager().removeProjectChangeListener(this);
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
    Application.getInstance().getASTManager().removeProjectTreeView(this);
    getViewSite().getPage().removeSelectionListener(this);
    super.dispose();
  }

  public void setFocus() {
  	tv.getControl().setFocus();
  }
	
  /**
   * Callback: A selection has been made in this or another view.
   * Own selections are stored in the configuration, selections in a
   * scheme view refresh the tree.
   */
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // Only the first element of a multi-selection is stored as the scope node selection.
    if (part == this) {
      if (selection instanceof IStructuredSelection) {
        Application.getInstance().getConfiguration().setScopeNodeSelection(
          ((IStructuredSelection)selection).getFirstElement()); 
      }
    } else {
      // A scheme view selection only refreshes the tree. The selected element itself is not
      // applied here.
      if (part instanceof ISchemeView && 
          selection instanceof IStructuredSelection) {
        tv.refresh();
      }  
    }    
  }
	
	/**
	 * Creates actions for the view menu and view toolbar.
   */
  private void createActions() {

    // create actions
    // action for expanding the tree completely
    expandAllAction = new Action("Expand All") {
      public void run() {
        // Redraw is off while every node expands, so the tree repaints once. It must be switched
        // back on, or the tree stays frozen.
        tv.getTree().setRedraw(false);
        tv.expandAll();
        tv.getTree().setRedraw(true);
      }
    };
    // action for collapsing the tree completely
    collapseAllAction = new Action("Collapse All") {
      public void run() {
        tv.getTree().setRedraw(false);
        tv.collapseAll();
        tv.getTree().setRedraw(true);
      }
    };
    // action for switching sort order for tree elements
    sortAction = new Action("Sort") {
      public void run() {
        // Resetting the input makes the children load again in the flipped order. The comparator
        // reads reverseSort on every compare, so comparators already handed out follow the toggle
        // too.
        reverseSort = !reverseSort;
        tv.setInput(Application.getInstance().getASTManager());
      }
    };
    // action for showing or hiding package names in file names
    Action showPackageAction = new Action("Show PackageNames", Action.AS_CHECK_BOX) {
      // The checkbox and the flag start from the same value (set below) and both flip on each run,
      // so they stay in step.
      public void run() {
        tv.getTree().setRedraw(false);
        showPackages = !showPackages;
  			tv.refresh(); 
        tv.getTree().setRedraw(true);
      }
    };
    // action for showing or hiding file names
    Action showFilesAction = new Action("Show Files", Action.AS_CHECK_BOX) {
      public void run() {
        tv.getTree().setRedraw(false);
        showFiles = !showFiles;
  			tv.refresh(); 
        tv.getTree().setRedraw(true);
      }
    };
    // action for showing or hiding class names
    Action showClassesAction = new Action("Show Classes", Action.AS_CHECK_BOX) {
      public void run() {
        tv.getTree().setRedraw(false);
        showClasses = !showClasses;
  			tv.refresh(); 
        tv.getTree().setRedraw(true);
      }
    };
    // action for showing or hiding inner class names
    Action showInnerClassesAction = new Action("Show Inner Classes", Action.AS_CHECK_BOX) {
      public void run() {
        tv.getTree().setRedraw(false);
        showInnerClasses = !showInnerClasses;
  			tv.refresh(); 
        tv.getTree().setRedraw(true);
      }
    };
    // action for presenting the tree flat
    showFlatAction = new Action("Flat Presentation", Action.AS_RADIO_BUTTON) {
      // Both radio actions go through showFlat(), which sets both check states explicitly.
      public void run() {
        showFlat(true);
      }
    };
    // action for presenting the tree hierarchically
    showHierarchicalAction = new Action("Hierarchical Presentation", Action.AS_RADIO_BUTTON) {
      public void run() {
        showFlat(false);
      }
    };

    // set item checked initially
    showFlatAction.setChecked(showFlat);
    showHierarchicalAction.setChecked(!showFlat);
    showPackageAction.setChecked(showPackages);
    showFilesAction.setChecked(showFiles);
    showClassesAction.setChecked(showClasses);
    showInnerClassesAction.setChecked(showInnerClasses);
     
    // set an image for this item
    sortAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("sort"));
    expandAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("expandall"));
    collapseAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("collapseall"));
    showPackageAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("package"));
    showFilesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("jfile"));
    showClassesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("class"));
    showInnerClassesAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("innerclass"));
    showFlatAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("flat"));
    showHierarchicalAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("hierarchical"));
    
    // get references to tool bar and menu
    IToolBarManager tmgr = getViewSite().getActionBars().getToolBarManager();
    IMenuManager mm = getViewSite().getActionBars().getMenuManager();

    // add menu items
    mm.add(showHierarchicalAction);
    mm.add(showFlatAction);
    mm.add(new Separator()); 
    mm.add(showPackageAction);
    mm.add(showFilesAction);
    mm.add(showClassesAction);
    mm.add(showInnerClassesAction);
    
    
    // add toolbar items
    tmgr.add(sortAction);
    tmgr.add(expandAllAction);
    tmgr.add(collapseAllAction);
  }
	
  // helper method: switches between flat and hierarchical presentation
  private void showFlat(boolean flat) {
    // Redraw is off while the flag changes and the tree refreshes, so the switch paints once.
    tv.getTree().setRedraw(false);
    showFlat = flat;
    showFlatAction.setChecked(flat);
    showHierarchicalAction.setChecked(!flat);
    tv.refresh();
    tv.getTree().setRedraw(true);
  }

  /***************************************************************
	 * IProjectTreeView-Implementation
   ***************************************************************/

	public boolean showProjectLine() {
    // This view never shows a project line.
    return false;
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
  
  public boolean showFlat() {
    return showFlat;
  }
  
  // return a sorter object to ensure alphabetical order
  public Comparator getComparator() {
    // Only a pair of IScopeNodes is ordered. Any other pair compares as equal. The keys use the
    // same package and file options as the display, so the order follows what is shown.
    return new Comparator() {
      public int compare(Object firstObject, Object secondObject) {
        if (firstObject instanceof IScopeNode && secondObject instanceof IScopeNode){
          IScopeNode first = (IScopeNode) firstObject;
          IScopeNode second = (IScopeNode) secondObject;
          // Multiplying by -1 reverses the order: a result of -3 for "a" before "d" becomes 3.
          int factor = 1;
          if (reverseSort) {
            factor = -1;
          }
          return factor * first.getFullyQualifiedName(showPackageNames(), showFiles()).compareTo(
                                  second.getFullyQualifiedName(showPackageNames(), showFiles()));
        }
        return 0;
      }
    };
  }  
	
  public void select(Object element) {
    // Passing true reveals the element by scrolling it into view. The programmatic selection also
    // reaches the page's selection listeners.
    tv.setSelection(new StructuredSelection(element), true);
  }
  
}
