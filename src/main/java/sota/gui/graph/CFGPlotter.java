package sota.gui.graph;

import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.swt.widgets.Composite;

import sota.app.Application;

/**
 * Draws the control-flow graph that CFGBuilder built: it lays the graph out and gives every graph
 * node its button and coverage labels, and every graph edge its connection and hit label. Colours
 * and tooltips are applied afterwards by GraphManager.guiUpdate.
 */
public class CFGPlotter {

	/** The one control this plotter adds to its parent. */
	private FigureCanvas canvas;

	/** Holds the buttons, labels and connections of the current graph. */
	private Figure contents;

	private GraphManager gcm;

	public CFGPlotter(Composite parent, GraphManager gcm) {
		this.gcm = gcm;
		canvas = new FigureCanvas(parent);
		canvas.setBackground(ColorConstants.white);
		contents = new Figure();
		contents.setLayoutManager(new XYLayout());
		canvas.setContents(contents);
	}

	/**
	 * Replaces the drawn graph; an empty graph clears the view.
	 * 
	 * @param graph the graph built by CFGBuilder, not yet laid out
	 */
	public void setContents(DirectedGraph graph) {
		contents.removeAll();
		if (graph.nodes.size() > 0)
			new DirectedGraphLayout().visit(graph);

		ZoomManager zoomManager = Application.getInstance().getConfiguration().getZoomManager();

		for (int i = 0; i < graph.nodes.size(); i++) {
			Node node = graph.nodes.getNode(i);
			// virtual nodes of the layout have no graph node
			GraphNode gn = gcm.node2GraphNode(node);
			if (gn == null)
				continue;
			addNode(gn, new Rectangle(node.x, node.y, node.width, node.height), zoomManager);
		}

		for (int i = 0; i < graph.edges.size(); i++) {
			Edge edge = graph.edges.getEdge(i);
			GraphEdge ge = gcm.edge2GraphEdge(edge);
			if (ge == null)
				continue;
			addEdge(ge, edge, zoomManager);
		}
	}

	/**
	 * The node's button shows the node's line in the source viewer when clicked and opens the
	 * node-info dialog on a double-click. Its ten coverage labels stand in two columns beside it,
	 * hidden until GraphNode.setCoverageLabels shows them.
	 */
	private void addNode(final GraphNode gn, Rectangle bounds, ZoomManager zoomManager) {
		gn.button = new Button(zoomManager.showButtonText() ? gn.toString() : "");
		contents.add(gn.button, bounds);
		gn.button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				gcm.refreshSourceViewer(gn, gn.astNode);
			}
		});
		gn.button.addMouseListener(new MouseListener.Stub() {
			public void mouseDoubleClicked(MouseEvent me) {
				new NodeInfoDialog(canvas.getShell(), gn).open();
			}
		});

		gn.labelFEEC = addLabel(bounds, 0, zoomManager);
		gn.labelC0 = addLabel(bounds, 1, zoomManager);
		gn.labelC1 = addLabel(bounds, 2, zoomManager);
		gn.labelMBI = addLabel(bounds, 3, zoomManager);
		gn.labelFMBI = addLabel(bounds, 4, zoomManager);
		gn.labelBI = addLabel(bounds, 5, zoomManager);
		gn.labelC2 = addLabel(bounds, 6, zoomManager);
		gn.labelMMDC = addLabel(bounds, 7, zoomManager);
		gn.labelMCDC = addLabel(bounds, 8, zoomManager);
		gn.labelC3 = addLabel(bounds, 9, zoomManager);
	}

	/**
	 * Labels 0 to 4 stand left of the node, 5 to 9 right of it, one row each.
	 */
	private Label addLabel(Rectangle node, int index, ZoomManager zoomManager) {
		Label label = new Label();
		label.setOpaque(true);
		label.setBackgroundColor(Application.getColorFromPreferenceStore("CFGViewDefCoverageColor"));
		label.setVisible(false);
		int x = (index < 5) ? node.x - zoomManager.getCondWidth() - 1 : node.x + node.width + 1;
		int y = node.y + zoomManager.getCondYOffset() + (index % 5) * zoomManager.getCondYDist();
		contents.add(label, new Rectangle(x, y, zoomManager.getCondWidth(), zoomManager.getCondHeight()));
		return label;
	}

	/**
	 * The arrow points at the edge's target node. The draw2d edge of a loop back-edge runs from
	 * that target to the source, so its arrow sits at the start of the line.
	 */
	private void addEdge(GraphEdge ge, Edge edge, ZoomManager zoomManager) {
		PolylineConnection connection = new PolylineConnection();
		connection.setPoints(edge.getPoints());
		PolygonDecoration arrow = new PolygonDecoration();
		arrow.setScale(zoomManager.getArrowXScale(), zoomManager.getArrowYScale());
		if (ge.isInverted)
			connection.setSourceDecoration(arrow);
		else
			connection.setTargetDecoration(arrow);
		ge.hitLabel = new Label();
		connection.add(ge.hitLabel, new ConnectionLocator(connection, ConnectionLocator.MIDDLE));
		ge.connection = connection;
		contents.add(connection);
	}
}
