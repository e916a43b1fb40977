/*
 * Java variant of a do-loop node that only forwards its constructor arguments.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTDoNode;

public class JavaASTDoNode extends ASTDoNode {

    public JavaASTDoNode(int nl, String content) {
        super(nl, content);
    }
}
