/*
 * Fills a truth-table dialog for one condition node, where each row element is a truth-vector
 * string. Column 0 shows the vector, column 1 the condition's result for it, and later columns one
 * character per leaf. Rows equal to either of the graph node's two MC/DC vectors get the LBLUE
 * background.
 */
package sota.gui.provider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import sota.app.Application;
import sota.ast.nodes.IConditionNode;
import sota.ast.util.ColorManager;
import sota.gui.graph.GraphNode;

public class NodeDialogLabelProvider implements ITableLabelProvider, ITableColorProvider {
	IConditionNode n;
	GraphNode gn;
	
	public NodeDialogLabelProvider(GraphNode gn) {
		this.gn = gn;
		// The cast requires the graph node to wrap a condition node; any other AST node makes
		// construction throw ClassCastException.
		n = (IConditionNode)gn.astNode;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if(!(element instanceof String)) return "a";
		switch(columnIndex) {
			case 0: // Label
				return (String)element;
			case 1: // Result
				return n.getCondition().evaluateTruthVector((String) element)+"";
			default: // Leafs
				String s = n.getCondition().getEvaluatedTVString((String) element);
				// Column k reads character k-2 of the evaluated vector: '-' prints as -, '1' as
				// true, and anything else as false. For example, for "1-0" column 3 shows -.
				if(s.substring(columnIndex - 2).startsWith("-")) return "-";
				else return (s.substring(columnIndex - 2).startsWith("1"))+"";
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		if(element instanceof String && (((String)element).equals(gn.firstMCDC) || ((String)element).equals(gn.secondMCDC))) {
			return Application.getInstance().getColorManager().getColor(ColorManager.LBLUE);
		} else {
			return null;
		}
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}
}
