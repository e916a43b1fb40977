package sota.gui.graph;

import java.util.ArrayList;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.EdgeList;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;

import sota.Logger;
import sota.app.Application;
import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTJumpNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;

/**  
 * CFGBuilder is a sheet that contains static methods that 
 * build control flow graphs.
 */
public class CFGBuilder {
	
	/**
	 * Jump nodes collected across all recursive calls. Their edges to their targets are added only
	 * after the whole function is built, because a target may not have a graph node yet when the
	 * jump is met.
	 */
	private static ArrayList<GraphNode> 	listOfJumpNodes;
	
	private static EdgeList 		edges; // the edges of the cfg
	
	private static NodeList 		nodes; // the nodes of the cfg
	
	private static ZoomManager zoomManager;
	
	/**
	 * Build a control-flow-graph that is identical to a given method.
	 * @param fn method to build CFG for
	 * @param gcm graph manager
	 * @return cfg as draw2d graph
	 */
	@SuppressWarnings("unchecked")
	public static DirectedGraph buildCFG(ASTFunctionNode fn, GraphManager gcm){
		// All static state is replaced here, so each top-level call starts from empty lists. Calls
		// must not overlap.
		listOfJumpNodes = new ArrayList<GraphNode>();
				
		nodes = new NodeList();
		edges = new EdgeList();
		gcm.reset();
		
		zoomManager = Application.getInstance().getConfiguration().getZoomManager();
		
		GraphNode root, son, grandSon;
		
		// set root node
		root = new GraphNode(fn);
		// Null when no path falls through to the function end, for example when every path ends in
		// a jump.
		son = buildCFG(root,fn.getNextNode(),fn.getEndNode());
		
		// add function endnode
		grandSon = new GraphNode(fn.getEndNode(),"function-end");
		if (son != null) son.addChild(grandSon);
		gcm.putGraph(root);
		// Without a fall-through edge the end node has no parent, so it is handed to the graph
		// manager on its own. This lets jumps to it be resolved below.
		if (son == null) gcm.putGraph(grandSon);
		
		// connect edges that go to some return nodes
		for (GraphNode n : listOfJumpNodes) { 
			ASTJumpNode jn = (ASTJumpNode)n.astNode;
			GraphNode target = gcm.astNode2graphNode(jn.getTargetNode());
			
			if (target != null){
				GraphEdge e = n.addChild(target);
				if (jn.isThrow()) e.isExceptionEdge = true;
			}else Logger.logln("CFGBuilder: no GraphNode for "+jn.getTargetNode().getID() 
					+ " as a target for jumpnode "+ jn.getID());
		}

		// The function node takes row 1, and each child level sits one row lower.
		buildFigureGraph(root,1);
		gcm.updateNodeAndEdgeReferences();
		
		DirectedGraph graph = new DirectedGraph();
		graph.edges = edges;
		graph.nodes = nodes;
		
		
		return graph;
	}
	
	/**
	 * Builds the graph nodes for the AST nodes from startNode up to endNode below father.
	 * Returns the last graph node of the built part, or null if its end is not reachable.
	 */
	@SuppressWarnings("unchecked")
	protected static GraphNode buildCFG(GraphNode father, ASTNode startNode, ASTNode endNode){
		
		ASTNode 	n = startNode;
		GraphNode  	son = null, grandSon = null;   	

		// Only control structures, jumps and class nodes become graph nodes. Plain statements are
		// skipped until the ID reaches endNode, which assumes IDs grow along getNextNode.
		while (true) {
			if (!(n instanceof ASTClassNode) && !(n instanceof ASTIfNode) &&
					!(n instanceof ASTIterationNode) && !(n instanceof ASTDoNode) && 
					!(n instanceof ASTSwitchNode) && !(n instanceof ASTJumpNode) &&
					!(n instanceof ASTTryNode) && ! (n.getID() >= endNode.getID())) {
				n = n.getNextNode();
				continue;
			}
			if (n instanceof ASTClassNode){
				// Class bodies are stepped over as a whole and yield no graph nodes.
				n = ((ASTClassNode)n).getEndNode();
			} else { 
				if (n instanceof ASTJumpNode && !n.isVirtual()){
					son = new GraphNode(n);
					father.addChild(son);
					
					// the while loop cannot be used here because the jump
					// node may be located in an if or an else block and therefore
					// the next node may be no an endnodes but some other node
					// that is not labeled as virtual
					// so we add the jump node and leave buildCFG
					listOfJumpNodes.add(son);
					
					// Null tells the caller that the end of this range cannot be reached by
					// falling through.
					return null;
				}
				
				if (n instanceof ASTIfNode){
					son = new GraphNode(n);
					father.addChild(son);
					father = son;
					
					son = new GraphNode(((ASTIfNode)n).getTrueNode(),"true");
					father.addChild(son);
					son = buildCFG(son, ((ASTIfNode)n).getTrueNode(), ((ASTIfNode)n).getElseNode());
					
					if (!((ASTIfNode)n).getElseNode().isVirtual()){
						grandSon = new GraphNode(((ASTIfNode)n).getFalseNode(),"false");
						father.addChild(grandSon);
						grandSon = buildCFG(grandSon, ((ASTIfNode)n).getFalseNode(),((ASTIfNode)n).getEndNode());
					} else {
						// Without a real else, the false path runs from the if node straight to
						// if-end.
						grandSon = father;
					}
					
					// Both branches jump, so nothing after the if in this range is built.
					if (son == null && grandSon == null) return null;
					
					father = new GraphNode(((ASTIfNode)n).getEndNode(),"if-end");
					
					// WHEN BOTH SONS ARE NULL, THAN JUST RETURN NULL 
					// THIS POINT IS NOT REACHABLE
					if (son != null) son.addChild(father);
					if (grandSon != null) grandSon.addChild(father);
					
					n = ((ASTIfNode)n).getEndNode();
				}else if(n instanceof ASTIterationNode && ! ((ASTIterationNode)n).hasDoNode()){
					son = new GraphNode(n);
					father.addChild(son);
					father = son;
					
					son = new GraphNode(((ASTIterationNode)n).getLoopNode(),"iter-body");
					father.addChild(son);						
					grandSon  = buildCFG(son,((ASTIterationNode)n).getLoopNode(),((ASTIterationNode)n).getEndNode());
					
					// If the body ends in a jump, the back edge starts at the body entry instead.
					if (grandSon != null) son = grandSon;
					
					son.addLoopChild(father);
					
					ASTIterationNode in = (ASTIterationNode)n;
					// No exit reaches the end node, so code after the loop is unreachable.
					if (!in.getSetOfExitNodes().contains(in.getEndNode())) return null;
					
					son = new GraphNode(((ASTIterationNode)n).getEndNode(),"iter-end");
					father.addChild(son); 
					
					n = ((ASTIterationNode)n).getEndNode();
					father = son;
				}else if(n instanceof ASTDoNode){
					son = new GraphNode(n);
					father.addChild(son);
					father = son;
				
					son = new GraphNode(((ASTDoNode)n).getLoopNode(),"iter-body");
					father.addChild(son);
					grandSon = buildCFG(son,((ASTDoNode)n).getLoopNode(),((ASTDoNode)n).getEndNode());
					if (grandSon != null) son = grandSon;				

					// Body leads to the condition node, which loops back to the do node and also
					// leads on to do-end. A do loop therefore never returns null.
					son.addChild(grandSon = new GraphNode(((ASTDoNode)n).getIterationNode()));
					grandSon.addLoopChild(father);
					son = grandSon;
					
					son.addChild(grandSon = new GraphNode(((ASTDoNode)n).getEndNode(),"do-end"));					
					
					n = ((ASTDoNode)n).getEndNode();
					father = grandSon;
				}else if(n instanceof ASTSwitchNode){
					son = new GraphNode(n);
					father.addChild(son);
					father = son;
					
					GraphNode lastgn = null;
					
					for (ASTCaseNode sn : ((ASTSwitchNode)n).getListOfCases()) {
						son = new GraphNode(sn);
						father.addChild(son);
						
						// Fall-through from the previous case's last node.
						if (lastgn != null && sn.isDirectReachable()) 
							lastgn.addChild(son);
						
						// A case directly followed by another case has an empty body. Its node is
						// only chained to the next case.
						if (!(sn.getNextNode() instanceof ASTCaseNode)){
							son = buildCFG(son, sn.getNextNode(), sn.getEndOfCaseBlock());
						}
						lastgn = son;
					}
					
					if (!((ASTSwitchNode)n).getEndNode().isReachable()) return null;
					
					son = new GraphNode(((ASTSwitchNode)n).getEndNode(),"switch-end");
					if (lastgn != null){
						lastgn.addChild(son);
					}
					// Without default, control may skip every case.
					if (!((ASTSwitchNode)n).hasDefault()) father.addChild(son);
					
					// connect endnode with subsequent nodes for each break
					if (! ((ASTSwitchNode)n).getEndNode().isDirectReachable() ) {
						for (GraphNode gn : listOfJumpNodes){ 
							if (gn.astNode instanceof ASTJumpNode && ((ASTJumpNode)gn.astNode).getTargetNode() == 
								((ASTSwitchNode)n).getEndNode())
								gn.addChild(son);
							
						}
					}
					
					n = ((ASTSwitchNode)n).getEndNode();
					father = son;
				}else if(n instanceof ASTTryNode){
					GraphNode tryEndNode = null, finallyNode = null, finallyEndNode = null;
					ArrayList<GraphNode> listOfEdgesToEndNode = new ArrayList<GraphNode>();
					ASTTryNode tn = (ASTTryNode)n;					
					
					son = new GraphNode(n);
					father.addChild(son);
					father = son;	
										
					// generate nodes for try block
					son = new GraphNode(tn.getEntryOfTryBlock(),"try-block");
					father.addChild(son);					
					son = buildCFG(son, tn.getEntryOfTryBlock(), tn.getEndOfTryBlock());
					
					// generate for each catch and finally block a branch
					for (ASTCatchNode cn : tn.getListOfCatches()){
						// first check if current catch is a finally block							
						if (cn.isFinally()){
							// finally block				
							grandSon = new GraphNode(cn);
							father.addChild(grandSon).isExceptionEdge = true;
													
							// when a try block is followed by the finally block, we have to
							// add the finallyendnode as the last node for the finally block							
							finallyNode = grandSon;
							finallyEndNode = buildCFG(grandSon, cn.getNextNode(), cn.getEndOfCatchBlock());
							continue;
						} 
						// catch block to given node
						grandSon = new GraphNode(cn);
						father.addChild(grandSon).isExceptionEdge = true;			
						grandSon = buildCFG(grandSon, cn.getNextNode(), cn.getEndOfCatchBlock());
						
						if (grandSon != null) listOfEdgesToEndNode.add(grandSon);						
					}					
					
					// try-end exists only when the finally, if any, falls through, and the try
					// block or at least one catch falls through. Otherwise father becomes null.
					if ((!tn.hasFinally() || finallyEndNode != null) && !(son == null && listOfEdgesToEndNode.size() <= 0)){
						tryEndNode = new GraphNode(tn.getEndNode(),"try-end");
						
						if (finallyEndNode != null){
							GraphEdge fe = finallyEndNode.addChild(tryEndNode); 
							
							// The finally is reached only by exceptions, so its edge to try-end is
							// marked as exception.
							if (son == null && listOfEdgesToEndNode.size() == 0) {
								fe.isExceptionEdge = true;
							}
						}
					}					
					
					if (son != null){
						if (finallyNode != null) son.addChild(finallyNode);
						else son.addChild(tryEndNode);
					}
					
					if (finallyNode != null){
						for (GraphNode gn : listOfEdgesToEndNode){
							gn.addChild(finallyNode);
						}
					}else{
						for (GraphNode gn : listOfEdgesToEndNode)
							gn.addChild(tryEndNode);
					}			
						
					n = tn.getEndNode();
					father = tryEndNode;
				}				
			}

			n = n.getNextNode();
			// endNode itself is examined. The loop stops once the next ID lies past it.
			if (n.getID() > endNode.getID()) break;
		}
		return father;
	}
	
	/**
	 * Recursively creates the draw2d nodes and edges for the graph below rootGraphNode,
	 * placing each level of children one row below its parent.
	 */
	protected static void buildFigureGraph(GraphNode rootGraphNode, int constraint){		
		
		// Guards against nodes reached by several edges and against endless recursion on loop back
		// edges.
		if (rootGraphNode.isPainted) return;
		
		Node rootNode; 
		Edge e;
		
		rootGraphNode.isPainted = true;
		
		// create figure node for root of subtree if necessary
		if (rootGraphNode.node == null){
			// The first parent to reach a node fixes its row. Later paths do not move it.
			nodes.add(rootNode = new Node(rootGraphNode.toString()));
			rootGraphNode.node = rootNode;
			rootNode.setRowConstraint(constraint);
		}else{
			rootNode = rootGraphNode.node;
		}
				
		rootNode.height	= zoomManager.getNodeHeight();
		rootNode.width	= zoomManager.getNodeWidth();	
		
		rootNode.setPadding(new Insets(
				zoomManager.getPadding(), 
				zoomManager.getPadding(),
				zoomManager.getPadding(),
				zoomManager.getPadding()));	
		
		if (rootGraphNode.astNode instanceof ASTFunctionNode){
			// Example: a 20-char label at zoom 2 of max 4 gives 8*20*(1-2/5)=96. Labels under 12
			// chars get twice the default width.
			rootNode.width	= (rootGraphNode.toString().length() < 12)
				? 2*zoomManager.getNodeWidth()
				: (int)(8*rootGraphNode.toString().length() * (1 - (1.0f*zoomManager.getZoomLevel()/(zoomManager.getMaxZoomLevel()+1))));		
		}else if (rootGraphNode.buttonString.equals("function-end")){
			rootNode.width	= 2*zoomManager.getNodeWidth();
		}
			
		//recurse into sons
		for (GraphEdge ge : rootGraphNode.outgoingEdges){
			GraphNode n = ge.targetNode;
			Node childNode;
	
			if (n.node == null){
				nodes.add(childNode = new Node(n.toString()));
				n.node = childNode;
				childNode.setRowConstraint(constraint+1);
			}else{
				childNode = n.node;
			}			
			
			// Inverted edges are drawn from child to parent and marked as feedback, so the draw2d
			// layout treats them as back edges.
			if (ge.isInverted) {
				edges.add(e = new Edge(childNode, rootNode));
				e.isFeedback = true;
			}else{
				edges.add(e = new Edge(rootNode, childNode));
			}
			
			// Kept so the graph edge can later be matched to its draw2d edge.
			ge.edge = e;
				
			buildFigureGraph(n, constraint+1);
		}
	}	
}
