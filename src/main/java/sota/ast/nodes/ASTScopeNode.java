/*
 * Models a named scope, a class or function, within a parsed file: it holds nested class and
 * function scopes, its parent scope and its file node. setFileNode and setQualifiedName must run
 * before getIDString or getFullyQualifiedName, because those read fileNode and qualifiedName.
 * printFunctions walks the nested scopes recursively, and for function scopes setEndNode also
 * registers the end node as an exit.
 */
package sota.ast.nodes;

import java.util.TreeSet;

import sota.Logger;
import sota.ast.util.Metrics;

public abstract class ASTScopeNode extends ASTNode implements IScopeNode {

	protected String scopeName;
	protected String name;
	protected String qualifiedName;
	protected IScopeNode parent;
	protected FileNode fileNode;

	/**
	 * TreeSet keeps children in their natural ordering and drops any child that compares equal to
	 * one already present.
	 */
	protected TreeSet<ASTFunctionNode> setOfFunctionNodes;
	protected TreeSet<ASTClassNode> setOfClasseNodes;
	protected ASTNode endNode;

	protected boolean isTopLevel = false;
	protected boolean isFirstLevelFunction = false;

	protected Metrics metrics;

	public ASTScopeNode(int ln, String s, String n, IScopeNode p) {
		super(ln, "");
		setOfFunctionNodes = new TreeSet<ASTFunctionNode>();
		setOfClasseNodes = new TreeSet<ASTClassNode>();
		scopeName = s;
		name = n;
		parent = p;

		metrics = new Metrics();

		if ("".equals(s))
			isTopLevel = true;

		// Function nodes need a non-null parent here.
		if (this instanceof ASTFunctionNode && parent.isTopLevel())
			isFirstLevelFunction = true;
	}

	/**
	 * Prepends each ancestor's name up to the file node, then appends this name: method m in class
	 * A, whose parent is the file, gives "A.m".
	 */
	protected void setQualifiedName() {
		IScopeNode p = parent;
		qualifiedName = "";

		while (!(p instanceof FileNode) && p != null) {
			qualifiedName = p.getName() + "." + qualifiedName;
			p = p.getParent();
		}

		qualifiedName += getName();
	}

	public void addClassNode(ASTClassNode cn) {
		setOfClasseNodes.add(cn);
	}

	public TreeSet<ASTClassNode> getClassNodes() {
		return setOfClasseNodes;
	}

	public void addFunctionNode(ASTFunctionNode fn) {
		setOfFunctionNodes.add(fn);
	}

	public TreeSet<ASTFunctionNode> getFunctionNodes() {
		return setOfFunctionNodes;
	}

	public void setEndNode(ASTNode node) {
		endNode = node;
		// A function's end node must be an ASTStatementNode, because it is also added as an exit
		// node.
		if (this instanceof ASTFunctionNode)
			((ASTFunctionNode) this).addExitNode((ASTStatementNode) node);
	}

	public ASTNode getEndNode() {
		return endNode;
	}

	public ASTNode getStartNode() {
		return this;
	}

	public boolean isTopLevel() {
		return isTopLevel;
	}

	public boolean isFirstLevelFunction() {
		return isFirstLevelFunction;
	}

	public String getScope() {
		return scopeName;
	}

	/**
	 * With scope "Outer", name "run" and arguments "int x", the result is the file's qualified
	 * name followed by ":Outer::run(int x)"; an empty scope drops the "Outer::" part.
	 */
	public String getIDString() {
		String idString = fileNode.getFullQualifiedName() + ":";

		if (!scopeName.equals(""))
			idString += scopeName + "::";

		idString += name;

		if (this instanceof ASTFunctionNode)
			idString += "(" + ((ASTFunctionNode) this).arguments + ")";

		return idString;
	}

	public void printFunctions(int indent) {
		for (ASTScopeNode sn : setOfClasseNodes) {
			print_indent(indent);
			Logger.logln(" Class: " + sn.getScope() + "::\t" + sn.getName());
			sn.printFunctions(indent + 1);
		}

		for (ASTScopeNode sn : setOfFunctionNodes) {
			print_indent(indent);
			Logger.logln(" Function: " + sn.getScope() + "::\t" + sn.getName() +
					" (" + ((ASTFunctionNode) sn).getArguments() + ")");
			sn.printFunctions(indent + 1);
		}
	}

	public void print_indent(int indent) {
		for (int i = 0; i < indent; i++)
			Logger.log("\t");
	}

	public IScopeNode getParent() {
		return parent;
	}

	public FileNode getFileNode() {
		return fileNode;
	}

	public void setFileNode(FileNode node) {
		fileNode = node;
	}

	public Metrics getMetrics() {
		return metrics;
	}

	public void setMetrics(Metrics ms) {
		metrics = ms;
	}

	public String getFullyQualifiedName(boolean showPackages, boolean showFiles) {
		return (showPackages && fileNode.getPackageName().length() > 0 ? fileNode.getPackageName() + "." : "") +
				(showFiles ? fileNode.getName() + ":" : "") +
				qualifiedName;
	}

	public int getFirstLineNr() {
		return lineNr;
	}

	/**
	 * Follows next links to the first compound node and returns the line of that node's end node;
	 * a compound node must follow this one.
	 */
	public int getLastLineNr() {
		ASTNode node = next;
		while (!(node instanceof ASTCompoundNode)) {
			node = node.getNextNode();
		}

		return ((ASTCompoundNode) node).getEndNode().getLineNr();
	}

}
