package sota.ast.nodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

import sota.Logger;
import sota.ast.util.ASTManager;

/**
 * The class <b>ASTFunctionNode</b> represents a function declaration in the AST
 * 
 *
 */
public abstract class ASTFunctionNode extends ASTScopeNode implements IStatementNode {
	protected Stack<ASTBranchNode> stackOfBranchNodes;
	protected String arguments;
	protected String modifiers;
	protected int nrPrimaryConditions = 0;
	protected Vector<Integer> nrAtoms = new Vector<Integer>();
	protected ASTStatementNode entryNode;
	protected ArrayList<IConditionNode> listOfConditionNodes; 
	protected HashSet<ASTStatementNode> setOfExitNodes = new HashSet<ASTStatementNode>();
	private int nrHits;
	
	/**
	 * Constructor
	 * 
	 * @param ln the the linenumber which represents the line in the source code to which this node is related to
	 * @param content the content of the node
	 * @param scope the qualified scope of the function
	 * @param modifiers the modifiers of the function
	 * @param name the name of the function
	 * @param arguments the arguments of the function
	 * @param parent the parent node
	 */
	public ASTFunctionNode(int ln, String content, String scope,  String modifiers, String name, String arguments, IScopeNode parent) {
		super(ln, scope, name, parent);
		this.content = content;
		this.arguments = arguments;
		this.modifiers = modifiers;
		setQualifiedName();
		listOfConditionNodes = new ArrayList<IConditionNode>();
		stackOfBranchNodes = new Stack<ASTBranchNode>();
		// The function node is its own owning function.
		functionNode = this;
	}

	/**
	 * Creates the annotated source code
	 * @param level the count of brackets (nested level)
	 */
	@Override
	public abstract void createASCContent(int level);
	
	/**
	 * Checks if the modifiers contain the keyword 'private'
	 * 
	 * @return true if the node has the modifier 'private' otherwise false
	 */
    public boolean isPrivate() {
    	// Matches only when the keyword has a space on each side within the modifiers string.
    	return this.modifiers.contains(" private ");
    }
	
	/**
	 * Checks if the modifiers contain the keyword 'protected'
	 * 
	 * @return true if the node has the modifier 'protected' otherwise false
	 */
    public boolean isProtected() {
    	return this.modifiers.contains(" protected ");
    }
    
	
	/**
	 * Adds a condition node - which can contain multiple search conditions - to the list of conditions
	 * of the function. The conditions are the corresponding conditions for each branch instruction. The
	 * list will be used for numerating the conditions
	 * 
	 * @param cs the condition node
	 * 
	 * @see numerateConditions()
	 */
	public void addConditionNode(IConditionNode cs) {
		this.listOfConditionNodes.add(cs);
	}
	
	/**
	 * Returns the arguments of the function
	 * @return the arguments
	 */
	public String getArguments() {
		return arguments;
	}
	
	/**
	 * Returns the name of the function as the designator
	 * @return the name of the function
	 */
    @Override
    public String getName() {
		// Includes the arguments: name "f" with arguments "int a" gives "f (int a)". Use
		// getFunctionName for the bare name.
		return name + " (" + arguments + ")";
	}
	
    /**
     * Returns the name of the function as the declaration name
     * @return the name of the function
     */
	public String getFunctionName() {
		return name;
	}
	
	/**
	 * Sets the entry node, which is the first statement in this function
	 * 
	 * @param en the entry node
	 */
	public void setEntryNode(ASTStatementNode en) {
		entryNode = en;
	}
	
	/**
	 * Returns the first statement in this function
	 * 
	 * @return the entry node
	 */
	public ASTStatementNode getEntryNode() {
		return entryNode;
	}
	
	/**
	 * Adds an exit node, which is the jump node - return statement of this function
	 * 
	 * @param en the exit node
	 */
	public void addExitNode(ASTStatementNode en) {
		setOfExitNodes.add(en);
	}
	
	/**
	 * Returns all exit nodes of this function, which are return nodes
	 * 
	 * @return the exit nodes
	 */
	public HashSet<ASTStatementNode> getSetOfExitNodes() {
		return setOfExitNodes;
	}
	
	/**
	 * Starts the search for reachable nodes, starting at the entry node
	 * 
	 * @see findReachableNodes(ASTNode n)
	 */
	public void findReachableNodes() {
		// The walk starts at the node after the function node, not at entryNode.
		findReachableNodes(next);
	}
	
	/**
	 * Finds all reachable nodes
	 * 
	 * The search ends at the function end node. External function calls are not followed.
	 * 
	 * The resulting node list defines the minimal list of nodes, which have to be covered by
	 * a test case
	 * 
	 * @param n the node from which to start the search
	 */
	private void findReachableNodes(ASTNode n) {
		// Straight-line nodes are walked in this loop; branch, do, jump and compound nodes leave
		// it for the recursive handling below.
		while(true) {		
			// reaching the end node of the innermost branch instruction closes it
			if(!stackOfBranchNodes.empty() && stackOfBranchNodes.peek().getEndNode() == n) {
				stackOfBranchNodes.pop().addExitNode(n);
			}
			// The end-of-branch check runs before this check, so a node that was already visited
			// still closes its branch. Stopping at visited nodes is what ends the recursion on
			// loops and joins.
			if(n.isReachable()) return;

			n.isReachable(true); // tag nodes reached
			if(n == endNode) return;
			// Reaching a recorded exit of the innermost open branch closes that branch and ends
			// this path.
			if(!stackOfBranchNodes.empty() && stackOfBranchNodes.peek().getSetOfExitNodes().contains(n)) {
				stackOfBranchNodes.pop();
				return;
			}
			// these nodes are handled below
			if(n instanceof ASTDoNode || n instanceof ASTBranchNode || n instanceof ASTJumpNode
					|| n instanceof ASTCompoundNode)
				break;
			
			// set the following node directly reachable
			n.getNextNode().isDirectReachable(true);
			n = n.getNextNode();	
		}
		
		if(n instanceof ASTDoNode) {
			// The iteration node is pushed here, so the loop's end node later closes it.
			stackOfBranchNodes.push(((ASTDoNode)n).getIterationNode());
			// set the following node directly reachable
			n.getNextNode().isDirectReachable(true);
			
			findReachableNodes(n.getNextNode());
			return;
		}
		else if(n instanceof ASTBranchNode) {
			// The while part of a do-while is not pushed again; the do node already pushed it.
			if (!(n instanceof ASTIterationNode) || !((ASTIterationNode) n).hasDoNode())
				stackOfBranchNodes.push((ASTBranchNode)n);
			
			if(n instanceof ASTIfNode) {
				// --- root of the false-path ------------------------
				// set the following node directly reachable
				n.getNextNode().isDirectReachable(true);
				findReachableNodes(n.getNextNode());
				
				// --- root of the true-path -------------------------
				if(stackOfBranchNodes.empty() || stackOfBranchNodes.peek() != n)
					stackOfBranchNodes.push((ASTBranchNode)n);
				findReachableNodes(((ASTIfNode)n).getElseNode());
				return;
			}
			else if(n instanceof ASTIterationNode) {
				// May be null; both uses below check for that.
				Condition cond = ((ASTIterationNode)n).getCondition();
				// root of the while true -------------------------
				// set the following node directly reachable
				if (!((ASTIterationNode) n).hasDoNode()) {
					n.getNextNode().isDirectReachable(true);
					findReachableNodes(n.getNextNode());
				}
				// --- root of the false-path ------------------------
				if (cond != null && cond.isTrueAtom()) { // while (true) { };
					// No path leaves through the condition, so the end node is not followed from
					// here; the loop branch is only closed.
					if (!stackOfBranchNodes.isEmpty())
						stackOfBranchNodes.pop();
				} else { // while (a=b) { }
					// For a do-while the body was already walked from the do node, so only the
					// exit path is followed here.
					if (((ASTIterationNode) n).hasDoNode())
						((ASTIterationNode) n).getEndNode().isDirectReachable(true);
					
					findReachableNodes(((ASTIterationNode) n).getEndNode());
					((ASTIterationNode) n).addExitNode(((ASTIterationNode) n).getEndNode());
				}
				return;
			}
			else if(n instanceof ASTSwitchNode) {
				for(ASTCaseNode cn: ((ASTSwitchNode)n).getListOfCases()) {
					findReachableNodes(cn);
					// The branch is pushed again only if the previous case closed it, so it never
					// appears twice on the stack.
					if(!stackOfBranchNodes.empty() && stackOfBranchNodes.peek() == n)
						continue;
					stackOfBranchNodes.push((ASTBranchNode)n);
				}
				return;
			}
			else if(n instanceof ASTTryNode) {
				// --- root of no exception path------------------------
				n.getNextNode().isDirectReachable(true);
					
				// The no-exception path is walked first, then each catch block, with the try node
				// pushed again between paths.
				findReachableNodes(n.getNextNode());
				if(stackOfBranchNodes.empty() || stackOfBranchNodes.peek() != n)
					stackOfBranchNodes.push((ASTBranchNode)n);
				
				
				// --- root of the exception-path(s) -------------------------
				for(ASTCatchNode cn: ((ASTTryNode)n).getListOfCatches()) {
					findReachableNodes(cn);
					if(!stackOfBranchNodes.empty() && stackOfBranchNodes.peek() == n)
						continue;
					stackOfBranchNodes.push((ASTBranchNode)n);
				}
				return;
			}
		}
		else if(n instanceof ASTJumpNode) { // continue the search
			Stack<ASTBranchNode> stack = new Stack<ASTBranchNode>();
			
			if(((ASTJumpNode)n).isReturn()) {
				// The return becomes an exit of the function and of every open branch. The stack
				// itself is left unchanged for the caller.
				setOfExitNodes.add((ASTJumpNode)n);
				// mark all open branch instructions as left by this return statement
				for(ASTBranchNode bn: this.stackOfBranchNodes) {
					bn.addExitNode(n);
				}
				return;
			}
			
			// mark all branch instructions, until the jump statement ends, as 'stopped'-branch instruction
			// get the target node of the jump
			int targetID = ((ASTJumpNode)n).getTargetNode().getID();
			
			// Closes open branches whose ID range does not contain the jump target; both bounds
			// are inclusive here. For example, target 30 keeps a loop spanning 10 to 40 open but
			// closes one spanning 12 to 20.
			while(!stackOfBranchNodes.isEmpty()) { // search for a connected branch instruction,
				ASTBranchNode bn = stackOfBranchNodes.peek();

				if (targetID >= bn.getID() && targetID <= bn.getEndNode().getID())
					break;
				bn.addExitNode(n);
				stack.push(stackOfBranchNodes.pop());
				
				if(stackOfBranchNodes.empty()) 
					break;
			}
			// follow the jump if it is not a throw call which tears down the complete program-control-flow
			if (!((ASTJumpNode) n).isThrow() || ((ASTJumpNode) n).getTargetNode() != this.endNode)
				findReachableNodes(((ASTJumpNode)n).getTargetNode());
			
			// restore the branch instructions removed above
			while(!stack.empty()) {
				// Popping the temporary stack pushes the branches back in their original order.
				stackOfBranchNodes.push(stack.pop());
			}
			return;
		}
		else if(n instanceof ASTCompoundNode) {
			ASTCompoundNode cn = (ASTCompoundNode)n;
			// Later parts of a split statement are decided by the node placed before the
			// statement's first part.
			if (!cn.isStartNode())	{
				if (cn.getStartNode().getPrevNode().getPrevNode() instanceof ASTIterationNode
						&& ((ASTIterationNode) cn.getStartNode().getPrevNode().getPrevNode()).getLoopNode() == cn.getStartNode().getPrevNode())
					return; //while, for,...
				if (cn.getStartNode().getPrevNode() instanceof ASTTryNode) {
					ASTTryNode tn = (ASTTryNode)cn.getStartNode().getPrevNode();
					// Without a finally block, the walk continues at the try's end node.
					if (tn.getFinallyNode() == null)
						findReachableNodes(tn.getEndNode());
					return; //try { try {a(); } finally {} }
				}
				if (cn.getStartNode().getPrevNode() instanceof ASTCatchNode) {
					ASTCatchNode ctn = (ASTCatchNode)cn.getStartNode().getPrevNode();
					if (!ctn.isFinally()) {
						if (!stackOfBranchNodes.empty() && stackOfBranchNodes.peek() == ctn.getTryNode())
							stackOfBranchNodes.pop();	
						return; // try { return a();} catch() { }
					} else {
						// If the try's end node is not among its exits, this path ends inside the
						// finally block.
						if (!ctn.getTryNode().getSetOfExitNodes().contains(ctn.getTryNode().getEndNode())) {
							if (!stackOfBranchNodes.empty() && stackOfBranchNodes.peek() == ctn.getTryNode())
								stackOfBranchNodes.pop();	
							return; //try { return c();} finally { }
						}
					}
				}					
					
			}
		}
		// All remaining cases continue with the next node.
		n.getNextNode().isDirectReachable(true);
		findReachableNodes(n.getNextNode());
	}
	
	/**
	 * Completes this function - all required parameters are set. 
	 * After this step the function AST node is ready for further use
	 */
	public void completeFunction(ASTManager ast) {
		// Branch nodes are completed first because the reachability walk below reads their end
		// nodes, else nodes, cases and catches.
		completeBranchNodes();
		
		// numerate all conditions of branch construct for the instrumentation
		numerateConditions();

		// set the following node directly reachable
		next.isDirectReachable(true);
		
		// find all reachable nodes - especially needed after 'return' and 'throw' statements
		findReachableNodes();
		// remove unreachable nodes from the list of exits
		HashSet<ASTStatementNode> unreachableNodes = new HashSet<ASTStatementNode>();
		// Unreachable exits are collected first and removed after the loop; removing them inside
		// the loop would throw ConcurrentModificationException.
		for(ASTStatementNode n: this.setOfExitNodes) {
			if(!n.isReachable()) 
				unreachableNodes.add(n);
		}
		this.setOfExitNodes.removeAll(unreachableNodes);
	}
	
	// method to determine how many conditions a function contains and to numerate them
	public void numerateConditions() {
		int i = 0;
		for(IConditionNode n: this.listOfConditionNodes) {	
			// Each condition node gets the next index (0, 1, 2, ...), and its result is stored at
			// that index. For example, results 2, 1 and 3 give nrPrimaryConditions 3 and nrAtoms
			// [2, 1, 3]. The index must equal the vector size, or add throws.
			i = n.numerateCondition(this.nrPrimaryConditions);
			this.nrAtoms.add(this.nrPrimaryConditions++, i);
		}
	}
	
	/**
	 * Completes all branch nodes of this function
	 * 
	 * This method traverses through the complete list of nodes of this function and
	 * calls the completeNode() method of every branch node, such as if nodes or do-while nodes
	 * 
	 * 
	 */
	public void completeBranchNodes() {
		// endNode is excluded and must be reached through the next links, or the loop dereferences
		// null.
		for(ASTNode n = next; n != endNode; n = n.getNextNode()) {
			if(n instanceof ASTBranchNode) 
				((ASTBranchNode)n).completeNode();
		}
	}


	/**
	 * Returns the function hits
	 */
	@Override
	public int getNrHits() {
		return nrHits;
	}
		
	/**
	 * Sets the function hits
	 * @param i the number of hits
	 */
	@Override
	public void setNrHits(int i) {
		nrHits = i;
	}
		
	/**
	 * Increases the function hits
	 * @return the new number of hits
	 */
	@Override
	public int incNrHits() {
		return ++nrHits;
	}
	
	/**
	 * Increases the function hits
	 * @param i the count of additional hits
	 * @return the new number of hits
	 */
	@Override
	public int incNrHits(int i) {
		nrHits += i;
		return nrHits;
	}

	@Override
	public int decNrHits(int i) {
		nrHits -= i;
		// Clamped at zero: 3 hits minus 5 gives 0.
		if (nrHits < 0) nrHits = 0;
		return nrHits;
	}

	/**
	 * Resets all FunctionNode dependent data
	 * 
	 * Sets all function hits to zero and prepares the method for data collection
	 */
	@Override
	public void resetHits() {
		nrHits = 0;
		// Only the function's own count and metrics are cleared; the superclass reset is not
		// called.
		metrics.reset();
	}
	
	/**
	 * Prints all function details onto the console
	 */
	@Override
	public void printNode() {
		Logger.log("---<" + id + "><->" + endNode.getID() + "><Function><" + fileNode.getName() + ": " + fileNode.getPackageName() + ". "+ scopeName + "><" + name + "><" + arguments + ">"); 
		printExits();
		Logger.log("<" + nrHits + "><Paths: 0>" );
		Logger.logln("---\n" + content);
	}
		
	@Override
	public String getNodeString() {
		return super.getNodeString() + "<Function->" + endNode.getID() + "><" + fileNode.getName() + ": " + fileNode.getPackageName() + ". "+ scopeName + "><" + name + "><" + arguments + ">" +getExitString()+ "<" + nrHits + "><Paths: 0>";
	}
	
	public String getExitString() {
		String s = "< Exits:";
		for(ASTNode n : setOfExitNodes) {
			s += " " + n.getID();
		}
		return s + " >";
	}
	
	public void printExits() {
		Logger.log("< Exits:");
		for(ASTNode n : setOfExitNodes)
			Logger.log(" " + n.getID());
		Logger.log(" >");
	}
	
	/**
	 * assorted Prints methods for showing the control flow graph in a textual representation
	 */	
	@Override
	public void printCFG() {
		// print before the first node of this function
		Logger.logln("\n\n\nFunction " + scopeName + " " + name);
		Logger.logln("(" + this.id + "#" + this.nrHits +")-P");
		Logger.logln(" |");	
		// Prints every node from the first body node up to endNode, then prints endNode itself.
		for(ASTNode n = next; n != endNode; n = n.getNextNode()) {	
			n.printCFG();
		}
		endNode.printCFG();
	}
}
