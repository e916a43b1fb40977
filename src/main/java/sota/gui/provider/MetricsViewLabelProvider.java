/*
 * Supplies names, icons and static size and complexity figures for a metrics table, with one row
 * per project root (a String holding the project name) or scope node. Name and icon rules depend
 * on the IProjectTreeView toggles. Columns 1 to 10 print fields of the row's Metrics, taken from
 * the AST manager for the root or from the node, and show a placeholder wherever the figure is
 * zero.
 */
package sota.gui.provider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.Metrics;

public class MetricsViewLabelProvider implements ITableLabelProvider {
	/**
	 * Placeholder for zero figures and for unknown columns.
	 */
	private static String EMPTY = "  ---  ";
	private IProjectTreeView projectTreeView;
	
	public MetricsViewLabelProvider(IProjectTreeView projectTreeView) {
		this.projectTreeView = projectTreeView;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Icons appear only in column 0: method icons follow visibility, and classes are split
		// into top-level and inner.
		if(columnIndex == 0) {
			if(element instanceof ASTFunctionNode) {
				if(((ASTFunctionNode)element).isPrivate()) return Application.getInstance().getImageRegistry().get("privatemethod");
				else if(((ASTFunctionNode)element).isProtected()) return Application.getInstance().getImageRegistry().get("protectedmethod"); 
				else return Application.getInstance().getImageRegistry().get("method");
			} else if(element instanceof ASTClassNode) {
				if(((ASTClassNode)element).isTopLevel()) return Application.getInstance().getImageRegistry().get("class"); 
				else return Application.getInstance().getImageRegistry().get("innerclass"); 
			} else if(element instanceof FileNode) {
				return Application.getInstance().getImageRegistry().get("jfile"); 
			}
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		boolean showFlat = projectTreeView.showFlat();
		boolean showPackages = projectTreeView.showPackageNames();
		boolean showFiles = projectTreeView.showFiles();
		
		if(columnIndex == 0) { // Name
			if(element instanceof String) {
				return "Project "+(String)element;
			} else if(element instanceof IScopeNode) {
				// For example, flat mode with packages on qualifies every node, while tree mode
				// with packages on and files shown qualifies only file rows.
				if(showFlat) {
					return ((IScopeNode)element).getFullyQualifiedName(showPackages, showFiles);
				} else if(showPackages) {
					if(element instanceof FileNode) {
						return ((IScopeNode)element).getFullyQualifiedName(showPackages, showFiles);
					} else if (!showFiles) {
						if(element instanceof ASTClassNode && ((ASTClassNode)element).isTopLevel())
							return ((IScopeNode)element).getFullyQualifiedName(showPackages, showFiles);
					}
				}
				return ((IScopeNode)element).getName();
			}
		}
		// Only Strings and scope nodes have metrics; any other element type shows the placeholder
		// in every column.
		Metrics m;
		if(element instanceof String) { // Project root
			m = Application.getInstance().getASTManager().getProjectMetrics();
		} else if(element instanceof IScopeNode) {
			m = ((IScopeNode)element).getMetrics();
		} else return EMPTY;
		
		switch(columnIndex) {
			case 1:	// McCabe Complexity
				if (m.cyclomaticComplexity == 0) return EMPTY;
				// Functions show the stored value itself; other rows print "< " and the stored
				// value plus one, e.g. a stored 7 on a class shows < 8.
				if(element instanceof ASTFunctionNode) return m.cyclomaticComplexity+"";
				return "< "+(m.cyclomaticComplexity+1)+"";					
			case 2:	// Essential Complexity
				if (m.essentialComplexity == 0) return EMPTY;
				if(element instanceof ASTFunctionNode) return m.essentialComplexity+"";
				return "< "+(m.essentialComplexity+1)+"";					
			case 3:	// Source Lines of Code
				// Each remaining column prints its count as stored, and a real zero, such as a
				// class without branches, also shows the placeholder.
				if (m.nrLines == 0) return EMPTY;
				return m.nrLines+"";
			case 4:	// Statements
				if (m.nrStatements == 0) return EMPTY;
				return m.nrStatements+"";
			case 5:	// Nr of branches
				if (m.nrBranches == 0) return EMPTY;
				return m.nrBranches+"";
			case 6:	// Nr of modBIPaths
				if (m.nrModBIPaths == 0) return EMPTY;
				return m.nrModBIPaths+"";
			case 7:	// Nr of BIPaths
				if (m.nrBIPaths == 0) return EMPTY;
				return m.nrBIPaths+"";
			case 8:	// Nr Condition Nodes
				if (m.nrConditionNodes == 0) return EMPTY;
				return m.nrConditionNodes+"";
			case 9:	// Nr of Atomic conditions
				if (m.nrAtoms == 0) return EMPTY;
				return m.nrAtoms+"";
			case 10:	// Nr of inner Conditions
				if (m.nrConditions == 0) return EMPTY;
				return m.nrConditions+"";
			default:
				return EMPTY;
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
}
