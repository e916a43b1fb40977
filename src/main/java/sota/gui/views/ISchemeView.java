/*
 * Lists the instrumentation schemes held in the ASTManager's configuration as a flat, single-level
 * tree and publishes its selection to the workbench. Selecting a scheme enables the delete action
 * unless the scheme is a GlobalInstrumentationScheme. Double-clicking a scheme opens an edit
 * dialog. Deleting asks for confirmation, removes the scheme from the configuration's set, saves
 * the project and reloads the viewer. Project changes reset the input, GUI updates refresh it, and
 * dispose removes both listeners.
 */
package sota.gui.views;

import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.util.ASTManager;
import sota.ast.util.GlobalInstrumentationScheme;
import sota.ast.util.IScheme;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.dialogs.EditISchemeDialog;
import sota.gui.provider.InstrumentationLabelProvider;

/**
 * The ISCs view for the ICS selection.
 */
public class ISchemeView extends ViewPart implements ProjectChangeListener, GuiUpdateListener
{
	/**
	 * The view ID.
	 */
	public static final String ID="sota.ischemeview";
	
	/**
	 * The tree viewer associated with the view;
	 */
	private TreeViewer tv;
	
	/**
	 * The current selection in the view;
	 */
	private IStructuredSelection selection=null;
	
	/**
	 * The ISC solely selected in the ISC view;
	 */
	private IScheme ischeme=null;
	
	/**
	 * The action that deletes the ISC;
	 */
	private Action deleteAction=null;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {		
		// deleteAction must exist before the selection listener below can fire, since that
		// listener enables and disables it.
		createActions();
		
		tv=new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		tv.setContentProvider(new ITreeContentProvider(){

			// Elements are the configuration's scheme set turned into an array; any non-ASTManager
			// input yields no elements.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof ASTManager)
					return ((ASTManager)inputElement).getConfiguration().getListOfISchemes().toArray();
				return null;
			};
			
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, 
					Object newInput) {
			}

			// With no children and no parents, every scheme is a root row, giving a flat list.
			public Object[] getChildren(Object parentElement) {
				return null;
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}
		});
		
		tv.setLabelProvider(new InstrumentationLabelProvider());
		tv.setInput(Application.getInstance().getASTManager());
		
		//listen for project changes:
		Application.getInstance().getASTManager().addProjectChangeListener(this);
		// Both listeners are removed again in dispose.
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
		//make sure to deselect any current ICS:
		Application.getInstance().getASTManager().getConfiguration().setCurrentInstrumentationScheme("");
		
		
		// Publishing the viewer as the site's selection provider lets other workbench parts
		// observe which scheme is selected.
		super.getSite().setSelectionProvider(tv);		
		tv.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// ischeme is always the first selected element even under SWT.MULTI, so delete
				// acts on that one scheme. An empty selection leaves ischeme null and disables
				// delete.
				selection=(IStructuredSelection)tv.getSelection();
				ischeme=(IScheme)selection.getFirstElement();

				if (selection!=null && selection.getFirstElement() instanceof IScheme 
						&& !(ischeme instanceof GlobalInstrumentationScheme)){
					deleteAction.setEnabled(true);
				}
				else{
					deleteAction.setEnabled(false);
				}
			}
		});
		tv.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection ss=(IStructuredSelection)event.getSelection();
				if (ss.getFirstElement() instanceof IScheme){
					// The dialog edits the double-clicked scheme.
					EditISchemeDialog dialog = new EditISchemeDialog(getViewSite().getShell(),
							(IScheme)ss.getFirstElement());
					dialog.open();
				}
			}
		});
	}
	
	/**
	 * Creates the actions. 
	 */
	private void createActions() {//delete action
		// Cancel is the default button (index 1); open returns the index of the pressed button, so
		// only Ok (0) deletes.
		deleteAction=new Action("Delete IScheme"){
			public void run(){

				MessageDialog dialog = new MessageDialog(getViewSite().getShell(),
						"Confirm Delete", null, "Are you sure you want to delete IScheme " + ischeme.getName() + "?", MessageDialog.QUESTION,
						new String[] {"Ok", "Cancel"}, 1);
				int result = dialog.open();

				if(result==0){
					TreeSet<IScheme> l = Application.getInstance().getConfiguration().getListOfISchemes();
					//remove ischeme information from the model; the very object, as a rename leaves it out of the set's order:
					l.removeIf(s -> s == ischeme);
					// After removal the view's own selection state is cleared and delete is
					// disabled until something is selected again.
					ischeme=null;
					selection=null;
					deleteAction.setEnabled(false);
					// The configuration's current scheme is cleared, since it may have been the
					// deleted one.
					Application.getInstance().getConfiguration().currInstrumentationScheme=null;
					Application.getInstance().getConfiguration().setListOfISchemes(l);
					// The removal is saved before the viewer is reloaded from the manager.
					Application.getInstance().getASTManager().saveProject();
					
					//update ischemes view:
					tv.setInput(Application.getInstance().getASTManager());
				}
			}
		};
		// Delete starts disabled and is enabled only by the selection listener.
		deleteAction.setImageDescriptor(Application.getInstance().getImageRegistry().getDescriptor("delete"));
        deleteAction.setEnabled(false);
        
        IToolBarManager tmgr =getViewSite().getActionBars().getToolBarManager();
        tmgr.add(deleteAction);
	}
	/*
	 * (non-Javadoc)
	 * @see sota.gui.ProjectChangeListener#projectChanged(sota.ast.util.ASTManager)
	 */
	public void projectChanged(ASTManager ast) {
		// A new input replaces the listed schemes with those of the new project's configuration.
		tv.setInput(ast);
	}

	/*
	 * (non-Javadoc)
	 * @see sota.gui.GuiUpdateListener#guiUpdate(sota.ast.util.ASTManager)
	 */
	public void guiUpdate(ASTManager ast) {
		// refresh rereads the scheme set for the existing input.
		tv.refresh();
	}
	
	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeProjectChangeListener(this);
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
		super.dispose();
	}

	public void setFocus() {
		// Focus goes to the tree control.
		tv.getControl().setFocus();
	}
	
	public ISelection getSelection(){
		// Returns the viewer's current selection rather than the cached selection field.
		return tv.getSelection();
	}
}
