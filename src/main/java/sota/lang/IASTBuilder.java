/*
 * Contract for a language builder that fills an ASTManager from a named file.
 */
package sota.lang;

import sota.ast.util.ASTManager;

public interface IASTBuilder {

	public boolean buildAST(ASTManager ast, String filename);
	
}
