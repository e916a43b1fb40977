/*
 * Emits the Java text for a catch clause and wraps its body in an extra logged block when
 * instrumentation is on.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTCompoundNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTCatchNode extends ASTCatchNode {

    public JavaASTCatchNode(int nl, String content) {
        super(nl, content);
    }

    public JavaASTCatchNode(int nl, String content, String parameter) {
        super(nl, content, parameter);
    }

    public void createASCContent(int level) {
        switch (level) {
            case 0:
                appendToASCContent(content);
                break;
            case 1:
            case 2:
            case 3:
                // Opens a block and logs the id right after the catch header. The matching close
                // goes onto the end node of the following compound, so next must be an
                // ASTCompoundNode or the cast fails.
                appendToASCContent(content + JavaASCFormatter.startCompound() + JavaASCFormatter.logId(id, "Catch"));
                ((ASTCompoundNode) next).getEndNode().appendToASCContent(JavaASCFormatter.endCompound());
                break;
        }
    }
}
