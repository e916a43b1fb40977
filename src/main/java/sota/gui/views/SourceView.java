/*
 * Shows the source text of the first element of a ProjectView selection, with each line coloured
 * by whether its statement was hit. A selection is stored in currFileSelection and passed to
 * showSource. showSource calls buildFileDocument, which joins the file's AST node contents into
 * the shared fileDocument and refills the two coverage line lists. It then narrows the viewer to
 * the node's lines and calls applyLineCoverage. Project changes, GUI updates and preference keys
 * starting with "source" feed into the same path, and initializePartioner swaps in the
 * language-specific viewer configuration and partitioner. The callbacks use sourceViewer, so
 * createPartControl must run before them.
 */
package sota.gui.views;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.nodes.IStatementNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ColorManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.preferences.PreferenceConstants;
import sota.lang.LangClassProvider;

/**
 * A view showing a selected class/file contents.
 */
public class SourceView extends ViewPart 
    implements 
      ISelectionListener, 
      ProjectChangeListener, 
      GuiUpdateListener,
      IPropertyChangeListener {
  
  public static String ID = "sota.sourceview";

  /**
   * One document instance is reused for every file: buildFileDocument overwrites its text, the
   * partitioner stays connected to it, and showSource hands it to Application.
   */
  private Document fileDocument = new Document();
  private SourceViewer sourceViewer;
  /**
   * One-based line numbers, null until the first buildFileDocument call, which replaces both lists
   * with new ones each time.
   */
  private ArrayList<Integer> coveredLinesList;
  private ArrayList<Integer> notCoveredLinesList;
  private Display display;
  /** The source font, released with the view */
  private Font font;
  /**
   * First element of the last ProjectView selection; null makes showSource show an empty document,
   * and a value that is not an IScopeNode leaves the current text in place.
   */
  private Object currFileSelection = null;
  /**
   * Kept so the previous partitioner can be disconnected before a new one is connected.
   */
  private IDocumentPartitioner partitioner = null;
  
  
  
  public void createPartControl(Composite parent) {
    display = PlatformUI.getWorkbench().getDisplay();
    sourceViewer = new SourceViewer(parent, new VerticalRuler(10), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
    sourceViewer.getTextWidget().setWordWrap(false);
    // Created here and disposed in dispose, so the view owns it.
    font = new Font(display, new FontData("Courier New", 9, SWT.NORMAL));
    sourceViewer.getTextWidget().setFont(font);
    sourceViewer.setDocument(fileDocument);
    
    sourceViewer.getTextWidget().setIndent(PlatformUI.getPreferenceStore().getInt(PreferenceConstants.SOURCE_INDENT_SIZE));
    // register for preference changes, and as a selection listener since project view is a selection provider
    PlatformUI.getPreferenceStore().addPropertyChangeListener(this);
    getViewSite().getPage().addSelectionListener(this);
    Application.getInstance().getASTManager().addProjectChangeListener(this);
    Application.getInstance().getASTManager().addGuiUpdateListener(this);
  }
  
  /**
   * The viewer is unconfigured before configure because JFace only allows configure again after
   * unconfigure. The old partitioner is disconnected before the new one connects to the same
   * document. If reflection fails, the stack trace is printed and the viewer stays unconfigured.
   */
  public void initializePartioner() {
    ProjectConfig config = Application.getInstance().getConfiguration();
    sourceViewer.unconfigure();
    try {
      sourceViewer.configure(LangClassProvider.getSourceViewerConfiguration(config).newInstance());
      if (partitioner != null) {
        partitioner.disconnect();
      }
      // Built from a fresh scanner instance and its content types, then registered on fileDocument
      // under the language's partitioning name.
      partitioner = new FastPartitioner(
          LangClassProvider.getPartitionScanner(config).newInstance(),
          LangClassProvider.getPartitionScannerTypes(config));
      partitioner.connect(fileDocument);
      fileDocument.setDocumentPartitioner(
          LangClassProvider.getPartitioning(config), partitioner);
    } catch (InstantiationException | IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void dispose() {
    PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
    getViewSite().getPage().removeSelectionListener(this);
    Application.getInstance().getASTManager().removeProjectChangeListener(this);
    Application.getInstance().getASTManager().removeGuiUpdateListener(this);
    font.dispose();
    super.dispose();
  }

  public void setFocus() {
    sourceViewer.getTextWidget().getShell().setFocus();
  }
  
  /**
   * Callback: A selection has been made in another view, so react to the selection
   */
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // Selections from other parts are ignored, and only the first selected element is used.
    if (selection instanceof IStructuredSelection && part instanceof ProjectView) {
      currFileSelection = ((IStructuredSelection)selection).getFirstElement();
      showSource();
    }
  }
  
  /**
   * Display source code of the current selection
   */
  public void showSource() {
    if (currFileSelection == null) {
      // A new empty Document is shown, so fileDocument keeps its old text.
      sourceViewer.setDocument(new Document(""));
      sourceViewer.refresh();
      return;
    }
    // Redraw stays off while the region and line colours change, and is turned back on below.
    sourceViewer.getTextWidget().setRedraw(false);
    // Clears any narrowing left by a previously shown class or member before the new one is
    // applied.
    sourceViewer.resetVisibleRegion();
    if (currFileSelection instanceof IScopeNode) {
      IScopeNode sn = ((IScopeNode)currFileSelection);
      // The whole file is always rebuilt, even when only a class inside it is selected.
      buildFileDocument(sn.getFileNode());
      sourceViewer.setDocument(fileDocument);
      // mark selected area
      if (sn instanceof FileNode) { // if file restore to full text
        applyLineCoverage(sn.getFirstLineNr()-1, sn.getLastLineNr());
        sourceViewer.setSelectedRange(0, 0);
      } else {
        try {
          int startLineOffset = fileDocument.getLineOffset(sn.getFirstLineNr()-1);
          int length = fileDocument.getLineOffset(sn.getLastLineNr()) - startLineOffset;
          sourceViewer.setVisibleRegion(startLineOffset, length); 
          applyLineCoverage(sn.getFirstLineNr()-1, sn.getLastLineNr());
        } catch (BadLocationException e) {
          e.printStackTrace();
        }
      }
    }      
    sourceViewer.getTextWidget().setRedraw(true);
    sourceViewer.getTextWidget().redraw();
    Application.setFileDocument(fileDocument);
  }
  
  // colorize background of hit/miss lines
  private void applyLineCoverage(int startLine, int endLine) {
    // Lines are only coloured when the source status is not DIRTY and coverage display is on.
    // Otherwise every widget line is reset to white.
    if (Application.getInstance().getASTManager().getSourceStatus() != ProjectConfig.DIRTY
        && Application.getInstance().getConfiguration().showCoverage()) {
      for (Integer i : coveredLinesList) {
        if (i > startLine && i <= endLine) {
          sourceViewer.getTextWidget().setLineBackground(i-1 - startLine, 1, Application.getColorFromPreferenceStore("sourceViewLineHitColor"));
        }
      }
      for (Integer i : notCoveredLinesList) {
        if (i > startLine && i <= endLine) {
          sourceViewer.getTextWidget().setLineBackground(i-1 - startLine, 1, Application.getColorFromPreferenceStore("sourceViewLineMissColor"));
        }
      }
    } else {
      // Resets every widget line to white.
      sourceViewer.getTextWidget().setLineBackground(0, sourceViewer.getTextWidget().getLineCount(), Application.getColor(ColorManager.WHITE));
    }
    sourceViewer.getTextWidget().redraw();
  }

  
  /**
   * Callback: The project has been changed, so react
   */
  public void projectChanged(ASTManager ast) {
    // The selection is cleared first, so showSource() empties the viewer. A status of PARSED or more
    // only rebuilds the partitioner.
    currFileSelection = null;
    // No showSource call happens on this path, so the viewer keeps its text until the next
    // guiUpdate or selection.
    if (ast.getConfiguration().projectStatus >= ProjectConfig.PARSED) {
      initializePartioner();
    } else {
      showSource();
    }
  }
  
  /**
   * Callback: An gui element has been changed, so react
   */
  public void guiUpdate(ASTManager ast) {
    // Rebuilds the document, so the colours reflect the current hit counts.
    showSource();
  }
  
  /**
   * Callback: A property has changed, so react
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Every key with this prefix reapplies the indent and viewer configuration and redisplays; the
    // partitioner is not rebuilt.
    if (evt.getProperty().startsWith("source")) {
      sourceViewer.getTextWidget().setIndent(PlatformUI.getPreferenceStore().getInt(PreferenceConstants.SOURCE_INDENT_SIZE));
      sourceViewer.unconfigure();
      try {
        sourceViewer.configure(LangClassProvider.getSourceViewerConfiguration(Application.getInstance().getConfiguration()).newInstance());
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      showSource();
    }
  }
  
  /**
   * Builds the file document from the AST nodes of the given file.
   */
  public void buildFileDocument(FileNode fn) {
    // build the document starting at first line and continuing at nextnode until
    // end line of file has been reached
    FileNode fileNode = fn;
    // The loop follows getNextNode from the start node and stops at the end node, whose content is
    // appended after the loop with two newlines. A non-virtual statement records its own line by
    // hit count. A do node uses its iteration node's hits. An if node with a non-virtual else
    // records the else line by the false node's hits.
    ASTNode sn = fileNode.getStartNode(); 
    ASTNode en = fileNode.getEndNode();
    StringBuffer s = new StringBuffer();
    coveredLinesList = new ArrayList<Integer>();
    notCoveredLinesList = new ArrayList<Integer>();
    ASTNode n = sn;
    while (n != en) {
      s.append(n.getContent());
      // count number of hits
      if ((n instanceof IStatementNode) && !n.isVirtual()) {
        if (((IStatementNode)n).getNrHits() > 0) {
          coveredLinesList.add(n.getLineNr());
        } else {
          notCoveredLinesList.add(n.getLineNr());
        }            
      } else if (n instanceof ASTDoNode) {
        if (((ASTDoNode)n).getIterationNode().getNrHits() > 0) {
          coveredLinesList.add(n.getLineNr());
        } else {
          notCoveredLinesList.add(n.getLineNr());
        }
      }
      if (n instanceof ASTIfNode && !((ASTIfNode)n).getElseNode().isVirtual()) {
        if (((ASTIfNode)n).getFalseNode().getNrHits() > 0) {
          coveredLinesList.add(((ASTIfNode)n).getElseNode().getLineNr());
        } else {
          notCoveredLinesList.add(((ASTIfNode)n).getElseNode().getLineNr());
        }
      }
      n = n.getNextNode();
    }
    s.append(n.getContent() + "\n\n");
    fileDocument.set(s.toString());
    
  }
  
  /**
   * Returns the live list, which SourceDocumentCreator appends to directly.
   */
  public ArrayList<Integer> getCoveredLinesList() {
    return coveredLinesList;
  }

  public ArrayList<Integer> getNotCoveredLinesList() {
    return notCoveredLinesList;
  }

  public Document getFileDocument() {
    return fileDocument;
  }

}
