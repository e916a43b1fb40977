/*
 * Java variant of a class node; it passes the line number, text, scope, name and enclosing scope
 * to the base node unchanged.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.IScopeNode;

public class JavaASTClassNode extends ASTClassNode {

    public JavaASTClassNode(int nl, String content, String scope, String name,
            IScopeNode parent) {
        super(nl, content, scope, name, parent);
    }
}
