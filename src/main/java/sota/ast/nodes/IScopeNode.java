/*
 * Describes a scope that owns class and function nodes and a linked run of AST nodes ending at its
 * end node; FileNode implements it. Instrumentation walks a scope from its start to its end node,
 * recursing into nested scopes and resuming at their end nodes.
 */
package sota.ast.nodes;

import java.util.TreeSet;

import sota.ast.util.Metrics;

public interface IScopeNode {
	// -----------------------------------------------------
	// ASTClassNode methods
	// -----------------------------------------------------
	public void addClassNode(ASTClassNode cn);
	public TreeSet<ASTClassNode> getClassNodes();

	// -----------------------------------------------------
	// ASTFunctionNode methods
	// -----------------------------------------------------
	public void addFunctionNode(ASTFunctionNode fn);
	public TreeSet<ASTFunctionNode> getFunctionNodes();
	
	// -----------------------------------------------------
	// ASTNode methods
	// -----------------------------------------------------
	public ASTNode getStartNode();
	public void setEndNode( ASTNode node );
	public ASTNode getEndNode();

	/**
	 * Chain of enclosing scopes, ending at null as FileNode returns; IScheme climbs it, using
	 * getIDString as the lookup key, so the nearest listed scope's level wins.
	 */
	public IScopeNode getParent();
	public boolean isTopLevel();
	public FileNode getFileNode();
	public String getScope();
	public String getIDString();
	public String getName();
	
	public String getFullyQualifiedName(boolean showPackage, boolean showFileName);

	public Metrics getMetrics();
	public void setMetrics(Metrics metrics);
	
	public int getFirstLineNr();
	public int getLastLineNr();
	
	public void createASCContent( int instrumentierungsLevel );
	
}
