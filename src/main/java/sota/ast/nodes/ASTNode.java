package sota.ast.nodes;

import sota.Logger;

/**
 * Base AST node. compareTo orders nodes by ID.
 */
public class ASTNode implements Comparable<ASTNode>{
	/** Unique ID of this node */
	protected int id;

	/** Next node in the AST */
	protected ASTNode next;

	/** Previous node in the AST*/
	protected ASTNode prev;

	/** Stores the text context of this node from the source code file */
	protected String content;

	/**
	 * Source line number of this node.
	 */
	protected int lineNr = 0;

	protected ASTFunctionNode functionNode;

	/** Indicates whether this node is only "virtual" or a real node */
	protected boolean isVirtual;

	protected boolean isDirectReachable;

	protected boolean isReachable;

	/** Relevant AST content of the source code of this node.
	 * Is used to re-generate relevant code from an AST or vice versa.
	 */
	protected String ascContent;

	/**
	 * Set by a branch node when it links this node as one of its branches.
	 */
	protected ASTBranchNode controlingBranchNode = null;


	/**
	 * Type codes are grouped by tens: 20s for statements, 30s for branches, 40s for conditions.
	 * getType never returns SCOPE, CASE, CATCH, BRANCH or CONDITION.
	 */
	public static final int NODE = 0;
	public static final int DO = 1;

	public static final int SCOPE = 10;

	public static final int STATEMENT = 20;
	public static final int CASE = STATEMENT+1;
	public static final int CATCH = STATEMENT+2;
	public static final int JUMP = STATEMENT+3;

	public static final int BRANCH = 30;
	public static final int SWITCH = BRANCH+1;
	public static final int TRY = BRANCH+2;

	public static final int CONDITION = 40;
	public static final int IF = CONDITION+1;
	public static final int ITERATION = CONDITION+2;

	/**
	 * Constructor, sets ascContent to an empty string and marks the node
	 * as a real, not yet reachable node.
	 */
	public ASTNode(int ln, String s){
		isReachable = false;
		isDirectReachable = false;
		content = s;
		ascContent = "";
		isVirtual = false;
		lineNr = ln;
	}
	/**
	 * Constructor, sets content and ascContent to an empty string and marks
	 * the node as virtual.
	 */
	public ASTNode(int ln){
		isReachable = false;
		isDirectReachable = false;
		content = "";
		ascContent = "";
		isVirtual = true;
		lineNr = ln;
	}

	public ASTFunctionNode getFunctionNode(){
		return functionNode;
	}

	public void setFunctionNode(ASTFunctionNode functionNode){
		this.functionNode = functionNode;
		// functionNode must not be null. If and iteration nodes also register themselves with the
		// function as condition nodes.
		switch (getType()) {
		case IF:
		case ITERATION:
			functionNode.addConditionNode((IConditionNode)this);
			break;
		default:
			break;
		}
	}
	public void setControlingBranchNode(ASTBranchNode n){
		controlingBranchNode = n;
	}
	public ASTBranchNode getControlingBranchNode(){
		return controlingBranchNode;
	}

	/**
	 * Sets the ID of this node.
	 */
	public void setID(int i){
		id = i;
	}

	/**
	 * @return the ID of this node
	 */
	public int getID(){
		return id;
	}

	/**
	 * Sets the prev-node pointer of this node.
	 */
	public void setPrevNode(ASTNode n){
		prev = n;
	}

	/**
	 * @return the prev-node of this node.
	 */
	public ASTNode getPrevNode(){
		return prev;
	}

	/**
	 * Sets the next-node pointer of this node.
	 */
	public void setNextNode(ASTNode n){
		next = n;
	}

	/**
	 * @return the next-node of this node.
	 */
	public ASTNode getNextNode(){
		return next;
	}

	/**
	 * Modifies the content parameter of this node.
	 */
	public void setContent(String s){
		content = s;
	}

	/**
	 * @return the content of this node.
	 */
	public String getContent(){
		return content;
	}

	public int getLineNr(){
		return lineNr;
	}

	public int getType(){
		// The first match wins, so a class matching several checks gets the code of the earliest
		// one.
		if(this instanceof ASTIfNode) return IF;
		if(this instanceof ASTSwitchNode) return SWITCH;
		if(this instanceof ASTIterationNode) return ITERATION;
		if(this instanceof ASTDoNode) return DO;
		if(this instanceof ASTJumpNode) return JUMP;
		if(this instanceof IStatementNode) return STATEMENT;
		if(this instanceof ASTTryNode) return TRY;
		return NODE;
	}

	/**
	 * @return true when isVirtual is true
	 */
	public boolean isVirtual(){
		return isVirtual;
	}

	/**
	 * Set a node to "virtual"
	 */
	public void isVirtual(boolean b){
		isVirtual = b;
	}


	public boolean isReachable(){
		return isReachable;
	}

	public void isReachable(boolean b){
		isReachable = b;
	}

	public boolean isDirectReachable(){
		return isDirectReachable;
	}

	public void isDirectReachable(boolean b){
		isDirectReachable = b;
	}	

	/**
	 * Commits the ascContent information for the node 
	 */
	public void createASCContent(int level){
		// Appends on every call, so calling this twice duplicates the content. level is unused
		// here.
		ascContent += content;
	}

	/**
	 * Sets the ascContent variable.
	 */
	public void setASCContent(String s){
		ascContent = s;
	}

	/**
	 * Appends to the ascContent variable.
	 */
	public void appendToASCContent(String s){
		ascContent += s;
	}

	/**
	 * @return the ascContent variable
	 */
	public String getASCContent(){
		return ascContent;
	}

	/**
	 * Prints the content of this node directly.
	 */
	public void print(){
		Logger.logln(content);
	}

	/**
	 * Print a representation of this node to the Logger
	 * just containing the key ID and relation to other 
	 * nodes in the graph.
	 */
	public void printCFG(){
		Logger.logln("(" + id + ")");
		Logger.logln(" |");
	}

	/**
	 * Prints the reachability marker of this node.
	 */
	public void printReach(){
		// Direct reachability takes precedence over plain reachability, and N marks neither.
		if(isDirectReachable){
			Logger.log("<D");
		}else if(isReachable){
			Logger.log("<R");
		}else{
			Logger.log("<N");
		}
		Logger.log(">");
	}

	/**
	 * Prints this ASTNode content to the console.
	 */
	public void printNode(){
		Logger.logln("---");
		printReach();
		if(isVirtual){
			Logger.logln("<"+ id + "><V>"+"----------");
		} else {
			Logger.logln("<"+ id + ">"+"----------\n"+content);
		}
	}

	public String getReachString(){
		String s = "";
		if(isDirectReachable){
			s+="<D";
		}else if(isReachable){
			s+="<R";
		}else{
			s+="<N";
		}
		s+=">";
		return s;
	}
	/**
	 * @return a string representation of this node
	 */
	public String getNodeString(){
		String s = "---<L:"+lineNr+">-<ID:"+id + ">-"+getReachString();
		if(isVirtual){
			s += "<V>";
		}
		return s + "-" ;
	}

	public int compareTo(ASTNode n){
		// A difference of IDs. The sign is correct only while the difference fits in an int.
		return id - n.getID();
	}
}
