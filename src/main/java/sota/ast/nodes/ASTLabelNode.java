package sota.ast.nodes;

import java.util.HashSet;

import sota.Logger;

/**
 * Superclass for all kinds of labels.
 */
public abstract class ASTLabelNode extends ASTNode{

	/** Jump node referencing this label*/
	protected HashSet<ASTJumpNode> setOfJumpNodes = new HashSet<ASTJumpNode>(); 

	/** Label name */
	protected String label;


	public ASTLabelNode(int ln, String s, String l){
		super(ln, s);
		label = l;

	}

	/**
	 * Used to link nodes
	 */
	public void addJumpNode(ASTJumpNode jn){
		// Being a set, the same jump node is stored once. Iteration order, and therefore printed
		// ID order, is unspecified.
		setOfJumpNodes.add(jn);

	}

	/**
	 * @return the jump nodes referencing this label
	 */
	public HashSet<ASTJumpNode> getSetOfJumpNodes(){
		return setOfJumpNodes;
	}


	/**
	 * Returns the label name as given to the constructor.
	 */
	public String getLabel(){
		return label;
	}


	/**
	 * Prints this node. Overloading from ASTNode.
	 */
	public void printNode(){
		Logger.log("---");
		printReach();
		Logger.log("<" + id + ">" + "<Label: "+label+"><JN: ");
		for(ASTNode n : setOfJumpNodes){
			Logger.log(n.getID()+" ");
		}
		Logger.logln(">" + "---\n" + content);
	}
	public String getNodeString(){
		String s = super.getNodeString();
		s+= "<Label: "+label+"><JN: ";
	for(ASTNode n : setOfJumpNodes){
		s+=n.getID()+" ";
		}
		return s+ " >";
	}

}
