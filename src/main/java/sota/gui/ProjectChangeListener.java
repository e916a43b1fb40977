package sota.gui;

import sota.ast.util.ASTManager;

/**
 * This listener is informed when ever something changes in the
 * projekt. It is used to update the views accordingly.
 * 
 */
public interface ProjectChangeListener {
	/**
	 * Receives the manager of the changed project, so views can refresh from it.
	 */
	public void projectChanged(ASTManager ast);
}
