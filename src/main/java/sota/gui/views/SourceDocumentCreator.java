package sota.gui.views;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IStatementNode;

/**
 * Class for building a document in a separate runnable - required for
 * active progress monitor.
 */
class SourceDocumentCreator implements IRunnableWithProgress {

  /**
   * Owner of the covered and not covered line lists and of the document being filled.
   */
  private final SourceView sourceView;
  private FileNode fileNode;
    
  public SourceDocumentCreator(SourceView sourceView, FileNode n) {
    this.sourceView = sourceView;
    fileNode = n;
  }
  
  /**
   * Runs under a progress monitor, away from the UI thread. A total of -1 is
   * IProgressMonitor.UNKNOWN, so progress is shown as indeterminate.
   */
  public void run(IProgressMonitor monitor)
      throws InvocationTargetException, InterruptedException {
    // build the document starting at first line and continuing at nextnode until
    // end line of file has been reached
    ASTNode sn = fileNode.getStartNode(); 
    ASTNode en = fileNode.getEndNode();
    // These are the view's own list instances and are appended to, not replaced. They stay null
    // until buildFileDocument has run once.
    ArrayList<Integer> coveredLines = sourceView.getCoveredLinesList();
    ArrayList<Integer> notCoveredLines = sourceView.getNotCoveredLinesList();
    try {
      monitor.beginTask("Creating SourceView", -1);
      final StringBuffer s = new StringBuffer();
      ASTNode n = sn;
      // The end node is appended after the loop, so it is included. If start and end are the same
      // node, the loop body never runs.
      while (n != en) {
        s.append(n.getContent());
        // count number of hits
        if ((n instanceof IStatementNode) && !n.isVirtual()) {
          if (((IStatementNode)n).getNrHits() > 0) {
            coveredLines.add(n.getLineNr());
          } else {
            notCoveredLines.add(n.getLineNr());
          }
        } else if (n instanceof ASTDoNode) {
          if (((ASTDoNode)n).getIterationNode().getNrHits() > 0) {
            coveredLines.add(n.getLineNr());
          } else {
            notCoveredLines.add(n.getLineNr());
          }
        }
        // An explicit else gets its own line entry, counted by the hits of the false branch.
        if (n instanceof ASTIfNode && !((ASTIfNode)n).getElseNode().isVirtual()) {
          if (((ASTIfNode)n).getFalseNode().getNrHits() > 0) {
            coveredLines.add(((ASTIfNode)n).getElseNode().getLineNr());
          } else {
            notCoveredLines.add(((ASTIfNode)n).getElseNode().getLineNr());
          }
        }

        n = n.getNextNode();
        // Cancelling throws after the current node. The lists then keep the entries added so far
        // and the document stays unchanged.
        if (monitor.isCanceled()) 
          throw new OperationCanceledException();
        monitor.worked(1);
      }
      s.append(n.getContent() + "\n\n");
      // show this document in the text viewer
      // this has to be put in a runnable since it's called from a different thread (the progress monitor)
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          sourceView.getFileDocument().set(s.toString());
        }
      });
      
    } finally {
      // Runs on cancel and on error too.
      monitor.done();
    }    
  }
}
