/*
 * Shows, in a read-only text box, a merged report of the selected test cases, limited to the node
 * IDs of the selected scope node. The toolbar Refresh action builds a LogViewCreator, which reads
 * the scope selection and the selected test cases and logs from the application configuration as
 * soon as it is constructed. The creator sums them into one TestCase, and running it under a
 * progress dialog writes the report into the shared content buffer. The action then copies that
 * buffer into the text widget. The project and selection callbacks do nothing, so the view only
 * changes on Refresh.
 */
package sota.gui.views;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.ast.util.TestCase;
import sota.ast.util.TestLog;
import sota.gui.ProjectChangeListener;

public class LogView extends ViewPart implements ProjectChangeListener, ISelectionListener {
	public static final String ID = "sota.logview";

	/**
	 * Filled by LogViewCreator.run on the dialog's worker thread and read on the UI thread once
	 * the dialog returns.
	 */
	private final StringBuffer content = new StringBuffer("");

	private Text text;

	private Action refreshAction;

	public LogView() {
		// Nothing to do
	}

	@Override
	public void createPartControl(final Composite parent) {

		this.createActions();
		this.text = new Text(parent, SWT.V_SCROLL | SWT.BORDER);
		this.text.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.text.setEditable(false);

		// Both registrations are undone in dispose.
		Application.getInstance().getASTManager().addProjectChangeListener(this);
		this.getViewSite().getPage().addSelectionListener(this);
	}

	@Override
	public void projectChanged(final ASTManager ast) {
		// Nothing to do
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeProjectChangeListener(this);
		this.getViewSite().getPage().removeSelectionListener(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		this.text.setFocus();
	}

	@Override
	public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// Nothing to do
	}

	// Sums up the selected test cases and writes their data for the
	// selected scope node into the view's content
	class LogViewCreator implements IRunnableWithProgress {

		/**
		 * Stays null unless the selection is an IScopeNode, or a non-empty structured selection
		 * whose first element is one; run then writes nothing.
		 */
		private IScopeNode scopeNode;
		/**
		 * Null when no test cases are selected; otherwise it holds the sum of all selected cases.
		 */
		private TestCase log;

		public LogViewCreator() {
			Object scopeNodeSelection = Application.getInstance().getConfiguration().getScopeNodeSelection();

			// This is the configuration's own set, so the cases added from the selected logs below
			// remain in the configuration's selection. The TreeSet drops duplicates by its
			// ordering.
			TreeSet<TestCase> testCaseSet = Application.getInstance().getConfiguration().listOfSelectedTestCases;
			TreeSet<TestLog> testLogSet = Application.getInstance().getConfiguration().listOfSelectedTestLogs;
			this.log = null;

			if ((scopeNodeSelection instanceof IScopeNode) || (scopeNodeSelection instanceof IStructuredSelection)) {
				if (scopeNodeSelection instanceof IScopeNode) {
					this.scopeNode = (IScopeNode) scopeNodeSelection;
				} else {
					if (((IStructuredSelection) scopeNodeSelection).size() > 0) {
						if (((IStructuredSelection) scopeNodeSelection).getFirstElement() instanceof IScopeNode) {
							this.scopeNode = (IScopeNode) ((IStructuredSelection) scopeNodeSelection)
									.getFirstElement();
						}

					}
				}
			}

			// make sure testCaseSet contains all test-cases from
			// all selected test-logs
			for (TestLog tl : testLogSet) {
				testCaseSet.addAll(tl.getListOfTestCases());
			}

			if ((scopeNodeSelection != null) && (testCaseSet != null) && (testCaseSet.size() != 0)) {
				TestCase first = testCaseSet.first();
				// The seed copies only the identifying fields of the first case in set order. The
				// loop below then folds in every case, including the first.
				this.log = new TestCase(first.getNumber(), first.getFileName(), first.getProjectName(),
						first.getName(), first.getDescription(), first.getISchemeName());

				for (TestCase tc : testCaseSet) {
					this.log.sumUp(tc);
				}
			}

		}

		@Override
		public void run(final IProgressMonitor monitor) {
			try {

				// If any check fails, content is left untouched, so the refresh shows the previous
				// report again.
				if ((Application.getInstance().getConfiguration().projectStatus > ProjectConfig.INSTRUMENTED) && (this.scopeNode != null)
						&& (this.log != null)) {
					// One unit of work per recorded path.
					monitor.beginTask("Reading TestLogs", this.log.getListOfPaths().size());
					// Write to the view
					LogView.this.content.setLength(0);
					int x = 0;
					String s = "Name: " + this.log.getName() + "\t\t" + "Project: " + this.log.getProjectName()
							+ "\t\t" + "IScheme: " + this.log.getISchemeName() + "\n" + "Description: "
							+ this.log.getDescription() + "\n";

					for (ArrayList<Integer> l : this.log.getListOfPaths()) {

						monitor.worked(1);

						// index 0 holds the level, the node IDs follow from index 1
						if ((l.size() > 1) && (l.get(1) > this.scopeNode.getStartNode().getID())
								&& (l.get(1) < this.scopeNode.getEndNode().getID())) {
							// x numbers only the listed paths. The function name comes from the
							// node with the path's first ID.
							s = s
									+ "\nPath: "
									+ (x++)
									+ "          "
									+ Application.getInstance()
											.getASTManager().getNodeByID(l.get(1)).getFunctionNode()
											.getName() + ", Level: " + l.get(0) + "\n";
							// Lists every node ID of the path, space-separated, without the level.
							for (int i = 1; i < l.size(); i++) {
								s = s + l.get(i) + " ";
							}
						}
					}
					s = s + "\n\nHitMap:\n";
					// The same exclusive start/end filter is applied to every map below.
					for (Integer i : this.log.getHitMap().keySet()) {
						if ((i > this.scopeNode.getStartNode().getID())
								&& (i < this.scopeNode.getEndNode().getID())) {
							s = s + i + " (" + this.log.getHitMap().get(i) + ")" + ", ";
						}
					}

					s = s + "\n\n TruthVectorMap:\n";
					for (Integer i : this.log.getTvMap().keySet()) {

						if ((i > this.scopeNode.getStartNode().getID())
								&& (i < this.scopeNode.getEndNode().getID())) {
							s = s + i + " (";
							s = s + this.log.getTvMap().get(i) + ")" + ", ";
						}
					}

					s = s + "\n\nModBIPaths:\n";
					for (Integer i : this.log.getMapOfCoveredModBIPaths().keySet()) {

						// For a function scope, the entry keyed by the function node's own ID is
						// shown as well as the keys strictly inside the bounds.
						if (((this.scopeNode instanceof ASTFunctionNode)
								&& (((ASTFunctionNode) this.scopeNode).getID() == (i)))
								|| ((i > this.scopeNode.getStartNode().getID()) && (i < this.scopeNode
										.getEndNode().getID()))) {
							s = s
									+ i
									+ " ([" + TestCase.getPathString(this.log.getMapOfCoveredModBIPaths().get(i))
									+ "])" + ", ";
						}
					}

					s = s + "\n\nBIPaths:\n";
					for (Integer i : this.log.getMapOfCoveredBIPaths().keySet()) {

						// Same rule as the ModBI paths above.
						if (((this.scopeNode instanceof ASTFunctionNode)
								&& (((ASTFunctionNode) this.scopeNode).getID() == (i)))
								|| ((i > this.scopeNode.getStartNode().getID()) && (i < this.scopeNode
										.getEndNode().getID()))) {
							s = s
									+ i
									+ " ([" + TestCase.getPathString(this.log.getMapOfCoveredBIPaths().get(i))
									+ "])" + ", ";
						}
					}

					s = s + "\n\nSelectionMap:\n";
					for (Integer i : this.log.getSelectionMap().keySet()) {
						if ((i > this.scopeNode.getStartNode().getID())
								&& (i < this.scopeNode.getEndNode().getID())) {
							s = s + i + " (" + this.log.getSelection(i) + "), ";
						}
					}

					s = s + "\n\nSkipMap:\n";
					for (Integer i : this.log.getIterationSkipsMap().keySet()) {
						if ((i > this.scopeNode.getStartNode().getID())
								&& (i < this.scopeNode.getEndNode().getID())) {
							s = s + i + " (" + this.log.getIterationSkipsMap().get(i) + "), ";
						}
					}

					s = s + "\n\nLoopMap:\n";
					for (Integer i : this.log.getIterationSingleLoopsMap().keySet()) {
						if ((i > this.scopeNode.getStartNode().getID())
								&& (i < this.scopeNode.getEndNode().getID())) {
							s = s + i + " (" + this.log.getIterationSingleLoopsMap().get(i) + "), ";
						}
					}

					s = s + "\n\nDoubleLoopMap:\n";
					for (Integer i : this.log.getIterationDoubleLoopsMap().keySet()) {
						if ((i > this.scopeNode.getStartNode().getID())
								&& (i < this.scopeNode.getEndNode().getID())) {
							s = s + i + " (" + this.log.getIterationDoubleLoopsMap().get(i) + "), ";
						}
					}

					// Appended in one step, so the buffer is empty while the report is being
					// built.
					LogView.this.content.append(s);

				}
			} finally {
				// In finally, so the progress dialog closes even if a node lookup throws.
				monitor.done();
			}
		}
	}

	private void createActions() {

		this.refreshAction = new Action("Refresh") {
			@Override
			public void run() {

				LogViewCreator logViewCreator;

				// Nothing happens before instrumentation: no creator, no dialog, and the text
				// stays as it is.
				if (Application.getInstance().getConfiguration().projectStatus > ProjectConfig.INSTRUMENTED) {
					try {
						// Start Progress-Dialog before reading test case data
						logViewCreator = LogView.this.new LogViewCreator();

						ProgressMonitorDialog dialog = new ProgressMonitorDialog(LogView.this.getViewSite()
								.getWorkbenchWindow().getShell());

						// run it forked and cancelable
						dialog.run(true, true, logViewCreator);

					} catch (InvocationTargetException e) {
						// Errors are only printed; the text is still set from whatever the buffer
						// holds.
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Runs on the UI thread after the worker is done.
					LogView.this.text.setText(LogView.this.content.toString());
				}
			}
		};
		this.refreshAction.setImageDescriptor(Application.getInstance().getImageRegistry()
				.getDescriptor("restore"));
		final IToolBarManager tmgr = this.getViewSite().getActionBars().getToolBarManager();
		tmgr.add(this.refreshAction);
	}
}
