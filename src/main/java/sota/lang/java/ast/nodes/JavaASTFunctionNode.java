/*
 * Builds the Java output for a method: its own text, plus instrumentation placed on its entry and
 * exit nodes. Higher levels add more. Level 1 logs the start and every exit, and levels 2 and 3
 * also declare booleans for conditions. Level 3 logs an exit only at the reachable end node.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.IScopeNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTFunctionNode extends ASTFunctionNode {

    public JavaASTFunctionNode(int nl, String content, String scope,
            String modifiers, String name, String arguments, IScopeNode parent) {
        super(nl, content, scope, modifiers, name, arguments, parent);
    }

    public void createASCContent(int level) {
        // The method text is kept at every level, including level 0 and unknown levels, which add
        // nothing more.
        appendToASCContent(content);
        switch (level) {
            case 1:
                // setASCContent replaces anything already on the entry node with the PID setup, a
                // log of the level and a start log.
                entryNode.setASCContent(JavaASCFormatter.insertPIDInit()
                        + JavaASCFormatter.logId(level, "Instrumentation Level")
                        + JavaASCFormatter.logId(entryNode.getID(), "FunctionStart"));
                for (ASTNode n : setOfExitNodes) {
                    n.appendToASCContent(JavaASCFormatter.logId(n.getID(), "Function-Exit"));
                }
                break;
            case 2:
                entryNode.setASCContent(JavaASCFormatter.insertPIDInit()
                        + JavaASCFormatter.logId(level, "Instrumentation Level")
                        + JavaASCFormatter.logId(entryNode.getID(),
                        "FunctionStart"));
                // Boolean declarations are emitted only when the method has atoms to record.
                if (nrAtoms.size() > 0) {
                    entryNode.appendToASCContent(JavaASCFormatter.declarationOfBooleans(nrPrimaryConditions, nrAtoms));
                }
                for (ASTNode n : setOfExitNodes) {
                    n.appendToASCContent(JavaASCFormatter.logId(n.getID(),
                            "Function-Exit"));
                }
                break;
            case 3:
                entryNode.setASCContent(JavaASCFormatter.insertPIDInit()
                        + JavaASCFormatter.logId(level, "Instrumentation Level")
                        + JavaASCFormatter.logId(entryNode.getID(),
                        "FunctionStart"));
                if (nrAtoms.size() > 0) {
                    entryNode.appendToASCContent(JavaASCFormatter.declarationOfBooleans(nrPrimaryConditions, nrAtoms));
                }
                // Unreachable exits get nothing. The end node's content is replaced by a single
                // exit log, while other reachable exits keep their content and only gain a
                // comment.
                for (ASTNode n : setOfExitNodes) {
                    if (n.isReachable()) {
                        if (n == endNode) {
                            n.setASCContent(JavaASCFormatter.logId(n.getID(),
                                    "Function-Exit"));
                        } else {
                            n.appendToASCContent(JavaASCFormatter.insertComment("Function-Exit"));
                        }
                    }
                }
                break;
        }
    }
}
