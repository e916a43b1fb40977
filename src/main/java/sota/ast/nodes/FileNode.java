package sota.ast.nodes;

import java.util.TreeSet;

import sota.Logger;
import sota.ast.util.IScheme;
import sota.ast.util.Metrics;

/**
 * Root scope of one source file. Its nodes form a linked list from startNode to endNode with
 * consecutive ids starting at idOffset. Files are ordered by short name only.
 */
public abstract class FileNode implements IScopeNode, Comparable<FileNode> {
	// -----------------------------------------------------
	// ATTRIBUTES
	// -----------------------------------------------------
	/**
	 * Curent available unique id offset
	 */
	protected int idOffset;
	/**
	 * Number of nodes within the file
	 */
	protected int nrNodes;
	/**
	 * First node of the file
	 */
	protected ASTNode startNode;
	/**
	 * Last node of the file
	 */
	protected ASTNode endNode;
	/**
	 * <code>String</code> with the name of the file, not containing the absolute path
	 */
	protected String name;
	/**
	 * <code>String</code> with the full name of the file, containing the absolute path
	 */
	protected String fullName;
	/**
	 * <code>String</code> with the java package of the file
	 */
	protected String packageName = "";
	
	/**
	 * A set of all class nodes wihtin this file, including the inner class nodes
	 */
	protected TreeSet<ASTClassNode> setOfClassNodes;
	/**
	 * A set of all function nodes wihtin this file, including the inner function nodes
	 */
	protected TreeSet<ASTFunctionNode> setOfFunctionNodes;
	/**
	 * A set of the top level class and function nodes within this file
	 */
	protected TreeSet<ASTScopeNode> setOfTopLevelScopeNodes;
	
	/**
	 * Flag indicating whether the file is instrumented or not
	 */
	protected boolean isInstrumented = false;
	
	/**
	 * Replaced by CoverageManager through setMetrics. getLastLineNr reads nrLines from it.
	 */
	protected Metrics metrics;
	
	protected boolean isDirty = false;
	protected boolean isParsedDirty = false;
	
	
	
	/**
	 * FileNode constructor
	 * 
	 * @param name - the filename including the whole file path
	 * @param idOffset - the unique id offset
	 */
	public FileNode(String name, int idOffset) {
		// Initialize the function set
		this.setOfFunctionNodes = new TreeSet<ASTFunctionNode>();
		// Initialize the class node set
		this.setOfClassNodes = new TreeSet<ASTClassNode>();
		// Initialize the scope node set
		this.setOfTopLevelScopeNodes = new TreeSet<ASTScopeNode>();
		
		// Extract the file name from the path string
		String s = name.substring(name.lastIndexOf('\\')+1);
		// Both separator kinds are stripped, so "C:\src/a/B.java" gives "B.java". A name with no
		// separator is kept whole, because lastIndexOf returns -1 and the substring starts at 0.
		s = s.substring(s.lastIndexOf('/')+1);
		this.name = s;
			
		this.fullName = name;
		this.idOffset = idOffset;
		this.nrNodes = 0;
		this.metrics = new Metrics();
	}
	
	abstract public void createASCContent( int instrumentierungsLevel );
	
	
	public void resetHits() {
		// The walk stops at endNode without visiting it. On an empty file start and end are both
		// null, so nothing runs.
		for ( ASTNode i = startNode; i != endNode; i = i.getNextNode() ) {
			if ( i instanceof IStatementNode )
				((IStatementNode) i).resetHits();
		}
	}
	
	// -----------------------------------------------------
	// Factory
	// -----------------------------------------------------
	public void append(ASTNode n) {
		// The first node becomes both the start and the end. Later nodes are linked in both
		// directions after the current end.
		if ( nrNodes == 0 ) {
			startNode = n;
			n.prev = null;
			endNode = n;
		}
		else {
			endNode.setNextNode(n);
			n.setPrevNode(endNode);
			endNode = n;
		}
		// The post-increment gives the first node exactly idOffset. With idOffset 100, the third
		// appended node gets id 102. nrNodes is never decreased here.
		n.setID(idOffset + nrNodes++);
	}
	
	public int getNrNodes() {
		return nrNodes;
	}
	
	/**
	 * Getter for the first node of the file
	 * @return <code>ASTNode</code> the very first node of the file
	 */
	public ASTNode getStartNode() {
		return startNode;
	}
	/**
	 * Getter for the last node of the file
	 * @return <code>ASTNode</code> the very last node of the file
	 */
	public ASTNode getLastNode() {
		return endNode;
	}
	
	/**
	 * The node always goes into the set of all class nodes. It goes into the top-level set only if
	 * it reports isTopLevel. A node the TreeSet ordering treats as equal to an existing one is not
	 * added.
	 */
	public void addClassNode(ASTClassNode cn) {
		this.setOfClassNodes.add(cn);
		if ( cn.isTopLevel() )
			this.setOfTopLevelScopeNodes.add(cn);
		cn.setFileNode(this);
	}
	
	
	/**
	 * Same rules as addClassNode, applied to function nodes.
	 */
	public void addFunctionNode(ASTFunctionNode fn) {
		this.setOfFunctionNodes.add(fn);
		if ( fn.isTopLevel() )
			this.setOfTopLevelScopeNodes.add(fn);
		fn.setFileNode(this);
	}
	
	public boolean isTopLevel() {
		return true;
	}
	
	// -----------------------------------------------------
	// Getter & Setter
	// -----------------------------------------------------
	/**
	 * Method to check if the file contains instrumented source code or not
	 * @return <code>true</code> if the file has been instrumented,
	 * <code>false</code> if not
	 */
	public boolean isInstrumented() {
		return isInstrumented;
	}
	/**
	 * Method to set the flag indicating whether the file has been
	 * instrumented or not.
	 * @param instrumented <code>true</code> if instrumentation was performed,
	 * <code>false</code> if no instrumentation was performed
	 */
	public void isInstrumented(boolean instrumented) {
		this.isInstrumented = instrumented;
	}
	/**
	 * Method to retrieve the name of the file
	 * @return <code>String</code> with the relative file name
	 */
	public String getName() {
		return name;
	}
	/**
	 * Method to retrieve the full name of the file including the absolute path
	 * @return <code>String</code> with the absolute file name
	 */
	public String getFullName() {
		return fullName;
	}
	/**
	 * Method to set the package name of the file
	 * @param s <code>String</code> with the package name of the file
	 */
	public void setPackageName(String s) {
		this.packageName = s;
	}
	/**
	 * Method to retrieve the package name of the file
	 * @return <code>String</code> with the package name of the file
	 */
	public String getPackageName() {
		return this.packageName;
	}
	
	public String getFullQualifiedName() {
		// An empty package gives just the file name. Package "a.b" with "B.java" gives
		// "a.b.B.java". This string is the file's key in an instrumentation scheme's level map.
		return this.packageName + ( ( this.packageName.length()>0 )? "." : "" ) + this.name;
	}

	public String getScope() {
		return "";
	}
	
	public String getIDString() {
		return this.getFullQualifiedName();
	}
	
	/**
	 * Overrides the end that append maintains. The next append links after this node.
	 */
	public void setEndNode(ASTNode dn) {
		endNode = dn;
	}
	
	public ASTNode getEndNode() {
		return endNode;
	}

	public TreeSet<ASTFunctionNode> getFunctionNodes() {
		return setOfFunctionNodes;
	}

	public TreeSet<ASTClassNode> getClassNodes() {
		return setOfClassNodes;
	}
	
	public TreeSet<ASTScopeNode> getTopLevelScopeNodes() {
		return setOfTopLevelScopeNodes;
	}
	
	/**
	 * Two files with the same short name in different directories compare as equal.
	 */
	public int compareTo(FileNode file) {
		return name.compareTo(file.getName());
	}
	
	// -----------------------------------------------------
	// Print methods
	// -----------------------------------------------------
	/**
	 * Method to print the file
	 */
	public void print() {
		Logger.logln(" \nFile : "+name+"\n");
		Logger.logln(" \tnrClasses: "+setOfClassNodes.size());
		Logger.logln(" \tnrFunctions: "+setOfFunctionNodes.size()+"\n");
		
		// Reads the next field directly and runs until null, so unlike resetHits it includes the
		// last node.
		for ( ASTNode n = startNode; n != null; n = n.next )
			n.print();
	}
	
	/**
	 * Method to print the control flow graphs of the file
	 */
	public void printCFG() {
		Logger.logln(" \nCFG of File : "+name+"\n");
		for ( ASTFunctionNode n : setOfFunctionNodes )
			n.printCFG();
	}
	
	public void printNodes() {
		Logger.logln(" \nNodes of File : "+name+"\n");
		for ( ASTNode n = startNode; n != null; n = n.getNextNode() )
			n.printNode();
	}
	
	public void printConditions() {
		Logger.logln(" \nConditions of File : "+name+"\n");
		for ( ASTNode n = startNode; n != null; n = n.getNextNode() )
			if ( n instanceof IConditionNode ) {
				n.print();
				((IConditionNode) n).getCondition().print();
			}
	}
	/**
	 * Method to recursively print the function names starting with an indentation level
	 * @param indent the indentation level
	 */
	public void printFunctions( int indent ) {
		for ( ASTScopeNode sn : setOfClassNodes ) {
			print_indent(indent);
			Logger.logln(" Class: "+ sn.getScope() +"::\t"+sn.getName());
			sn.printFunctions(indent+1);
		}
		for ( ASTScopeNode sn : setOfFunctionNodes ) {
			print_indent(indent);
			Logger.logln(" Function: "+ sn.getScope() +"::\t"+sn.getName()+" ("+((ASTFunctionNode)sn).getArguments()+")");
			sn.printFunctions(indent+1);
		}
	}
	/**
	 * Method to print an indentation level (tabs)
	 * @param indent
	 */
	public void print_indent( int indent ) {
		for ( int i=0; i<indent; ++i )
			Logger.log("\t");
	}

	/**
	 * A file is the top of the parent chain. The null here ends the upward search in
	 * IScheme.getInstrumentationLevel.
	 */
	@Override
	public IScopeNode getParent() {
		return null;
	}

	public Metrics getMetrics() {
		return metrics;
	}
	public void setMetrics(Metrics metrics) {
		this.metrics = metrics;
	}

	/** Creates the instrumentierung for the scope depending on the instrumentation scheme
	 */
	public void createASCContentForScope( IScopeNode node, IScheme ischeme ) {
		// Statement nodes
		ASTNode n = null;
		// Get instrumentation level according to the instrumentation scheme
		int currLevel = ischeme.getInstrumentationLevel( node );
		
		// Node is the file node
		if ( node instanceof FileNode ) {				
			// Create content for the start node
			this.startNode.createASCContent( currLevel );
			// For the file itself the start node is handled here at the file's level, and the walk
			// begins after it.
			n = startNode.getNextNode();
		}
		// Node is local scope node
		else if ( node instanceof ASTScopeNode ) {
			// For a nested scope the walk begins right after the scope node.
			n = ((ASTScopeNode) node).getNextNode();
		}
		
		// Create ASC of the scope node itself
		node.createASCContent( currLevel );
		// Loop over this scope
		while ( n != node.getEndNode() ) {
			// Node if a scope node
			if ( n instanceof IScopeNode ) {
				// A nested scope is handled recursively at its own level. The walk then resumes at
				// that scope's end node, which the next pass handles at this scope's level. It
				// stops on reaching this scope's end node, which this call does not process.
				IScopeNode sn = (IScopeNode) n;
				// Apply the method recursively
				this.createASCContentForScope( sn, ischeme );
				// Jump over the local scope
				n = sn.getEndNode();
			}
			else {
				// Create ASC content for regular node
				n.createASCContent( currLevel );
				// Jump to next node
				n = n.getNextNode();
			}
		}
	}

	public FileNode getFileNode() {
		return this;
	}
	
	
	
	/**
	 * showFile is not used. A null or empty package gives the bare file name.
	 */
	public String getFullyQualifiedName(boolean showPackage, boolean showFile) {
		if( showPackage && ( packageName != null) && ( packageName.length() > 0 )) {
			return packageName + "." + name;
		}
		else {
			return name;
		}
	}
	
	
	
	/**
	 * A file always starts at line 1. It ends at the line count held in its current metrics.
	 */
	public int getFirstLineNr() {
		return 1;
	}
	
	
	
	public int getLastLineNr() {
		return metrics.nrLines;
	}
	
	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
	
	public boolean isDirty() {
		return this.isDirty;
	}
	
	/**
	 * @param isParsedDirty the isParsedDirty to set
	 */
	public void setParsedDirty(boolean isParsedDirty) {
		this.isParsedDirty = isParsedDirty;
	}

	/**
	 * @return the isParsedDirty
	 */
	public boolean isParsedDirty() {
		return isParsedDirty;
	}
	
	public void clearASCContent() {
		// Covers the same range as resetHits, from startNode up to but not including endNode.
		for (ASTNode n = startNode; n != endNode; n = n.getNextNode())
			n.ascContent = "";
	}
}
