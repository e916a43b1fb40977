/*
 * Shows a modal, resizable dialog with coverage counters and metrics for the AST node behind one
 * graph node. createContents builds the standard dialog and then fills the title area from the
 * node's kind, ID, line, file and function. createDialogArea lays out three-column rows of labels,
 * whose content depends on which node types the AST node matches. For a condition node that has a
 * condition, it also adds a read-only condition line and a table with one row per truth vector.
 * Clicking a table column header sets or clears graphNode.firstMCDC and graphNode.secondMCDC and
 * then refreshes the table, whose label provider is given the same graph node.
 */
package sota.gui.graph;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTJumpNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.Condition;
import sota.ast.nodes.IConditionNode;
import sota.ast.nodes.IStatementNode;
import sota.ast.util.Metrics;
import sota.gui.provider.NodeDialogLabelProvider;

public class NodeInfoDialog extends TitleAreaDialog {

    /**
     * Supplies the AST node that every section reads; it is set once in the constructor and only
     * its firstMCDC and secondMCDC fields are written later, by the table's header listeners.
     */
    private GraphNode graphNode;

    public NodeInfoDialog(final Shell shell, final GraphNode graphNode) {
        super(shell);
        // The style must be set here because the shell is only created when the dialog opens.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.graphNode = graphNode;
    }

    @Override
    public Control createContents(final Composite parent) {
        final Control contents = super.createContents(parent);
        // The title and message are set only after super.createContents, because the title area
        // widgets do not exist before that.
        setTitleArea();

        return contents;
    }

    @Override
    public Control createDialogArea(final Composite parent) {
        final Composite contents = (Composite) super.createDialogArea(parent);

        final Composite area = new Composite(contents, SWT.NONE);
        // Every row added by createCoverageLabels is three cells (caption, value, extra or empty),
        // and spacers span all three, so equal columns keep captions and values aligned.
        area.setLayout(new GridLayout(3, true));

        createCoverageLabels(area);
        if ((graphNode.astNode instanceof IConditionNode) && (((IConditionNode) graphNode.astNode).getCondition() != null)) {
            // The table goes into the outer dialog composite below the label grid, not into the
            // three-column grid.
            createConditionTable(contents);
        }

        return contents;
    }

    protected void createCoverageLabels(final Composite contents) {
        GridData data = new GridData();
        // m is read only under type checks that guarantee an assignment ran first: a function node
        // sets it in the FEEC section, and a condition node sets it just before the C2 rows.
        Metrics m = null;

        // Spacer
        data = new GridData();
        data.horizontalSpan = 3;
        new Label(contents, SWT.NONE).setLayoutData(data);

        // Any statement node gets its hit count first; the branches below add per-kind rows, and a
        // spacer row closes the section.
        if (graphNode.astNode instanceof IStatementNode) {
            new Label(contents, SWT.NONE).setText("\t nrHits: ");
            new Label(contents, SWT.NONE).setText(" " + ((IStatementNode) graphNode.astNode).getNrHits());
            new Label(contents, SWT.NONE).setText("");

            if (graphNode.astNode instanceof ASTIfNode) {
                new Label(contents, SWT.NONE).setText("\t trueNode.nrHits: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTIfNode) graphNode.astNode).getTrueNode().getNrHits());
                new Label(contents, SWT.NONE).setText("");

                new Label(contents, SWT.NONE).setText("\t falseNode.nrHits: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTIfNode) graphNode.astNode).getFalseNode().getNrHits());
                new Label(contents, SWT.NONE).setText("");

            } else if (graphNode.astNode instanceof ASTIterationNode) {
                new Label(contents, SWT.NONE).setText("\t nrSkips: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTIterationNode) graphNode.astNode).getNrSkips());
                new Label(contents, SWT.NONE).setText("");

                new Label(contents, SWT.NONE).setText("\t nrSingleLoops: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTIterationNode) graphNode.astNode).getNrSingleLoops());
                new Label(contents, SWT.NONE).setText("");

                new Label(contents, SWT.NONE).setText("\t nrMultipleLoops: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTIterationNode) graphNode.astNode).getNrMultipleLoops());
                new Label(contents, SWT.NONE).setText("");

                new Label(contents, SWT.NONE).setText("\t nrLoops: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTIterationNode) graphNode.astNode).getNrLoops());
                new Label(contents, SWT.NONE).setText("");

            } else if (graphNode.astNode instanceof ASTSwitchNode) {
                // Each case adds one three-cell row: the case content or "default:", its select
                // count, then its hit count.
                for (final ASTCaseNode cn : ((ASTSwitchNode) graphNode.astNode).getListOfCases()) {
                    if (cn.isDefault()) {
                        new Label(contents, SWT.NONE).setText("\t default:");
                    } else {
                        new Label(contents, SWT.NONE).setText("\t " + cn.getContent().trim());
                    }

                    new Label(contents, SWT.NONE).setText(" " + cn.getNrSelects());
                    new Label(contents, SWT.NONE).setText(" nrHits: " + cn.getNrHits());
                }

            } else if (graphNode.astNode instanceof ASTTryNode) {
                new Label(contents, SWT.NONE).setText("\t w/o Exception: ");
                new Label(contents, SWT.NONE).setText(" " + ((ASTTryNode) graphNode.astNode).getNrHitsWithoutException());
                // An empty label fills the third cell so the next spacer starts a new row.
                new Label(contents, SWT.NONE);

                // Spacer
                data = new GridData();
                data.horizontalSpan = 3;
                new Label(contents, SWT.NONE).setLayoutData(data);

                // Each catch adds one row: "finally:" or the trimmed catch parameter, its hit
                // count, and an empty cell.
                for (final ASTCatchNode cn : ((ASTTryNode) graphNode.astNode).getListOfCatches()) {
                    if (cn.isFinally()) {
                        new Label(contents, SWT.NONE).setText("\t finally:");
                    } else {
                        new Label(contents, SWT.NONE).setText("\t " + cn.getParameter().trim() + ":");
                    }

                    new Label(contents, SWT.NONE).setText(" " + cn.getNrHits());
                    new Label(contents, SWT.NONE);
                }
            }

            // Spacer
            data = new GridData();
            data.horizontalSpan = 3;
            new Label(contents, SWT.NONE).setLayoutData(data);
        }

        if (graphNode.astNode instanceof ASTFunctionNode) {
            final ASTFunctionNode fn = (ASTFunctionNode) graphNode.astNode;
            m = fn.getMetrics();
            new Label(contents, SWT.NONE).setText("\t FEEC:   ");
            // The FEEC row shows the stored percentage and a fraction. The fraction adds one to
            // the denominator, and adds one to the numerator only if the function was hit.
            // Example: 2 reached exits, 3 function exits and a hit count above zero give "(3/4)".
            new Label(contents, SWT.NONE).setText(" " + m.feec + "%");
            new Label(contents, SWT.NONE).setText("\t (" + (m.nrReachedExits + ((fn.getNrHits() > 0) ? 1 : 0)) + "/" +
                    (m.nrFunctionExits + 1) + ")");

            new Label(contents, SWT.NONE).setText("\t C0:     ");
            new Label(contents, SWT.NONE).setText(" " + m.c0 + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrCoveredStatements + "/" + m.nrStatements + ")");

            new Label(contents, SWT.NONE).setText("\t C1:     ");
            new Label(contents, SWT.NONE).setText(" " + m.c1 + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrCoveredBranches + "/" + m.nrBranches + ")");
        }

        // These rows appear for condition nodes with a non-trivial condition, or for function
        // nodes whose metrics count at least one atom.
        if (((graphNode.astNode instanceof IConditionNode) && ((IConditionNode) graphNode.astNode).hasNonTrivialCondition()) ||
                ((graphNode.astNode instanceof ASTFunctionNode) && (((ASTFunctionNode) graphNode.astNode).getMetrics().nrAtoms > 0))) {

            if (graphNode.astNode instanceof IConditionNode) {
                // For a condition node, its own metrics replace any function metrics loaded above.
                m = ((IConditionNode) graphNode.astNode).getMetrics();
            }

            new Label(contents, SWT.NONE).setText("\t C2:     ");
            new Label(contents, SWT.NONE).setText(" " + m.c2 + "%");
            // The C2 and MMDC denominators are twice the atom and condition counts, so 3 atoms
            // show as "/6".
            new Label(contents, SWT.NONE).setText("\t (" + m.nrAtomEvaluations + "/" + (m.nrAtoms * 2) + ")");

            new Label(contents, SWT.NONE).setText("\t MMDC:   ");
            new Label(contents, SWT.NONE).setText(" " + m.mmdc + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrConditionEvaluations + "/" + (m.nrConditions * 2) + ")");

            new Label(contents, SWT.NONE).setText("\t MCDC:   ");
            new Label(contents, SWT.NONE).setText(" " + m.mcdc + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrMcdcPairs + "/" + m.nrAtoms + ")");

            new Label(contents, SWT.NONE).setText("\t C3:     ");
            new Label(contents, SWT.NONE).setText(" " + m.c3 + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrAtomCombinationEvaluations + "/" + m.nrAtomCombinations + ")");

        }

        if (graphNode.astNode instanceof ASTIterationNode) {
            // An iteration node uses its enclosing function's metrics, looked up by this node's
            // ID. The percentage is an integer division on a long, so 3 of 8 paths shows "37%".
            m = graphNode.astNode.getFunctionNode().getMetrics();

            new Label(contents, SWT.NONE).setText("\t MBI:     ");
            new Label(contents, SWT.NONE).setText(" " +
                    (100L * m.getNrCoveredModBIPaths(graphNode.astNode.getID())) / m.getNrModBIPaths(graphNode.astNode.getID()) + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.getNrCoveredModBIPaths(graphNode.astNode.getID()) + "/" +
                    m.getNrModBIPaths(graphNode.astNode.getID()) + ")");

        } else if (graphNode.astNode instanceof ASTFunctionNode) {

            new Label(contents, SWT.NONE).setText("\t MBI:    ");
            // The function total comes first, then the share stored under the function's own ID,
            // and then the remainder, shown as "Iterations".
            new Label(contents, SWT.NONE).setText(" " + m.mbi + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrCoveredModBIPaths + "/" + m.nrModBIPaths + ")");

            new Label(contents, SWT.NONE).setText("\t    - Function:");
            // This uses double arithmetic, so the value prints with a fraction; 3 of 8 shows
            // "37.5%".
            new Label(contents, SWT.NONE).setText(" " +
                    (100 * (double) m.getNrCoveredModBIPaths(graphNode.astNode.getID())) /
                            (double) m.getNrModBIPaths(graphNode.astNode.getID()) + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.getNrCoveredModBIPaths(graphNode.astNode.getID()) + "/" +
                    m.getNrModBIPaths(graphNode.astNode.getID()) + ")");

            new Label(contents, SWT.NONE).setText("\t    - Iterations:");
            // When the function's own paths equal the total, no paths are left for iterations, so
            // "---" is shown instead of dividing by zero.
            if (m.nrModBIPaths == m.getNrModBIPaths(graphNode.astNode.getID())) {
                new Label(contents, SWT.NONE).setText(" ---");
            } else {
                new Label(contents, SWT.NONE)
                        .setText(" " +
                                (100 * (double) (m.nrCoveredModBIPaths - m.getNrCoveredModBIPaths(graphNode.astNode.getID()))) /
                                        (double) (m.nrModBIPaths - m.getNrModBIPaths(graphNode.astNode.getID())) + "%");
            }
            // The iteration fraction is the total minus the function's own part; 7/10 overall and
            // 3/6 for the function give "(4/4)".
            new Label(contents, SWT.NONE).setText("\t (" +
                    (m.nrCoveredModBIPaths - m.getNrCoveredModBIPaths(graphNode.astNode.getID())) + "/" +
                    (m.nrModBIPaths - m.getNrModBIPaths(graphNode.astNode.getID())) +
                    ")");

            new Label(contents, SWT.NONE).setText("\t BI:     ");
            new Label(contents, SWT.NONE).setText(" " + m.bi + "%");
            new Label(contents, SWT.NONE).setText("\t (" + m.nrCoveredBIPaths + "/" + m.nrBIPaths + ")");
        }

        // A trailing empty cell is added after all rows.
        new Label(contents, SWT.NONE);
    }

    protected void createConditionTable(final Composite contents) {
        final Condition cond = ((IConditionNode) graphNode.astNode).getCondition();
        final IConditionNode n = (IConditionNode) graphNode.astNode;
        // Empty labels before the condition text and before the table act as padding rows in the
        // outer composite.
        new Label(contents, SWT.NONE);

        final Text condContent = new Text(contents, SWT.NONE);
        // Tabs and newlines are stripped so a condition written over several lines fits on one
        // line.
        condContent.setText("   Condition : " + trimString(cond.getConditionContent()));
        condContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        condContent.setEditable(false);

        new Label(contents, SWT.NONE);

        final TableViewer tv = new TableViewer(contents);
        tv.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

        final int nrAtoms = cond.countNrAtoms();
        // Index 0 holds the truth-vector column, and atom i's column sits at index i + 1. The
        // "evaluates to" column is not stored, so nrAtoms + 1 slots are enough.
        final TableColumn[] columns = new TableColumn[nrAtoms + 1];

        TableColumn column;
        column = new TableColumn(tv.getTable(), SWT.NONE);
        column.setText("TruthVector");
        column.setWidth(80);
        // Clicking either fixed column clears the highlighted pair and refreshes the rows.
        column.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent event) {
                graphNode.firstMCDC = "";
                graphNode.secondMCDC = "";
                tv.refresh();
            }
        });

        columns[0] = column;
        column = new TableColumn(tv.getTable(), SWT.NONE);
        column.setText("evaluates to");
        column.setWidth(80);
        column.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent event) {
                graphNode.firstMCDC = "";
                graphNode.secondMCDC = "";
                tv.refresh();
            }
        });

        tv.getTable().setHeaderVisible(true);

        for (int i = 0; i < nrAtoms; i++) {
            final String content = trimString(cond.getAtomCondition(i).getContent());
            column = new TableColumn(tv.getTable(), SWT.NONE);
            columns[i + 1] = column;

            column.setText(content);
            // Headers longer than 6 characters get 6 pixels per character, so a 10-character atom
            // is 60 pixels wide; shorter ones get 40.
            if (content.length() > 6) {
                column.setWidth(content.length() * 6);
            } else {
                column.setWidth(40);
            }
            column.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent event) {
                    graphNode.firstMCDC = "";
                    graphNode.secondMCDC = "";

                    // Highlight the first MCDC pair found for the selected atom
                    for (int i = 0; i < nrAtoms; i++) {
                        if (columns[i + 1] == event.widget) {
                            for (final String s1 : n.getTruthVectors()) {
                                for (final String s2 : n.getTruthVectors()) {
                                    if (cond.areMcdcPairs(s1, s2, i)) {
                                        graphNode.firstMCDC = s1;
                                        graphNode.secondMCDC = s2;
                                        tv.refresh();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // This is reached only when no pair matched, so the cleared fields remove any
                    // earlier highlight.
                    tv.refresh();
                }

            });
        }

        tv.setContentProvider(new IStructuredContentProvider() {

            @Override
            public Object[] getElements(final Object input) {
                // The rows are the node's truth vectors; any other input yields an empty table.
                if (input instanceof IConditionNode) {
                    return ((IConditionNode) input).getTruthVectors().toArray();
                }
                return new Object[0];
            }

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            }

        });

        // The label provider gets the same graphNode whose MCDC fields the header listeners change
        // before each refresh.
        tv.setLabelProvider(new NodeDialogLabelProvider(graphNode));
        // The input is set last, after both providers are in place.
        tv.setInput(graphNode.astNode);
    }

    protected void setTitleArea() {
        setTitle("Node Information");
        String s = "Statement-Node";
        // The first matching check picks the label, and any node matching none of them is shown as
        // "Statement-Node".
        if (graphNode.astNode instanceof ASTIfNode) {
            s = "If-Node";
        } else if (graphNode.astNode instanceof ASTIterationNode) {
            s = "Iteration-Node";
        } else if (graphNode.astNode instanceof ASTDoNode) {
            s = "Do-Node";
        } else if (graphNode.astNode instanceof ASTSwitchNode) {
            s = "Switch-Node";
        } else if (graphNode.astNode instanceof ASTCaseNode) {
            s = "Case-Node";
        } else if (graphNode.astNode instanceof ASTTryNode) {
            s = "Try-Node";
        } else if (graphNode.astNode instanceof ASTCatchNode) {
            s = "Catch-Node";
        } else if (graphNode.astNode instanceof ASTFunctionNode) {
            s = "Function-Node";
        } else if (graphNode.astNode instanceof ASTJumpNode) {
            s = "Jump-Node";
        }
        // The message spans two lines: the kind and ID first, then the line number, file name and
        // function name of the enclosing function.
        setMessage(s + " (" + graphNode.astNode.getID() + ") " + "\nLine " + graphNode.astNode.getLineNr() + " in " +
                graphNode.astNode.getFunctionNode().getFileNode().getName() + ", Function: " +
                graphNode.astNode.getFunctionNode().getName());
    }

    private String trimString(final String s) {
        // Only tabs and newlines are removed; spaces and carriage returns stay, so "a &&\n\tb"
        // becomes "a &&b".
        return s.replaceAll("[\t\n]", "");
    }

}
