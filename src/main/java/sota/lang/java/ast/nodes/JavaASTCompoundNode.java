/*
 * Java variant of a compound node, with no behaviour beyond the base constructor.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTCompoundNode;

public class JavaASTCompoundNode extends ASTCompoundNode {

    public JavaASTCompoundNode(int nl, String content) {
        super(nl, content);
    }
}
