/*
 * Supplies text, icons and background colors for the coverage table, with one row per project root
 * (a String holding the project name) or scope node and one column per coverage measure. Column 0
 * shows a name whose form depends on the owning CoverageView's flat, package and file toggles.
 * Columns 1 to 9 read a Metrics object, taken from the AST manager for the root or from the node
 * itself. Each cell shows a two-decimal percentage or a covered/total count, depending on the
 * view's percentage toggle, and its background maps the same percentage through the shared color
 * manager.
 */
package sota.gui.provider;

import java.util.Formatter;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.Metrics;
import sota.ast.util.ProjectConfig;
import sota.gui.views.CoverageView;

public class CoverageViewLabelProvider implements ITableLabelProvider, ITableColorProvider {
	/**
	 * Placeholder for cells with nothing to measure, such as a scope with zero statements in the
	 * C0 column, or for an unknown column index.
	 */
	private static String EMPTY = "  ---  ";
	private CoverageView coverageView;
	
	public CoverageViewLabelProvider(CoverageView coverageView) {
		this.coverageView = coverageView;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Icons appear only in the name column: method icons follow visibility, and class icons
		// separate top-level from inner classes.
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
		StringBuilder sb = new StringBuilder();
		// The formatter writes into sb, so sb.toString() below yields the formatted percentage;
		// each call builds its own buffer.
		Formatter formatter = new Formatter(sb);
		
		// The toggles are read again on every call, so a redraw after changing them picks up the
		// new naming and number format.
		boolean showFlat = coverageView.showFlat();
		boolean showPackages = coverageView.showPackageNames();
		boolean showFiles = coverageView.showFiles();
		boolean percentInfo = coverageView.showPercentage();
		
		if(columnIndex == 0) { // Name
			if(element instanceof String) {
				return "Project "+(String)element;
			} else if(element instanceof IScopeNode) {
				// Flat mode always uses the qualified name. In tree mode with packages on, file
				// rows are qualified, and top-level classes are qualified only while files are
				// hidden; every other node shows its simple name.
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
		// Strings and scope nodes never reach this point for column 0; any other element type gets
		// the placeholder in every column.
		Metrics m;
		if(element instanceof String) { // Project root
			m = Application.getInstance().getASTManager().getProjectMetrics();
		} else if(element instanceof IScopeNode) {
			m = ((IScopeNode)element).getMetrics();
		} else return EMPTY;
		
		switch(columnIndex) {
			case 1:	// Function Hit Rate
				// A function row gets a value even when nrFunctions is 0. The count adds entries
				// and exits, e.g. 3 entered plus 2 reached exits over 4 functions plus 4 exits
				// shows 5/8.
				if (m.nrFunctions == 0 && !(element instanceof ASTFunctionNode)) return EMPTY;
				// %3.2f prints two decimals, so 87.5f becomes 87.50, shown as 87.50% when
				// percentages are on.
				formatter.format("%3.2f",m.feec);
				if(percentInfo) return sb.toString()+"%";
				else return (m.nrEnteredFunctions+m.nrReachedExits)+"/"+(m.nrFunctions+m.nrFunctionExits);
			case 2: // C0 Rate
				if (m.nrStatements == 0) return EMPTY;
				formatter.format("%3.2f",m.c0);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrCoveredStatements+"/"+m.nrStatements;
			case 3: // C1 Rate
				if (m.nrBranches == 0) return EMPTY;
				formatter.format("%3.2f",m.c1);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrCoveredBranches+"/"+m.nrBranches;
			case 4: // C2 Rate
				if (m.nrAtoms == 0) return EMPTY;
				formatter.format("%3.2f",m.c2);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrAtomEvaluations+"/"+(2*m.nrAtoms);
			case 5: // MM-DC Rate
				if (m.nrAtoms == 0) return EMPTY;
				formatter.format("%3.2f",m.mmdc);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrConditionEvaluations+"/"+(2*m.nrConditions);
			case 6: // MC/DC Rate
				if (m.nrAtoms == 0) return EMPTY;
				formatter.format("%3.2f",m.mcdc);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrMcdcPairs+"/"+(m.nrAtoms);
			case 7: // C3 Rate
				if (m.nrAtoms == 0) return EMPTY;
				formatter.format("%3.2f",m.c3);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrAtomCombinationEvaluations+"/"+m.nrAtomCombinations;
			case 8: // mBI Rate
				if (m.nrModBIPaths == 0) return EMPTY;
				formatter.format("%3.2f",m.mbi);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrCoveredModBIPaths+"/"+m.nrModBIPaths;
			case 9: // BI Rate
				if (m.nrBIPaths == 0) return EMPTY;
				formatter.format("%3.2f",m.bi);
				if(percentInfo) return sb.toString()+"%";
				else return m.nrCoveredBIPaths+"/"+m.nrBIPaths;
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

	@Override
	public Color getBackground(Object element, int columnIndex) {
		ProjectConfig config = Application.getInstance().getConfiguration();
		// Cells get no background when coverage display is off or parsedSourceStatus is DIRTY.
		if(!config.showCoverage() || config.parsedSourceStatus == ProjectConfig.DIRTY) return null;
		
		// Uses the same metrics lookup and the same zero-count guards as the text, so cells
		// showing the placeholder stay uncolored.
		Metrics m;
		if(element instanceof String) { // Project root
			m = Application.getInstance().getASTManager().getProjectMetrics();
		} else if(element instanceof IScopeNode) {
			m = ((IScopeNode)element).getMetrics();
		} else return null;
		
		switch(columnIndex) {
			case 1:	// Function Hit Rate
				if (m.nrFunctions == 0 && !(element instanceof ASTFunctionNode)) return null;
				return percentage2Color(m.feec);
			case 2: // C0 Rate
				if (m.nrStatements == 0) return null;
				return percentage2Color(m.c0);
			case 3: // C1 Rate
				if (m.nrBranches == 0) return null;
				return percentage2Color(m.c1);
			case 4: // C2 Rate
				if (m.nrAtoms == 0) return null;
				return percentage2Color(m.c2);
			case 5: // MM-DC Rate
				if (m.nrAtoms == 0) return null;
				return percentage2Color(m.mmdc);
			case 6: // MC/DC Rate
				if (m.nrAtoms == 0) return null;
				return percentage2Color(m.mcdc);
			case 7: // C3 Rate
				if (m.nrAtoms == 0) return null;
				return percentage2Color(m.c3);
			case 8: // mBI Rate
				if (m.nrModBIPaths == 0) return null;
				return percentage2Color(m.mbi);
			case 9: // BI Rate
				if (m.nrBIPaths == 0) return null;
				return percentage2Color(m.bi);
			default:
				return null;
		}
	}
	
	/**
	 * Generates a color from a percentage value.
	 * @param p a percentage value
	 */
	private Color percentage2Color(float p) {
		// Delegates the percentage-to-color mapping to the application-wide color manager.
		return Application.getInstance().getColorManager().percentage2Color(p);
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		// No foreground override, so text keeps the table's default color.
		return null;
	}
}
