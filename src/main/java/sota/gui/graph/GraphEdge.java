package sota.gui.graph;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

import sota.app.Application;

/** 
 * Edges in a control-flow-graph are represented by this
 * class. 
 */
public class GraphEdge {
	/**
	 * Fields are package-private: CFGBuilder links the nodes and the draw2d edge, CFGPlotter sets
	 * the connection and its hit label.
	 */
	GraphNode		sourceNode;
	GraphNode		targetNode;
	
	Edge		edge;
	Label 		hitLabel;
	PolylineConnection connection;
	
	/**
	 * isInverted makes buildFigureGraph emit a feedback edge. isExceptionEdge is set for catch,
	 * finally and throw edges.
	 */
	boolean		isInverted		= false;
	boolean		isTwoSided		= false;
	boolean 	isExceptionEdge = false;
		
	/** Create an edge between from and to. */
	public GraphEdge(GraphNode from, GraphNode to){	
		sourceNode = from;
		targetNode = to;
	}
		
	/**
	 * connection must be set before this is called.
	 */
	public void updateStyle(){
		String style;
		if (isExceptionEdge){
			style = PlatformUI.getPreferenceStore().getString("CFGViewEdgeExceptionStyle");
		}else{
			style = PlatformUI.getPreferenceStore().getString("CFGViewEdgeHitStyle");
		}
		
		connection.setLineStyle(lineStyle(style));
		connection.setLineWidth(PlatformUI.getPreferenceStore().getInt("CFGViewEdgeWidth"));		
	}
	
	/**
	 * hitLabel and connection must be set first. A count above zero uses the hit colour, zero or
	 * less the miss colour.
	 */
	public void showWithTraversals(int traversals){
		updateStyle();
		
		// If the traversals are enabled in the configuration, than show the traversal-hits.
		if (Application.getInstance().getConfiguration().showPathNumbers())
			hitLabel.setText(traversals+"     ");
		else
			hitLabel.setText("");
		
		if (traversals > 0){
			connection.setForegroundColor(Application.getColorFromPreferenceStore(
					"CFGViewEdgeHitColor"));
		}else{
			connection.setForegroundColor(Application.getColorFromPreferenceStore(
					"CFGViewEdgeMissColor"));
		}		
	}
	
	/**
	 * Resets colour and width. The hit label text is left unchanged.
	 */
	public void showDefault(){
		connection.setLineWidth(PlatformUI.getPreferenceStore().getInt("CFGViewEdgeWidth"));
		connection.setForegroundColor(Application.getColorFromPreferenceStore(
				"CFGViewEdgeDEFColor"));	
		
		if (isExceptionEdge){
			connection.setLineStyle(lineStyle(PlatformUI.getPreferenceStore().getString("CFGViewEdgeExceptionStyle")));
		}else{
			connection.setLineStyle(lineStyle(PlatformUI.getPreferenceStore().getString("CFGViewEdgeHitStyle")));
		}				
	}
	
	/** The SWT line style of a style preference: "dash", "dot", else solid. */
	private static int lineStyle(String style){
		if ("dash".equals(style))
			return SWT.LINE_DASH;
		if ("dot".equals(style))
			return SWT.LINE_DOT;
		return SWT.LINE_SOLID;
	}
}
