/*
 * A workbench view that shows the control-flow graph of one selected function above a read-only
 * source viewer of its code. Three triggers rebuild it: a selection in ProjectView, a GUI update
 * from the ASTManager, and a preference change whose key starts with "CFG". Each stores the
 * function in functionNode, refreshes the source viewer through the GraphManager, builds the graph
 * with ASTManager.buildCFG, hands it to the CFGPlotter, then lets the GraphManager update. Toolbar
 * actions write the pin, path-number and zoom settings into the shared configuration;
 * createPartControl registers the listeners that dispose removes.
 */
package sota.gui.views;

import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.graph.CFGPlotter;
import sota.gui.graph.GraphManager;

public class CFGView extends ViewPart implements GuiUpdateListener,
	ISelectionListener, IPropertyChangeListener {
    public static final String ID = "sota.cfgview";

    private CFGPlotter cfgPlotter; // graph plotter class

    private GraphManager gcm; // manager of the cfg and its source viewer
    private ASTFunctionNode functionNode = null; // currently showed function in
    // CFG

    private final boolean PIN_SOURCE = true; // is source view pinned
    private final boolean SHOW_NUMBERS = true; // show the number of paths

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
	// The actions go first because createActions also writes the initial pin and path-number
	// settings into the configuration, so they are in place before the first graph is built at the
	// end of this method.
	createActions();

	/*
	 * Create the sash where the source and the graph will be presented.
	 * Vertically split
	 */
	SashForm sash = new SashForm(parent, SWT.VERTICAL);

	// we need to create first the control manager
	gcm = new GraphManager();
	// The plotter is added to the sash first, so the graph fills the upper pane and the source
	// viewer the lower one; the weights {5, 1} give the graph five sixths of the height.
	cfgPlotter = new CFGPlotter(sash, gcm);

	SourceViewer sourceViewer = new SourceViewer(sash, new VerticalRuler(10),
		SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
	sourceViewer.getTextWidget().setWordWrap(false);
	// Give the manager our viewer
	gcm.setSourceViewer(sourceViewer);

	// Preference changes reach propertyChange, which reacts only to keys beginning with "CFG".
	PlatformUI.getPreferenceStore().addPropertyChangeListener(this);

	sash.setWeights(new int[] { 5, 1 });
	getViewSite().getPage().addSelectionListener(this);
	Application.getInstance().getASTManager().addGuiUpdateListener(this);
	// the view may open after a function was selected
	guiUpdate(Application.getInstance().getASTManager());

    }

    @Override
    public void dispose() {
        PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
        // Each registration made in createPartControl is undone here, so a closed view gets no
        // further selection, preference or update callbacks.
        getViewSite().getPage().removeSelectionListener(this);
        Application.getInstance().getASTManager().removeGuiUpdateListener(this);
        Application.getInstance().getASTManager().removeGuiUpdateListener(gcm);
        super.dispose();
    }

    @Override
    public void setFocus() {
    }

    /**
     * Only selections from ProjectView count. Any other first element, including null for an empty
     * selection, resets the viewer and plots an empty graph, but functionNode keeps the last
     * function, so the zoom actions still rebuild that function.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	if (part instanceof ProjectView && selection instanceof IStructuredSelection) {
	    Object o = ((IStructuredSelection) selection).getFirstElement();
	    if (o instanceof ASTFunctionNode) {
		functionNode = (ASTFunctionNode) o;
		gcm.refreshSourceViewer(null, functionNode); // update the source viewer
		DirectedGraph graph = Application.getInstance().getASTManager().buildCFG(functionNode, gcm);
		cfgPlotter.setContents(graph);
		gcm.guiUpdate(Application.getInstance().getASTManager());
	    } else {
		gcm.initSourceViewer();
		cfgPlotter.setContents(new DirectedGraph());
	    }
	}
    }

    public void guiUpdate(ASTManager ast) {
	// The comparison is by reference, so a notification while the same function is still selected
	// rebuilds nothing; this also holds for the notifications fired by the pin and path-number
	// toggles.
	if (ast.getConfiguration().getScopeNodeSelection()!=functionNode){
	    if (ast.getConfiguration().getScopeNodeSelection() instanceof ASTFunctionNode){
		functionNode = (ASTFunctionNode) ast.getConfiguration().getScopeNodeSelection();
		gcm.refreshSourceViewer(null, functionNode); // update the source viewer
		DirectedGraph graph = Application.getInstance().getASTManager().buildCFG(functionNode, gcm);
		cfgPlotter.setContents(graph);
		gcm.guiUpdate(Application.getInstance().getASTManager());
	    } else {
		// At projectStatus PARSED or above the viewer is reinitialised; below that it is cleared.
		if (ast.getConfiguration().projectStatus >= ProjectConfig.PARSED){
		    gcm.initSourceViewer();
		    cfgPlotter.setContents(new DirectedGraph());
		}
		else{
		    gcm.clearSourceViewer();
		    cfgPlotter.setContents(new DirectedGraph());
		}
	    }
	}
    }

    public void propertyChange(PropertyChangeEvent event) {
	// Unlike guiUpdate, there is no check against functionNode, so a matching preference change
	// always rebuilds the graph.
	if (event.getProperty().startsWith("CFG")) {
	    if (Application.getInstance().getConfiguration().getScopeNodeSelection() instanceof ASTFunctionNode){
		functionNode = (ASTFunctionNode) Application.getInstance().getConfiguration().getScopeNodeSelection();
		gcm.refreshSourceViewer(null, functionNode); // update the source viewer
		DirectedGraph graph = Application.getInstance().getASTManager().buildCFG(functionNode, gcm);
		cfgPlotter.setContents(graph);
		gcm.guiUpdate(Application.getInstance().getASTManager());
	    } else {
		gcm.initSourceViewer();
		cfgPlotter.setContents(new DirectedGraph());
	    }

	}
    }

    private void createActions() {

	Action pinSourceViewAction = new Action("Pin SourceView",
		IAction.AS_CHECK_BOX) {
	    // Each check-box action stores its new checked state in the configuration, then notifies
	    // every GUI update listener so the views can redraw with it.
	    public void run() {
		Application.getInstance().getConfiguration().setPinSourceView(isChecked());
                Application.getInstance().getASTManager().fireToGuiUpdateListeners();
	    }
	};

	Action showPathNumbersAction = new Action("Show Number of Paths",
		IAction.AS_CHECK_BOX) {
	    public void run() {
		Application.getInstance().getConfiguration().showPathNumbers(isChecked());
		Application.getInstance().getASTManager().fireToGuiUpdateListeners();
	    }
	};

	Action zoomInAction = new Action("Zoom In", Action.AS_PUSH_BUTTON) {
	    public void run() {
		// The graph is rebuilt only when a function has already been shown and the zoom manager
		// returns true; otherwise the click has no visible effect.
		if (functionNode != null
			&& Application.getInstance().getConfiguration().getZoomManager().zoomIn() == true) {
		    DirectedGraph graph = Application.getInstance().getASTManager().buildCFG(functionNode, gcm);
		    cfgPlotter.setContents(graph);
		    gcm.guiUpdate(Application.getInstance().getASTManager());
		}
	    }
	};

	Action zoomOutAction = new Action("Zoom Out", Action.AS_PUSH_BUTTON) {
	    public void run() {
		if (functionNode!=null && Application.getInstance().getConfiguration().getZoomManager().zoomOut() == true) {
		    DirectedGraph graph = Application.getInstance().getASTManager().buildCFG(functionNode, gcm);
		    cfgPlotter.setContents(graph);
		    gcm.guiUpdate(Application.getInstance().getASTManager());
		}
	    }
	};

	pinSourceViewAction.setImageDescriptor(Application.getInstance()
		.getImageRegistry().getDescriptor("pin"));
	pinSourceViewAction.setToolTipText("Pin SourceView");
	// The check box and the configuration are both set from the same constant, so the toolbar
	// state and the stored setting agree from the start.
	pinSourceViewAction.setChecked(PIN_SOURCE);
	Application.getInstance().getConfiguration().setPinSourceView(PIN_SOURCE);

	showPathNumbersAction.setImageDescriptor(Application.getInstance()
		.getImageRegistry().getDescriptor("shownumbers"));
	showPathNumbersAction.setToolTipText("Show Number of Paths");
	showPathNumbersAction.setChecked(SHOW_NUMBERS);
	Application.getInstance().getConfiguration().showPathNumbers(SHOW_NUMBERS);

	zoomInAction.setImageDescriptor(Application.getInstance()
		.getImageRegistry().getDescriptor("zoomin"));
	zoomInAction.setToolTipText("Zoom In");
	zoomOutAction.setImageDescriptor(Application.getInstance()
		.getImageRegistry().getDescriptor("zoomout"));
	zoomOutAction.setToolTipText("Zoom Out");

	// Toolbars
	IToolBarManager tmgr = this.getViewSite().getActionBars()
		.getToolBarManager();
	// The toolbar shows the actions in the order they are added here.
	tmgr.add(showPathNumbersAction);
	tmgr.add(pinSourceViewAction);
	tmgr.add(zoomInAction);
	tmgr.add(zoomOutAction);
    }
}
