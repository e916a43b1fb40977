/*
 * Keeps three lookup maps that tie AST nodes, draw2d nodes and draw2d edges to their GraphNode and
 * GraphEdge wrappers, drives a read-only source viewer that shows the function around a selected
 * node, and colors the graph by coverage whenever the AST manager signals an update. putGraph
 * fills the AST map by walking outgoing edges, and updateNodeAndEdgeReferences then derives the
 * other two maps from it; reset empties all three. setSourceViewer must run before the source
 * viewer methods, because it creates the document they all write to.
 */
package sota.gui.graph;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

import sota.Logger;
import sota.app.Application;
import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTCompoundNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTJumpNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.IConditionNode;
import sota.ast.nodes.IStatementNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.gui.GuiUpdateListener;
import sota.lang.LangClassProvider;

public class GraphManager implements GuiUpdateListener {
	/**
	 * Master map, filled only by putGraph; the node and edge maps are built from its values.
	 */
	private HashMap<ASTNode, GraphNode> ast2graphNode = new HashMap<ASTNode, GraphNode>();
	/**
	 * Filled only by updateNodeAndEdgeReferences, so it stays empty until that runs after
	 * putGraph.
	 */
	private HashMap<Node, GraphNode> node2graphNode = new HashMap<Node, GraphNode>();
	private HashMap<Edge, GraphEdge> edge2graphEdge = new HashMap<Edge, GraphEdge>();

	private SourceViewer sourceViewer;
	private IDocumentPartitioner partitioner;
	private Document fileDocument;
	/**
	 * -1 after initSourceViewer; otherwise the top index last set while centering a selected line.
	 */
	private int topLineNr = -1;
	/**
	 * True after init and on the first selection in a new function; together with currentFunction
	 * it decides whether a pinned view keeps its scroll position.
	 */
	private boolean firstNodeSelection = true; 

    /**
     * Function whose body was last shown, compared by identity to detect a switch to another
     * function.
     */
    private ASTFunctionNode currentFunction = null; 
	
	/**
	 * Registers itself so that guiUpdate runs on every AST manager update.
	 */
	public GraphManager() {
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
	}
	
	public void clearSourceViewer() {
		fileDocument.set("");
		sourceViewer.refresh();
	}
	
	/**
	 * Copies the application's source text, limits the view to the function of n, scrolls to the
	 * node's line and highlights it; with a null n only the text is copied. Redraw stays off from
	 * the text copy until the end, so all changes paint at once.
	 */
	public void refreshSourceViewer(GraphNode gn, ASTNode n) {
		Document sourceDocument = Application.getFileDocument();
		
		if (sourceDocument == null) {
			return; // no source document available
		}
		
		// Read before the text is replaced, so a pinned view can return to where it was.
		int oldTopIndex = sourceViewer.getTopIndex();
		sourceViewer.getTextWidget().setRedraw(false);
		fileDocument.set(sourceDocument.get());
		
		if(n != null) {
			int lineNr = n.getLineNr();
			
			// catch nested iteration-nodes; a real statement keeps the line found so far
			
	        findLine: if (gn != null && (gn.buttonString.equals("true") || gn.buttonString.equals("iter-body"))) {
	        	ASTNode temp = n;
	            do {
	                if (!temp.isVirtual() && !(temp instanceof ASTCompoundNode)) {
	                	break findLine;
	                }
	                temp = temp.getNextNode();
	              	  lineNr = temp.getLineNr();
	            } while (!(temp instanceof ASTCompoundNode) || ((ASTCompoundNode) temp).isStartNode());
	            lineNr = n.getLineNr()+1;
	        }
	        
	        try {
				// Line numbers are 1-based and document line indices 0-based, hence the -1.
				int startLineOffset = fileDocument.getLineOffset(n.getFunctionNode().getLineNr()-1);
				// The offset of index endLine is the start of the line after the end node. For
				// lines 10..14 the region runs from index 9 to index 14, five full lines. An end
				// node on the document's last line runs to the end of the document.
				int endLine = n.getFunctionNode().getEndNode().getLineNr();
				int length = (endLine < fileDocument.getNumberOfLines() ? fileDocument.getLineOffset(endLine)
						: fileDocument.getLength()) - startLineOffset;
				sourceViewer.setVisibleRegion(startLineOffset, length);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
	        
			// With pinning on, the scroll position is kept only for the third and later selections
			// in one function: the first selection sets currentFunction, and the second clears
			// firstNodeSelection.
			if (Application.getInstance().getConfiguration().getPinSourceView() && currentFunction == n.getFunctionNode() && !firstNodeSelection) {
			    sourceViewer.setTopIndex(oldTopIndex);
			} else {
			    // center vertically such that the displayed lines at the top are half of all displayed lines
			    int center = (sourceViewer.getBottomIndex() - sourceViewer.getTopIndex()) / 2 + 1;
			    this.topLineNr = lineNr - center;
			    sourceViewer.setTopIndex(this.topLineNr);
	
			    if (currentFunction != n.getFunctionNode()) {
					currentFunction = n.getFunctionNode();
					firstNodeSelection = true;
				} else {
					firstNodeSelection = false;
				}
			}
			
			//color current line
			sourceViewer.getTextWidget().setLineBackground(lineNr-n.getFunctionNode().getLineNr(),
					1,	Application.getColorFromPreferenceStore("CFGViewCurrLineColor"));
		}
        
		sourceViewer.getTextWidget().setRedraw(true);
	}

	/**
	 * Resets view state and rebuilds the viewer configuration and document partitioner for the
	 * project's language. The old partitioner is disconnected before a new one is connected, so
	 * only one stays attached to the document; a failed newInstance is logged and printed.
	 */
	public void initSourceViewer(){
	    ProjectConfig config = Application.getInstance().getConfiguration();
		fileDocument.set("");
		topLineNr = -1;
		firstNodeSelection = true;
		try {
	        sourceViewer.unconfigure();
			sourceViewer.configure(LangClassProvider.getSourceViewerConfiguration(config).newInstance());
			if(partitioner != null){
				partitioner.disconnect();
			}
			partitioner = new FastPartitioner(LangClassProvider.getPartitionScanner(config).newInstance(),LangClassProvider.getPartitionScannerTypes(config));
			fileDocument.setDocumentPartitioner(LangClassProvider.getPartitioning(config),partitioner);
			partitioner.connect(fileDocument);
		} catch (InstantiationException e) {
			Logger.logln(e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Logger.logln(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Every edge is first reset to zero traversals; applyCoverageColor then sets counts only on
	 * edges leaving covered nodes, so the edges of uncovered nodes keep zero. Without coverage,
	 * nodes get the default color and nodes with non-trivial conditions or atoms have their
	 * condition coverage labels hidden.
	 */
	@Override
	public void guiUpdate(ASTManager ast) {
		// Coverage is shown only with at least one test log, coverage turned on and
		// parsedSourceStatus CLEAN.
		if (ast.getConfiguration().getListOfTestLogs().size() > 0 && ast.showCoverage() && ast.getConfiguration().parsedSourceStatus == ProjectConfig.CLEAN) {								
			for (GraphEdge e : edge2graphEdge.values())
				e.showWithTraversals(0);
			for (GraphNode n : ast2graphNode.values()) {
				n.setToolTip();
				applyCoverageColor(n);
			}
		} else {
			for (GraphNode n : node2graphNode.values()) {
				n.setToolTip();
				n.applyColor(Application.getColorFromPreferenceStore("CFGViewNodeDEFColor"));
			    ASTNode astNode = n.astNode;
				if ((astNode instanceof IConditionNode && ((IConditionNode) astNode).hasNonTrivialCondition()) ||
					(n.astNode instanceof ASTFunctionNode && ((ASTFunctionNode) n.astNode).getMetrics().nrAtoms > 0)) {
					n.labelC2.setVisible(false);
					n.labelMMDC.setVisible(false);
					n.labelMCDC.setVisible(false);
					n.labelC3.setVisible(false);
				}
			}
			for (GraphEdge e : edge2graphEdge.values())
				e.showDefault();
		}
	}
	
	/**
	 * Returns null for nodes not yet mapped by updateNodeAndEdgeReferences.
	 */
	public GraphNode node2GraphNode(Node n) {
		return node2graphNode.get(n);
	}
	
	public GraphEdge edge2GraphEdge(Edge e) {
		return edge2graphEdge.get(e);
	}
	
	/**
	 * Returns null when n was never added by putGraph.
	 */
	public GraphNode astNode2graphNode(ASTNode n) {
		return (!ast2graphNode.containsKey(n)) ? null : ast2graphNode.get(n);
	}
	
    /**
     * Depth-first walk from gn; an AST node already in the map stops the recursion, so loop back
     * edges end the walk and each node is added once.
     */
    public void putGraph(GraphNode gn) {
    	if (ast2graphNode.keySet().contains(gn.astNode))
        	return;
        ast2graphNode.put(gn.astNode, gn);
        for (GraphEdge ge : gn.outgoingEdges) 
            putGraph(ge.targetNode);
    }
    
    /**
     * Only adds entries; stale ones leave only through reset.
     */
    public void updateNodeAndEdgeReferences() {
        for (GraphNode gn : ast2graphNode.values()) {
        	node2graphNode.put(gn.node, gn);
        	for (GraphEdge ge : gn.outgoingEdges)
        		edge2graphEdge.put(ge.edge, ge);	
        }
    }

    public void reset() {
        ast2graphNode.clear();
        node2graphNode.clear();
        edge2graphEdge.clear();
    }
    
	/**
	 * Gives the viewer a fresh, non-editable document that all later text operations replace
	 * wholesale.
	 */
	public void setSourceViewer(SourceViewer sourceViewer) {
		this.sourceViewer = sourceViewer;
		this.fileDocument = new Document();
		this.sourceViewer.setEditable(false);
		this.sourceViewer.getTextWidget().setIndent(10);
		this.sourceViewer.setDocument(this.fileDocument);
	}

    /**
     * Checks run in order and the first matching type decides the label; any other node, including
     * a jump of none of the four kinds, yields null.
     */
    public static String astNodeToString(GraphNode gn) {
    	if (gn.astNode instanceof ASTFunctionNode) 
    		return ((ASTFunctionNode) gn.astNode).getName();
        if (gn.astNode instanceof ASTSwitchNode)
            return "switch";
        if (gn.astNode instanceof ASTDoNode) 
        	return "do";
        if (gn.astNode instanceof ASTIterationNode) 
        	return "iteration";
        if (gn.astNode instanceof ASTCaseNode) 
            return  ((ASTCaseNode) gn.astNode).isDefault() ? "default" : "case";
        if (gn.astNode instanceof ASTIfNode)
            return "if"; 
        if (gn.astNode instanceof ASTTryNode)
        	return "try";
        if (gn.astNode instanceof ASTCatchNode)
        	return ((ASTCatchNode) gn.astNode).isFinally() ? "finally" : "catch";
        if (gn.astNode instanceof ASTJumpNode) {
			if (((ASTJumpNode) gn.astNode).isReturn())
				return "return";
			if (((ASTJumpNode) gn.astNode).isBreak())
				return "break";
			if (((ASTJumpNode) gn.astNode).isContinue())
				return "continue";
			if (((ASTJumpNode) gn.astNode).isThrow())
				return "throw";    		
    	}
        return null;
    }
    
    /**
     * A node without a button never counts as covered; a do node counts as covered when its
     * iteration node was hit.
     */
    public static boolean isCovered(GraphNode gn) {
        if (gn.button == null) return false;
        if (gn.astNode instanceof IStatementNode) 
        	if (((IStatementNode) gn.astNode).getNrHits() > 0) 
        		return true;
        	else
        		return false;   
        if (gn.astNode instanceof ASTDoNode) 
        	if (((ASTDoNode) gn.astNode).getIterationNode().getNrHits() > 0)
        		return true;
        	else
        		return false;
        return false;
    }
    
	/**
	 * Returns 0 for nodes without a button or of other types; for a do node the count comes from
	 * its loop node.
	 */
	public static int getNrHits(GraphNode gn) {
		if (gn.button == null)
			return 0;
        if (gn.astNode instanceof IStatementNode) 
           	return ((IStatementNode) gn.astNode).getNrHits();	
		if (gn.astNode instanceof ASTDoNode) 
			return ((ASTDoNode) gn.astNode).getLoopNode().getNrHits();
		return 0;
	}

	/**
	 * Colors are read from the preference store on each call. The function's end node counts as
	 * covered when its exit nodes were hit at all, e.g. two returns hit 0 and 3 times sum to 3;
	 * covered nodes then label their outgoing edges according to the node type.
	 */
	public static void applyCoverageColor(GraphNode gn) {
		ASTNode n = gn.astNode;
		
		RGB COVEREDNODE = PreferenceConverter.getColor(PlatformUI.getPreferenceStore(), "CFGViewNodeHitColor");
		RGB NOTCOVEREDNODE = PreferenceConverter.getColor(PlatformUI.getPreferenceStore(), "CFGViewNodeMissColor");
		RGB BRANCHINGNODE = PreferenceConverter.getColor(PlatformUI.getPreferenceStore(), "CFGViewBranchingNodeColor");
		boolean showBranchingNodeColor = PlatformUI.getPreferenceStore().getBoolean("CFGViewShowBranchingNodeColor");
		
		if (gn.button == null) {
			Logger.logln("no button at " + n.getID());
			return;
		}
			
		gn.setCoverageLabels();
				
		if (n.getFunctionNode().getEndNode().getID() == n.getID()) {
			int c = 0;
			for (ASTStatementNode e :  n.getFunctionNode().getSetOfExitNodes())
			    	c += e.getNrHits();
        	if (c > 0)
        		gn.applyColor(COVEREDNODE);
        	else 	
        		gn.applyColor(NOTCOVEREDNODE);
        	return;
		}
		
		if (isCovered(gn)) {
			gn.applyColor(COVEREDNODE);
			switch (gn.outgoingEdges.size()) {
			case 0: return;
			case 1: 
				GraphEdge ge = gn.outgoingEdges.iterator().next();
				// A single outgoing edge carries the node's own hit count.
				ge.showWithTraversals(getNrHits(gn));
				return;
			default:
				// The edge to the true node gets the true hits and every other edge the false
				// hits; the branching color marks an if with a branch that was never taken.
				if (n instanceof ASTIfNode) {
					ASTIfNode ifn = (ASTIfNode) n;
					if (showBranchingNodeColor)
						if (ifn.getTrueNode().getNrHits() ==0 || ifn.getFalseNode().getNrHits() ==0 ) 
							gn.applyColor(BRANCHINGNODE);
					for (GraphEdge e : gn.outgoingEdges) {
						if (e.targetNode.astNode == ifn.getTrueNode())
							e.showWithTraversals(ifn.getTrueNode().getNrHits());
						else
							e.showWithTraversals(ifn.getFalseNode().getNrHits());
					}
					return;
				}
				if (n instanceof ASTIterationNode) {
					ASTIterationNode in = (ASTIterationNode) n;
					if (in.hasDoNode()) {
						if (showBranchingNodeColor) 
							if (in.getNrMultipleLoops() == 0 ) 
							    gn.applyColor(BRANCHINGNODE);
					} else {
						if (showBranchingNodeColor) 
							if (in.getLoopNode().getNrHits() == 0) 
								gn.applyColor(BRANCHINGNODE);
					}
					// The do-node edge gets loop hits minus iteration hits, e.g. 10 and 4 give 6.
					for (GraphEdge e : gn.outgoingEdges) {
						if (e.targetNode.astNode == in.getDoNode())
							e.showWithTraversals(in.getLoopNode().getNrHits() - in.getNrHits());
						else if (e.targetNode.astNode == in.getLoopNode()) 
							e.showWithTraversals(in.getNrLoops());
						 else if (e.targetNode.astNode == in.getEndNode()) 
							e.showWithTraversals(in.getEndNode().getNrHits());

					}
					return;
				}
 
				// Only edges to case nodes get counts; one unselected case gives the branching
				// color.
				if (n instanceof ASTSwitchNode) {
					boolean allCasesSelected = true; 
					for (GraphEdge e : gn.outgoingEdges) {
						if (e.targetNode.astNode instanceof ASTCaseNode) {
							if (((ASTCaseNode) e.targetNode.astNode).getNrSelects() == 0)
								allCasesSelected = false;
							e.showWithTraversals(((ASTCaseNode) e.targetNode.astNode).getNrSelects());
						} 
					}
					if (showBranchingNodeColor) 
						if (!allCasesSelected)
							gn.applyColor(BRANCHINGNODE);
					return;
				}
				
				// Catch edges show catch hits, other statement targets their own hits; one
				// unvisited catch gives the branching color.
				if (n instanceof ASTTryNode) {			
					boolean allCatchesVisited = true; 
					for (GraphEdge e : gn.outgoingEdges) {
						if (e.targetNode.astNode instanceof ASTCatchNode) {
							if (((ASTCatchNode) e.targetNode.astNode).getNrHits() == 0)
								allCatchesVisited = false;
							e.showWithTraversals(((ASTCatchNode) e.targetNode.astNode).getNrHits());
							
						} else if (e.targetNode.astNode instanceof ASTStatementNode) {
							e.showWithTraversals(((ASTStatementNode) e.targetNode.astNode).getNrHits());
						}							
					}
					if (showBranchingNodeColor) 
						if (!allCatchesVisited)
							gn.applyColor(BRANCHINGNODE);
					return;
				}
			}
		} else {
			// Edges of an uncovered node keep the zero counts set in guiUpdate.
			gn.applyColor(NOTCOVEREDNODE);
			return;
		}
	}

    /**
     * Delegates to the application's color manager.
     */
    public static Color percentage2Color(float percentage) {
        return Application.getInstance().getColorManager().percentage2Color(percentage);
    }
}
