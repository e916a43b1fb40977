/*
 * Wraps one AST node as a vertex of a drawn control-flow graph and holds its incoming and outgoing
 * edges, its draw2d button and a set of coverage labels. Edges are made through addChild or
 * addLoopChild, which register the same GraphEdge object in both endpoints' sets. setToolTip
 * builds the hover text from the node's hit counters, and setCoverageLabels colours and shows the
 * labels. Both methods read the preference flags CFGCondLabels, CFGPathLabels and CFGBasicLabels
 * to pick which label groups apply, and both take colours from GraphManager.percentage2Color.
 */
package sota.gui.graph;

import java.util.HashSet;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

import sota.app.Application;
import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.IConditionNode;
import sota.ast.nodes.IStatementNode;
import sota.ast.util.Metrics;

public class GraphNode {

	/**
	 * Each edge of this node appears in its own outgoing set and in the other endpoint's incoming
	 * set, so both sets are always updated together.
	 */
	HashSet<GraphEdge> incomingEdges;
	HashSet<GraphEdge> outgoingEdges;
	/** Corresponding node in the CFG/AST */
	public ASTNode astNode;

	/**
	 * The draw2d layout node starts as null in the constructor.
	 */
	Node node;
	Button button;

	/**
	 * Basic coverage labels are used only for function nodes when CFGBasicLabels is on.
	 */
	Label labelFEEC;
	Label labelC0;
	Label labelC1;

	/**
	 * Path labels are used when CFGPathLabels is on; iteration nodes use labelMBI as well as
	 * function nodes.
	 */
	Label labelMBI;
	Label labelFMBI;
	Label labelBI;

	/**
	 * Condition labels are used for condition nodes with a non-trivial condition, or for functions
	 * whose metrics count at least one atom.
	 */
	Label labelC2;
	Label labelMMDC;
	Label labelMCDC;
	Label labelC3;

	boolean isPainted;
	String buttonString;
	boolean isJumpNode;

	public String firstMCDC = "";
	public String secondMCDC = "";

	public GraphNode(ASTNode n) {
		incomingEdges = new HashSet<GraphEdge>();
		outgoingEdges = new HashSet<GraphEdge>();
		astNode=n;
		node = null;
		isPainted = false;
		// The default button text is the AST node's ID as text, so ID 7 gives "7"; the
		// two-argument constructor replaces it.
		buttonString=n.getID()+"";
	}

	public GraphNode(ASTNode n, String s) {
		this(n);
		buttonString =s;
	}

	public void applyColor(RGB rgb) {
		if (this.button == null) return;
		this.button.setBackgroundColor(Application.getInstance().getColorManager().getColor(rgb));
	}

	public void applyColor(Color color) {
		if (this.button == null) return;
		this.button.setBackgroundColor(color);
	}

	/**
	 * Finds an outgoing edge to the same child by identity and returns it, so repeated calls keep
	 * a single edge. Otherwise it creates an edge and registers it on both ends.
	 */
	public GraphEdge addChild(GraphNode child){
		for(GraphEdge ge : this.outgoingEdges){
			if(ge.targetNode == child) return ge;
		}		
		GraphEdge edge = new GraphEdge(this, child);
		child.incomingEdges.add(edge);
		this.outgoingEdges.add(edge);
		return edge;
	}

	/**
	 * Unlike addChild, there is no duplicate check: each call adds a new edge, and that edge is
	 * marked inverted.
	 */
	public void addLoopChild(GraphNode child){
		GraphEdge edge = new GraphEdge(this, child);
		child.incomingEdges.add(edge);
		this.outgoingEdges.add(edge);
		edge.isInverted = true;
	}

	public String toString() {
		// GraphManager's text for the AST node is preferred; buttonString is the fallback when
		// that text is null.
		String s=GraphManager.astNodeToString(this);
		if(s!=null) {
			return s;
		} else{
			return buttonString;
		}
	}

	public void setToolTip(){
		String s=" "+this.toString()+"\n";
		// Without a button there is nothing to attach tooltips to, so the method returns before
		// any label is touched.
		if(button==null){
			return;
		}

		// The function's end node is tested first and sums hits over all exit nodes; for example,
		// exits with 3 and 4 hits show nrHits 7. The instanceof branches that follow run in order,
		// so a node gets only the first one it matches, and the general IStatementNode case comes
		// last.
		if(astNode.getFunctionNode().getEndNode().getID() == astNode.getID()) {
			int c=0;
			for (ASTStatementNode n : (astNode.getFunctionNode().getSetOfExitNodes())){
				c+=n.getNrHits();
			}
			s+= " Function Exit \n nrHits: "+c+" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" "; 
		} else if (astNode instanceof ASTIterationNode) {
			s+= " nrHits: "+ ((ASTIterationNode) astNode).getNrHits()+
					" \n nrSkips: "+ ((ASTIterationNode) astNode).getNrSkips()+
					" \n nrSingleLoops: "+ ((ASTIterationNode) astNode).getNrSingleLoops()+
					" \n nrMultipleLoops: "+ ((ASTIterationNode) astNode).getNrMultipleLoops()+
					" \n nrLoops: "+ ((ASTIterationNode) astNode).getNrLoops()+
					" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		} else if (astNode instanceof ASTCaseNode) {
			s+= " nrHits: "+ ((ASTCaseNode) astNode).getNrHits()+
					" \n nrSelects: "+ ((ASTCaseNode) astNode).getNrSelects()+
					" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		} else if (astNode instanceof ASTSwitchNode) {
			s+= " nrHits: "+ ((ASTSwitchNode) astNode).getNrHits()+
					" \n Selections: "+ ((ASTSwitchNode) astNode).getSelectionString();
			// Each case adds one line with its selection count; the default case is labelled
			// "default" instead of showing its constant.
			for (ASTCaseNode cn : ((ASTSwitchNode) astNode).getListOfCases()){
				if (cn.isDefault()){
					s += " \n default: "+ cn.getNrSelects();
				} else {
					s += " \n case "+cn.getConstant()+": "+ cn.getNrSelects();

				}
			}
			s+=" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		} else if (astNode instanceof ASTIfNode) {
			s+= " nrHits: "+ ((IStatementNode) astNode).getNrHits()+
					" \n True: "+ ((ASTIfNode) astNode).getTrueNode().getNrHits()+
					" \n False: "+ ((ASTIfNode) astNode).getFalseNode().getNrHits()+                  
					" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		} else if (astNode instanceof ASTTryNode) {
			s+= " nrHits: " + ((ASTTryNode) astNode).getNrHits()+
					" \n w/o Exception: " + ((ASTTryNode) astNode).getNrHitsWithoutException()+                  
					" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		} else if (astNode instanceof IStatementNode) {
			s+= " nrHits: "+ ((IStatementNode) astNode).getNrHits()+
					" \n\n ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		} else {
			s+= " ID: " + astNode.getID()+" \tLine: "+astNode.getLineNr()+" ";
		}

		// The coverage-label tooltips below are set only under the same preference and node-type
		// tests that setCoverageLabels uses to show those labels.
		button.setToolTip(new Label(s));
		if(PlatformUI.getPreferenceStore().getBoolean("CFGCondLabels") &&
				((astNode instanceof IConditionNode && ((IConditionNode)astNode).hasNonTrivialCondition())||
						(astNode instanceof ASTFunctionNode && ((ASTFunctionNode) astNode).getMetrics().nrAtoms>0)))
		{
			Metrics m;
			if(astNode instanceof ASTFunctionNode) {
				m=((ASTFunctionNode) astNode).getMetrics();
			} else {
				m=((IConditionNode)astNode).getMetrics();
			}
			labelC2.setToolTip(new Label("  C2: " + m.c2 + "%  "));
			labelMMDC.setToolTip(new Label("  MMDC: " + m.mmdc + "%  "));
			labelMCDC.setToolTip(new Label("  MCDC: " + m.mcdc + "%  "));
			labelC3.setToolTip(new Label("  C3: " + m.c3 + "%  "));
		}
		if(PlatformUI.getPreferenceStore().getBoolean("CFGPathLabels") &&
				((astNode instanceof ASTIterationNode))){
			Metrics m = astNode.getFunctionNode().getMetrics();
			// The value is covered over total ModBI paths stored under this node's ID in the
			// enclosing function's metrics, times 100; 3 of 4 gives 75.0%.
			labelMBI.setToolTip(new Label("  MBI: " +
					(100.0 * m.getNrCoveredModBIPaths(astNode.getID()) / m.getNrModBIPaths(astNode.getID())) + "% "));
		}
		if(PlatformUI.getPreferenceStore().getBoolean("CFGPathLabels") &&
				astNode instanceof ASTFunctionNode){
			Metrics m = ((ASTFunctionNode) astNode).getMetrics();
			// The labelMBI text set here is replaced by the if/else just below.
			labelMBI.setToolTip(new Label("  MBI: " + m.mbi + "% "));
			labelFMBI.setToolTip(new Label("  FMBI:  " + 
					(100.0 * m.getNrCoveredModBIPaths(astNode.getID())/
							m.getNrModBIPaths(astNode.getID())) + "%"));
			// When the function's own ID accounts for every ModBI path, MBI shows "---". Otherwise
			// it covers only the remaining paths: with 10 paths and 6 covered in total, and 4
			// paths with 2 covered under this ID, it gives 4/6, about 66.7%.
			if(m.nrModBIPaths==m.getNrModBIPaths(astNode.getID())){
				labelMBI.setToolTip(new Label("  MBI: ---"));
			}else{
				labelMBI.setToolTip(new Label("  MBI: " + 
						(100.0 * (m.nrCoveredModBIPaths-m.getNrCoveredModBIPaths(astNode.getID()))/
								(m.nrModBIPaths-m.getNrModBIPaths(astNode.getID()))) +"%"));
			}
			labelBI.setToolTip(new Label("  BI: " + m.bi + "% "));
		}
		if(PlatformUI.getPreferenceStore().getBoolean("CFGBasicLabels") &&
				astNode instanceof ASTFunctionNode){
			Metrics m = ((ASTFunctionNode) astNode).getMetrics();
			labelFEEC.setToolTip(new Label("  FEEC: " + m.feec + "% "));
			labelC0.setToolTip(new Label("  C0: " + m.c0 + "% "));
			labelC1.setToolTip(new Label("  C1: " + m.c1 + "% "));
		}

	}

	public void setCoverageLabels() {
		if(PlatformUI.getPreferenceStore().getBoolean("CFGCondLabels") &&
				((astNode instanceof IConditionNode && ((IConditionNode)astNode).hasNonTrivialCondition())||
						(astNode instanceof ASTFunctionNode && ((ASTFunctionNode) astNode).getMetrics().nrAtoms>0)))
		{
			Metrics m;
			if(astNode instanceof ASTFunctionNode) {
				m=((ASTFunctionNode) astNode).getMetrics();
			} else {
				// For condition nodes the colours use the metrics of the condition object, not
				// those of the node.
				m=((IConditionNode)astNode).getCondition().getMetrics();
			}
			this.labelC2.setBackgroundColor(percentage2Color(m.c2));
			this.labelC2.setVisible(true);
			this.labelMMDC.setBackgroundColor(percentage2Color(m.mmdc));
			this.labelMMDC.setVisible(true);
			this.labelMCDC.setBackgroundColor(percentage2Color(m.mcdc));
			this.labelMCDC.setVisible(true);
			this.labelC3.setBackgroundColor(percentage2Color(m.c3));
			this.labelC3.setVisible(true);
		}
		if(PlatformUI.getPreferenceStore().getBoolean("CFGPathLabels") &&(
				(astNode instanceof ASTIterationNode))){
			// labelMBI is shared. Iteration nodes use the loop's paths in the enclosing function's
			// metrics, function nodes the function's metric.
			Metrics m = astNode.getFunctionNode().getMetrics();
			// The double ratio is cast to float because percentage2Color takes a float percentage.
			this.labelMBI.setBackgroundColor(percentage2Color(
					(float) (100.0 * m.getNrCoveredModBIPaths(astNode.getID()) / m.getNrModBIPaths(astNode.getID()))));
			this.labelMBI.setVisible(true);
		}
		if(PlatformUI.getPreferenceStore().getBoolean("CFGPathLabels") &&
				astNode instanceof ASTFunctionNode){
			// For function nodes labelMBI shows the function's mbi value, while labelFMBI shows
			// the paths stored under the function's own ID.
			this.labelMBI.setBackgroundColor(percentage2Color(((ASTFunctionNode)astNode).getMetrics().mbi));
			this.labelMBI.setVisible(true);
			Metrics m = ((ASTFunctionNode)astNode).getMetrics();
			this.labelFMBI.setBackgroundColor(percentage2Color(
					(float) (100.0 * m.getNrCoveredModBIPaths(astNode.getID()) / m.getNrModBIPaths(astNode.getID()))));
			this.labelFMBI.setVisible(true);
			this.labelBI.setBackgroundColor(percentage2Color(((ASTFunctionNode)astNode).getMetrics().bi));
			this.labelBI.setVisible(true);
		}
		if(PlatformUI.getPreferenceStore().getBoolean("CFGBasicLabels") &&
				astNode instanceof ASTFunctionNode){
			this.labelFEEC.setBackgroundColor(percentage2Color(((ASTFunctionNode)astNode).getMetrics().feec));
			this.labelFEEC.setVisible(true);
			this.labelC0.setBackgroundColor(percentage2Color(((ASTFunctionNode)astNode).getMetrics().c0));
			this.labelC0.setVisible(true);
			this.labelC1.setBackgroundColor(percentage2Color(((ASTFunctionNode)astNode).getMetrics().c1));
			// The C1 label is coloured in every case but is shown only when the function has at
			// least one branch.
			this.labelC1.setVisible(((ASTFunctionNode)astNode).getMetrics().nrBranches>0);
		}
	}

	/**
	 * Delegates to GraphManager so that every node maps percentages to colours the same way.
	 */
	private Color percentage2Color(float p)
	{
		return GraphManager.percentage2Color(p);
	}
}
