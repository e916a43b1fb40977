/*
 * Shows the project's test logs and unreadable test files in a tree, and turns the user's tree
 * selection into the set of test cases applied to the AST. createPartControl registers the view
 * with the workbench page and the application's ASTManager, and installs label and content
 * providers that read the ASTManager that projectChanged sets as input. A row selection or Mark
 * All resets hits, applies the chosen test cases, stores the selections in the shared
 * ProjectConfig, recomputes coverage and notifies GUI listeners; Unmark All stores empty
 * selections instead. guiUpdate then enables deletion and refreshes the tree, and the lock toggle
 * hides or shows the test cases under each log.
 */
package sota.gui.views;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.ITestContainer;
import sota.ast.util.ProjectConfig;
import sota.ast.util.TestCase;
import sota.ast.util.TestLog;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.dialogs.TestLogDialog;

public class TestView extends ViewPart 
implements GuiUpdateListener, ISelectionListener, ProjectChangeListener {

	public final static String ID = "sota.testview";
	
	/**
	 * Holds TestLog, TestCase and String rows, the strings being bad test file paths; its input is
	 * the ASTManager.
	 */
	private TreeViewer lv;
	private Action markAllAction;
	private Action unmarkAllAction;
	private Action lockAction;
	private Action deleteAction;
	/**
	 * While true the content provider reports no children, so logs appear as flat rows; it starts
	 * true to match the lock action's checked state.
	 */
	private boolean locked = true;
	
	@SuppressWarnings("unchecked")
	public void createPartControl(Composite parent) {
		// The actions only read lv when they run, so creating them before the viewer is assigned
		// is fine.
		createActions();
		lv = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		// Publishing the viewer as the site's selection provider is what lets its selection
		// changes reach selectionChanged through the page listener added next.
		getSite().setSelectionProvider(lv);
		this.getViewSite().getPage().addSelectionListener(this);	
		// dispose removes this listener and the project listener again.
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
		Application.getInstance().getASTManager().addProjectChangeListener(this);
		lv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection ss = (IStructuredSelection) event.getSelection();
				// Only ITestContainer rows open the log dialog; double-clicking a bad file string
				// does nothing.
				if (ss.getFirstElement() instanceof ITestContainer){
					(new TestLogDialog(TestView.this.getViewSite().getShell(), 
							(ITestContainer) ss.getFirstElement())).open();
				}
			}
		});
		lv.setLabelProvider(new ILabelProvider(){
			// TestCase rows and logs without bad cases get testlog; a log with bad cases gets
			// testlog2 only if it also has good cases; everything else, including bad file strings
			// and logs holding only bad cases, gets badlog.
			public Image getImage(Object element) {
				if (element instanceof TestCase){
					return Application.getInstance().getImageRegistry().get("testlog");
				}
				if (element instanceof TestLog){
					if (((TestLog)element).getListOfBadTestCases().size() == 0){
						return Application.getInstance().getImageRegistry().get("testlog");
					}
					else{
						if (((TestLog)element).getListOfTestCases().size() > 0){
							return Application.getInstance().getImageRegistry().get("testlog2");
						}
					}
				}				
				return Application.getInstance().getImageRegistry().get("badlog");
			}
			public String getText(Object o) {
				if (o instanceof TestCase){
					String s = ((TestCase)o).getNumber() + "";
					// With no slash, lastIndexOf gives -1 and substring(0) keeps the whole text,
					// e.g. number 7 shows as "7   (scheme name)".
					s = s.substring(s.lastIndexOf('/') + 1);
					return s + "   (" + ((TestCase)o).getISchemeName() + ")";
				}
				if (o instanceof TestLog){
					String s = ((TestLog)o).getName();
					s = s.substring(s.lastIndexOf('/') + 1);
					return s;		
				}
				if (o instanceof String){
					String s = (String)o;
					// The text after the last backslash is shown, e.g. "C:\logs\a.log" becomes
					// "a.log", followed by its recorded project or "(invalid log)" when none is
					// recorded.
					s = s.substring(s.lastIndexOf("\\") + 1);
					if (Application.getInstance().getConfiguration().getMapOfBadTestFileProjects().containsKey(o)){
						return s + "   (Project: " + Application.getInstance().getConfiguration().getMapOfBadTestFileProjects().get(o) + ")";
					}
					else{
						return s + "   (invalid log)";
					}
				}
				return null;
			}
			public void addListener(ILabelProviderListener listener) {}
			public void dispose() {}
			public boolean isLabelProperty(Object element, String property) { return false; }
			public void removeListener(ILabelProviderListener listener) {}
		});
		lv.setContentProvider(new ITreeContentProvider(){
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			// Roots are the test logs in TreeSet order followed by the bad test file paths; any
			// input other than an ASTManager yields null.
			public Object[] getElements(Object o) {
				if (o instanceof ASTManager){
					TreeSet<TestLog> l = ((ASTManager)o).getConfiguration().getListOfTestLogs();
					ArrayList<String> lbad = ((ASTManager)o).getConfiguration().getListOfBadTestFiles();
					ArrayList<Object> all = new ArrayList<Object>();
					all.addAll(l);
					all.addAll(lbad);
					return all.toArray();
				}
				return null;
			}
			public Object[] getChildren(Object parentElement) {
				// While locked a log has no visible children, so selecting it is the only way to
				// pick test cases, and it selects all of its good ones.
				if (!locked){
					if (parentElement instanceof TestLog){
						ArrayList<Object> al = new ArrayList<Object>();
						al.addAll(((TestLog)parentElement).getListOfTestCases());
						al.addAll(((TestLog)parentElement).getListOfBadTestCases());
						return al.toArray();
					}
				}
				return null;
			}
			public Object getParent(Object element) {
				return null;
			}
			// True only for a log with good test cases, so a log holding only bad cases shows no
			// expander even though getChildren would return them.
			public boolean hasChildren(Object element) {
				if (!locked){
					if (element instanceof TestLog){
						if (((TestLog)element).getListOfTestCases().size() > 0){
							return true;
						}
					}
					return false;
				}
				return false;
			}
		});	
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The page reports selections from every part; only this view's own selections are acted
		// on.
		if (part == this){
			Application.getInstance().getASTManager().resetHits();
			TreeSet<TestCase> tcl = new TreeSet<TestCase>();
			TreeSet<TestLog> tll = new TreeSet<TestLog>();
			ArrayList<String> lbad = new ArrayList<String>();
			// A selected log adds all its good test cases; the TreeSet keeps a case picked both
			// directly and through its log only once.
			for (Object o : ((IStructuredSelection)lv.getSelection()).toArray()){
				if (o instanceof TestCase){
					tcl.add((TestCase)o);	
				}	
				else{
					if (o instanceof TestLog){
						tll.add((TestLog)o);
						for (TestCase tc : ((TestLog)o).getListOfTestCases()){
							tcl.add(tc);
						}
					}
					else{
						if (o instanceof String){
							lbad.add((String)o);
						}
					}
				}					
			}
			for (TestCase tc : tcl){
				Application.getInstance().getASTManager().applyTestCase(tc);
			}
			// Stored in the shared configuration, where guiUpdate and deleteAction read them.
			Application.getInstance().getConfiguration().listOfSelectedTestLogs = tll;
			Application.getInstance().getConfiguration().listOfSelectedTestCases = tcl;
			Application.getInstance().getConfiguration().listOfSelectedBadTestFiles = lbad;
			// Coverage is computed after every test case is applied, and listeners, this view's
			// guiUpdate included, are notified last.
			Application.getInstance().getASTManager().computeCoverage();
			Application.getInstance().getASTManager().fireToGuiUpdateListeners();		
		}
	}
	
	private void createActions(){
		lockAction = new Action("Lock Testlogs", Action.AS_CHECK_BOX){
			public void run(){
				// Locking collapses the tree because its children disappear; refresh makes the
				// content provider be asked again.
				locked = isChecked();
				if (isChecked()){
					lv.collapseAll();
				}
				lv.refresh();
			}
		};
		markAllAction = new Action("Mark All"){
			public void run(){
				// While the source status is DIRTY, the selection is cleared instead of marking
				// everything.
				if (Application.getInstance().getASTManager().getSourceStatus() == ProjectConfig.DIRTY){
					lv.setSelection(null, true);
				}
				else{
					Application.getInstance().getASTManager().resetHits();
					// The same steps as selectionChanged follow, run directly on the rows selected
					// here.
					lv.getTree().selectAll();
					TreeSet<TestCase> tcl = new TreeSet<TestCase>();
					TreeSet<TestLog> tll = new TreeSet<TestLog>();
					ArrayList<String> lbad = new ArrayList<String>();
					for (Object o : ((IStructuredSelection)lv.getSelection()).toArray()){
						if (o instanceof TestCase){
							tcl.add((TestCase)o);	
						}	
						else{
							if (o instanceof TestLog){
								tll.add((TestLog)o);
								for (TestCase tc : ((TestLog)o).getListOfTestCases()){
									tcl.add(tc);
								}
							}
							else{
								if (o instanceof String){
									lbad.add((String)o);
								}
							}
						}					
					}
					for (TestCase tc : tcl){
						Application.getInstance().getASTManager().applyTestCase(tc);
					}
					Application.getInstance().getConfiguration().listOfSelectedTestLogs = tll;
					Application.getInstance().getConfiguration().listOfSelectedTestCases = tcl;
					Application.getInstance().getConfiguration().listOfSelectedBadTestFiles = lbad;
					Application.getInstance().getASTManager().computeCoverage();
					Application.getInstance().getASTManager().fireToGuiUpdateListeners();
				}
			}
		};
		unmarkAllAction = new Action("Unmark All"){
			public void run(){
				// Rows are deselected in both branches; only the non-DIRTY branch also clears hits
				// and the stored selections.
				lv.getTree().deselectAll();
				if (Application.getInstance().getASTManager().getSourceStatus() == ProjectConfig.DIRTY){
					lv.setSelection(null, true);				
				}
				else{
					Application.getInstance().getASTManager().resetHits();
					// Nothing is selected any more, so delete has nothing to act on.
					Application.getInstance().getConfiguration().listOfSelectedTestLogs = new TreeSet<TestLog>();
					Application.getInstance().getConfiguration().listOfSelectedTestCases = new TreeSet<TestCase>();
					Application.getInstance().getConfiguration().listOfSelectedBadTestFiles = new ArrayList<String>();
					Application.getInstance().getASTManager().computeCoverage();
					Application.getInstance().getASTManager().fireToGuiUpdateListeners();				
				}
			}
		};
		deleteAction = new Action("Delete TestLogs"){
			public void run(){
				// Button 0 is Ok and Cancel at index 1 is the default; only a result of 0 deletes
				// anything.
				int result = (new MessageDialog(TestView.this.getViewSite().getShell(), "Confirm Delete", null,
						"Are you sure you want to delete the selected TestLogs?", MessageDialog.QUESTION,
						new String[] { "Ok", "Cancel" }, 1)).open();
				if (result == 0){
					ProjectConfig config = Application.getInstance().getConfiguration();
					ArrayList<String> lbad = config.listOfSelectedBadTestFiles;
					TreeSet<TestLog> l = config.listOfSelectedTestLogs;
					for (TestLog t : l){
						// A log leaves the configuration only if its file was actually deleted; a
						// failed delete keeps it listed.
						if ((new File(t.getFileName())).delete()){
							config.removeTestLog(t);
						}
					}
					for (String s : lbad){
						if ((new File(s)).delete()){
							config.removeBadTestFile(s);
						}
					}
					deleteAction.setEnabled(false);
					// Emptying the selections keeps guiUpdate from re-enabling delete.
					config.listOfSelectedBadTestFiles = new ArrayList<String>();
					config.listOfSelectedTestLogs = new TreeSet<TestLog>();
					Application.getInstance().getASTManager().fireToGuiUpdateListeners();					
				}
			}
		};
		// Stays disabled until guiUpdate finds a stored log or bad file selection.
		deleteAction.setEnabled(false);
		lockAction.setChecked(locked);
		lockAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("lock"));
		deleteAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("delete"));
		markAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("expandall"));
		unmarkAllAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("collapseall"));	
		IToolBarManager tmgr = getViewSite().getActionBars().getToolBarManager();
		tmgr.add(deleteAction);
		tmgr.add(markAllAction);
		tmgr.add(unmarkAllAction);		
		tmgr.add(lockAction);
	}
	
	public void guiUpdate(ASTManager ast) {
		// Enabled when either selected bad files or selected logs is non-null and non-empty;
		// selected test cases alone never enable deletion.
		deleteAction.setEnabled(((ast.getConfiguration().listOfSelectedBadTestFiles != null 
				&& ast.getConfiguration().listOfSelectedBadTestFiles.size() > 0) || 
			   (ast.getConfiguration().listOfSelectedTestLogs != null 
				&& ast.getConfiguration().listOfSelectedTestLogs.size() > 0)));		
		lv.refresh();
	}

	@Override
	public void dispose() {
		// Undoes the three registrations made in createPartControl before the part is disposed.
		this.getViewSite().getPage().removeSelectionListener(this);
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		Application.getInstance().getASTManager().removeProjectChangeListener(this);
		super.dispose();
	}

	public void setFocus() {
		lv.getControl().setFocus();
	}

	public void projectChanged(ASTManager ast) {
		// Setting the manager as input makes getElements rebuild the roots from its configuration.
		lv.setInput(Application.getInstance().getASTManager());		
	}	
}
