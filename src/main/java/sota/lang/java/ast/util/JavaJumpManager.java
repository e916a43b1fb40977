/*
 * Collects AST nodes as a parse walks them and later links every break, continue, return and
 * throw, plus labelled jumps, to its target node. add sorts each node: an unlabelled break or
 * continue is matched at once against the stack of open enclosing nodes and kept in a table, while
 * a labelled one waits on a stack. Labels are listed per function, and any other node goes on the
 * enclosing-node stack, with try nodes also kept on their own stack. remove must mirror add so
 * those stacks stay in step. linkNodes runs after the nodes have been added and sets all targets,
 * using the tables and label lists filled during add.
 */
package sota.lang.java.ast.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import sota.Logger;
import sota.ast.nodes.ASTBranchNode;
import sota.ast.nodes.ASTCompoundNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTJumpNode;
import sota.ast.nodes.ASTLabelNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;

/**
<P>The <code>JumpManager</code> is used to link JumpNodes to their
targets (Iterations, Switches, LabelNodes, etc) and to keep track of
the current <code>ScopeNodes</code>.</p>
*/
class JavaJumpManager
{
    /**
     * Open enclosing constructs (loops, switches, ifs, tries and so on), innermost on top; the
     * getX search methods look through it without changing its final order.
     */
    private Stack<ASTNode> stackOfNodes = new Stack<ASTNode>();
    private Stack<ASTFunctionNode> stackOfFunctions = new Stack<ASTFunctionNode>();
    private Stack<ASTTryNode> stackOfTryNodes = new Stack<ASTTryNode>();
    private Stack<IScopeNode> stackOfScopeNodes = new Stack<IScopeNode>();
    /**
     * Labelled break and continue nodes whose targets cannot be chosen until linkNodes, when all
     * labels of the function are known.
     */
    private Stack<ASTJumpNode> stackOfJumpNodes = new Stack<ASTJumpNode>();
    /**
     * Labels of each function in the order add received them; linkNodes relies on this order
     * having ascending IDs.
     */
    private HashMap<ASTFunctionNode, ArrayList<ASTLabelNode>> mapOfLabelNodes = new HashMap<ASTFunctionNode, ArrayList<ASTLabelNode>>();
    /**
     * Each table maps a jump node to the enclosing node or function that was on top when add saw
     * it; linkNodes turns that into the real target.
     */
    private HashMap<ASTJumpNode,ASTNode> tableOfBreaks = new HashMap<ASTJumpNode,ASTNode>();
    private HashMap<ASTJumpNode,ASTNode> tableOfContinues = new HashMap<ASTJumpNode,ASTNode>();
    private HashMap<ASTJumpNode,ASTNode> tableOfReturns = new HashMap<ASTJumpNode,ASTNode>();
    private HashMap<ASTJumpNode,ASTNode> tableOfThrows = new HashMap<ASTJumpNode,ASTNode>();
    public static HashSet<ASTFunctionNode> setOfFunctionNodes = new HashSet<ASTFunctionNode>();

    /**
     Adds Nodes to the <code>JumpManager</code> and sorts them into
    a specific stack or table.
     */
    public void add( ASTNode n )
    {
        if(n instanceof ASTJumpNode )
        {
            ASTJumpNode jn = (ASTJumpNode)n;
            // An unlabelled break takes the innermost loop or switch, found while the node stack
            // still mirrors the nesting. Throw and return take the current function, so a function
            // must have been added first or peek throws EmptyStackException.
            if(jn.isBreak())
                if(jn.getLabel() != "")
                    stackOfJumpNodes.push(jn);
                else
                    tableOfBreaks.put(jn, getIterationOrSwitchNode());
            else if(jn.isContinue())
                if(jn.getLabel() != "")
                    stackOfJumpNodes.push(jn);
                else
                    tableOfContinues.put(jn, getIterationNode());
            else if(jn.isThrow())
                tableOfThrows.put(jn, stackOfFunctions.peek());
            else if(jn.isReturn())
                tableOfReturns.put(jn, stackOfFunctions.peek());
        }
        else if(n instanceof ASTLabelNode )
        {
            // The label list of a function is created on its first label.
            if(!mapOfLabelNodes.containsKey(n.getFunctionNode()))
                mapOfLabelNodes.put(n.getFunctionNode(), new ArrayList<ASTLabelNode>());
            mapOfLabelNodes.get(n.getFunctionNode()).add((ASTLabelNode)n);
        }
        else
        {
            // Every node that is neither a jump nor a label counts as an enclosing construct.
            stackOfNodes.push( n );
            if(n instanceof ASTTryNode)
                stackOfTryNodes.push((ASTTryNode)n);
        }
    }

    /**
     removes Nodes from the Stack
     */
    public ASTNode remove()
    {
        // Pops in LIFO order, so callers call this once for each node that add pushed here, never
        // for jump or label nodes; an empty stack throws EmptyStackException.
        ASTNode n = stackOfNodes.pop();
        if(n instanceof ASTTryNode)
            stackOfTryNodes.pop();
        return n;
    }

    /** returns the last try node being parsed */
    public ASTTryNode getTryNode()
    {
        // Throws EmptyStackException when no try node is open.
        return stackOfTryNodes.peek();
    }

    /** returns the stack of try nodes */
    public Stack<ASTTryNode> getStackOfTryNodes()
    {
        // The live stack is returned, so pushes or pops by the caller change this manager's state.
        return stackOfTryNodes;
    }

    /*  pushes the function onto the function stack and the scope stack */
    public void addFunction( ASTFunctionNode fn )
    {
        // The function also counts as a scope, so getScopeNode returns it until a nested scope is
        // pushed.
        stackOfFunctions.push(fn);
        stackOfScopeNodes.push(fn);
    }

    /*  pops the current function from the function stack and the scope stack */
    public void removeFunction()
    {
        // Pops whatever scope is on top, so scopes added inside the function must be removed
        // before this.
        stackOfFunctions.pop();
        stackOfScopeNodes.pop();
    }

    /**
     connects JumpNodes to their targets at the end
     defined in a function
     */
    public void linkNodes( ASTManager ast )
    {
        while(!stackOfJumpNodes.empty())
        {
            ASTJumpNode jn = stackOfJumpNodes.pop();
            ASTLabelNode ln = null;
            // Only labels with an ID no greater than the jump's are checked, and the last match
            // wins. Example: labels "outer"(3), "inner"(7) and "outer"(12) with a break outer of
            // ID 10 pick the label with ID 3, and the loop stops at 12.
            ArrayList<ASTLabelNode> listOfLabels = mapOfLabelNodes.get(jn.getFunctionNode());
            for(int i = 0; i < listOfLabels.size(); i++)
            {
                ASTLabelNode temp = listOfLabels.get(i);
                if(temp.getID() > jn.getID())
                    break;
                if(temp.getLabel().equals( jn.getLabel()))
                    ln = temp;
            }
            if(ln == null) Logger.logln("couldn't find label: "+ jn.getFunctionNode().getIDString() + jn.getLabel());
            ln.addJumpNode(jn);
            // A goto lands on the label itself, while break and continue land on the statement it
            // marks.
            if(jn.isGoto())
                jn.setTarget(ln);
            else
            {
                if(jn.isContinue())
                {
                    // Skips stacked labels such as "a: b: while" to reach the labelled statement;
                    // a continue is aimed at the loop or, for a do, at its iteration node.
                    while(ln.getNextNode() instanceof ASTLabelNode)
                        ln = (ASTLabelNode)ln.getNextNode();
                    if(ln.getNextNode() instanceof ASTIterationNode )
                        jn.setTarget(ln.getNextNode());
                    else if(ln.getNextNode() instanceof ASTDoNode )
                        jn.setTarget(((ASTDoNode)ln.getNextNode()).getIterationNode());
                }
                else if( jn.isBreak())
                {
                    while(ln.getNextNode() instanceof ASTLabelNode)
                        ln = (ASTLabelNode)ln.getNextNode();
                    // A labelled break goes to the end node of the branch, do or compound
                    // statement; any other statement falls back to the label.
                    if(ln.getNextNode() instanceof ASTBranchNode )
                        jn.setTarget(((ASTBranchNode)ln.getNextNode()).getEndNode());
                    else if(ln.getNextNode() instanceof ASTDoNode )
                        jn.setTarget(((ASTDoNode)ln.getNextNode()).getEndNode());
                    else if(ln.getNextNode()instanceof ASTCompoundNode )
                        jn.setTarget(((ASTCompoundNode)ln.getNextNode()).getEndNode());
                    else
                    {
                        Logger.logln("Error@JumpManager - Break without Compound or BranchNode");
                        jn.setTarget(ln);
                    }
                }
            }
        }

        // node types: 1 = do, 31 = switch, 42 = iteration
        for(ASTNode n: tableOfBreaks.keySet())
        {
            ASTJumpNode jn = (ASTJumpNode)n;
            ASTNode dn = tableOfBreaks.get(jn);
            // Unlabelled breaks go to the end node of the loop, do or switch chosen in add.
            switch(dn.getType())
            {
                case 1:
                jn.setTarget(((ASTDoNode)dn).getEndNode());
                break;
                case 42:
                jn.setTarget(((ASTIterationNode)dn).getEndNode());
                break;
                case 31:
                jn.setTarget(((ASTSwitchNode)dn).getEndNode());
                break;
                default: System.out.println("Error: JumpManager - couldn't find Jumptarget (break)!");
                break;
            }
        }
        for(ASTNode n : tableOfContinues.keySet())
        {
            ASTJumpNode jn = (ASTJumpNode)n;
            ASTNode dn = tableOfContinues.get(jn);
            // Unlabelled continues go to the loop node itself, or for a do to its inner iteration
            // node; a switch code reaches the default branch.
            switch(dn.getType())
            {
                case 42:
                jn.setTarget(dn);
                break;
                case 1:
                jn.setTarget(((ASTDoNode)dn).getIterationNode());
                break;
                default: System.out.println("Error: JumpManager - couldn't find Jumptarget (continue)!");
                break;
            }
        }
        for(ASTNode n : tableOfReturns.keySet())
        {
            ASTJumpNode jn = (ASTJumpNode)n;
            ASTFunctionNode fn = (ASTFunctionNode)tableOfReturns.get(jn);
            // Each return ends at the function's end node and is registered as one of its exits.
            jn.setTarget(fn.getEndNode() );
            fn.addExitNode(jn);
        }
        for(ASTNode n : tableOfThrows.keySet())
        {
            ASTJumpNode jn = (ASTJumpNode)n;
            // A throw is rewired to the function end only while its target is still the function
            // recorded in add; a throw whose target is some other node keeps it.
            if(jn.getTargetNode() == tableOfThrows.get(jn))
            {
                jn.setTarget(((ASTFunctionNode)tableOfThrows.get(jn)).getEndNode());
                ((ASTFunctionNode)tableOfThrows.get(jn)).addExitNode(jn);
            }
        }
    }

    /**
     returns the SwitchNode that is currently being parsed
     */
    public ASTSwitchNode getSwitchNode()
    {
        // Pops nodes until a switch is on top, reads it, then pushes the held nodes back in their
        // original order; with no open switch the peek throws EmptyStackException.
        Stack<ASTNode> held = new Stack<ASTNode>();
        for(;stackOfNodes.empty() == false && !(stackOfNodes.peek() instanceof ASTSwitchNode);
            held.push(stackOfNodes.pop()));
        ASTSwitchNode sn = (ASTSwitchNode)stackOfNodes.peek();
        for(;held.empty() == false; stackOfNodes.push(held.pop()));
        return sn;
    }

    /**
     returns the IterationNode or SwitchNode that is currently being parsed
     */
    public ASTNode getIterationOrSwitchNode()
    {
        Stack<ASTNode> held = new Stack<ASTNode>();
        // Skips only try and if nodes, so the innermost node of any other type is returned.
        // Example: a stack [while, if, try] yields the while, and linkNodes then checks its type
        // code.
        for(;stackOfNodes.empty() == false &&
            (stackOfNodes.peek() instanceof ASTTryNode ||
            stackOfNodes.peek() instanceof ASTIfNode); held.push(stackOfNodes.pop()));
        ASTNode dn = stackOfNodes.peek();

        for(;held.empty() == false; stackOfNodes.push(held.pop()));
        return dn;
    }

    /**
     returns the IterationNode that is currently being parsed
     */
    public ASTNode getIterationNode()
    {
        Stack<ASTNode> held = new Stack<ASTNode>();
        // Skips nodes until a loop or do is on top, so a switch between them is passed over.
        for(;stackOfNodes.empty() == false &&
            !( stackOfNodes.peek() instanceof ASTIterationNode) &&
            !(stackOfNodes.peek() instanceof ASTDoNode);
            held.push(stackOfNodes.pop()));
        ASTNode dn = stackOfNodes.peek();

        for(;held.empty() == false; stackOfNodes.push(held.pop()));
        return dn;
    }

    /**
     returns the current function node or null if not in a function
     */
    public ASTFunctionNode getCurrFunctionNode()
    {
        if(stackOfFunctions.size() > 0)
            return stackOfFunctions.peek();
        return null;
    }

    /**
     pushes a new scope node on the stack
     */
    public void addScopeNode(IScopeNode n )
    {
        stackOfScopeNodes.push( n );
    }

    /**
     returns the current top scope node on the stack or null if none
     */
    public IScopeNode getScopeNode()
    {
        if(stackOfScopeNodes.size() > 0)
            return stackOfScopeNodes.peek();
        return null;
    }

    /**
     removes and returns the topmost scope node
     */
    public IScopeNode removeScopeNode()
    {
        // Throws EmptyStackException when no scope is open.
        return stackOfScopeNodes.pop();
    }
}
