package sota.gui;

import sota.ast.util.ASTManager;

/**
 * This listener update the status of the gui based on the new
 * status of the ast.
 */
public interface GuiUpdateListener {
	/**
	 * Receives the manager whose state changed, so implementations can read its current status.
	 */
	public void guiUpdate(ASTManager ast);
}
