package sota.ast.nodes;

import java.util.ArrayList;
import java.util.Vector;

import sota.Logger;

/**
 * Superclass for all kinds of jumps.
 */
public abstract class ASTJumpNode extends ASTStatementNode{

	/** Pointer to the targetNode of this jump node*/
	protected ASTNode targetNode; 

	/** Label name */
	protected String label;
	
	/** Is this node a return statement?*/
	protected boolean isReturn;

	/** Is this node a continue statement?*/
	protected boolean isContinue;

	/** Is this node a break statement?*/
	protected boolean isBreak;
	
	/** Is this node a throw statement?*/
	protected boolean isThrow;
	
	/** Is this node a goto statement?*/
	protected boolean isGoto;

	/** Try nodes that surround this jump*/
	protected ArrayList<ASTTryNode> listOfTryNodes = new ArrayList<ASTTryNode>();
	
	/**
	 * Built lazily on the first call to getListOfFinallyNodes and then reused.
	 */
	protected ArrayList<ASTNode> listOfFinallyNodes = null;
	
	
	/**
	 * Constructor sets the label for the jump node
	 */
	public ASTJumpNode(int ln, String s, String l){
		super(ln, s);
		isReturn = false;
		isContinue = false;
		isBreak = false;
		isThrow = false;
		isGoto = false;
		label = l;
	}

	/**
	 * The jump kind flags are independent. Setting one does not clear the others.
	 */
	public void isGoto(boolean b){
		isGoto = b;
	}

	public boolean isGoto(){
		return isGoto;
	}

	public void isReturn(boolean b){
		isReturn = b;
	}

	public boolean isReturn(){
		return isReturn;
	}

	public void isBreak(boolean b){
		isBreak = b;
	}

	public boolean isBreak(){
		return isBreak;
	}

	public void isContinue(boolean b){
		isContinue = b;
	}

	public boolean isContinue(){
		return isContinue;
	}

	public void isThrow(boolean b){
		isThrow = b;
	}

	public boolean isThrow(){
		return isThrow;
	}

	/**
	 * Sets this jumpnode's isVirtual variable.
	 */
	public void isVirtual(boolean b){
		isVirtual = b;
	}

	/**
	 * Used to link nodes
	 */
	public void setTarget(ASTNode targetNode){
		this.targetNode = targetNode;

	}

	/**
	 * @return the target node of this jump node
	 */
	public ASTNode getTargetNode(){
		return targetNode;
	}


	public String getLabel(){
		return label;
	}


	/**
	 * Adds a vector of try nodes that surround this jump
	 */
	public void addTryNodes(Vector<ASTTryNode> n){
		// Appends in reverse vector order. For example, a vector [a, b, c] appends c, then b, then
		// a.
		for(int i = n.size()-1; i >= 0; i--){
			listOfTryNodes.add( n.elementAt(i));
		}
	}
	
	public ArrayList<ASTNode> getListOfFinallyNodes(){
		// Computed only once. Try nodes added after the first call are not reflected in this list.
		if(listOfFinallyNodes==null){
			listOfFinallyNodes = new ArrayList<ASTNode>(); 
			for(ASTTryNode n : listOfTryNodes){
				if(n.getFinallyNode()!=null){
					listOfFinallyNodes.add(n.getFinallyNode());
				}
			}
		}
		return listOfFinallyNodes;
	}

	/**
	 * @return the list of try nodes of this jump
	 */
	public ArrayList<ASTTryNode> getListOfTryNodes(){
		return listOfTryNodes;
	}

	/**
	 * Prints this node. Overloading from ASTNode.
	 */
	public void printNode(){
		Logger.log("---");
		printReach();
		// A jump without a target prints only its ID and stops.
		if(targetNode == null){
			Logger.logln("<" + id + ">" + "<V-Jump> (no target!)");
			return;
		}
		if(!isVirtual){
			Logger.log("<" + id + ">" + "<Jump");
			for(ASTNode n : getListOfFinallyNodes()){
				Logger.log(" -> " + n.getID());
			}
			Logger.log(" -> " + targetNode.getID() +">");
			Logger.log("<" + nrHits +">");
			if(!label.equals(""))Logger.log("<"+label+">"); 
			Logger.logln("---\n" + content);
		}
		else{
			Logger.logln("<" + id + ">" + "<V-Jump -> " + targetNode.getID() +">");
		}
	}
	public String getNodeString(){
		String s = super.getNodeString();
		if(targetNode == null){
			return s+"<V-Jump> (no target!)";
		}
		s+="<Jump";
		s+= " -> " + targetNode.getID() +">";
		if(!label.equals(""))s+="<"+label+">";
		return s;
	}

	/**
	 * Prints the CFG entry of this node. Overloading from ASTNode
	 */
	public void printCFG(){
		// Requires a target to be set.
		Logger.logln("(" + id +"#"+nrHits+ " -> " + targetNode.getID() + ")-P\n");
	}
}
