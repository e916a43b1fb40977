/*
 * Emits the Java text for a case label and adds a log of the node's id after it when
 * instrumentation is on.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTCaseNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTCaseNode extends ASTCaseNode {

    public JavaASTCaseNode(int ln, String content) {
        super(ln, content);
    }

    public JavaASTCaseNode(int ln, String content, String label) {
        super(ln, content, label);
    }

    /**
     * Level 0 copies the label unchanged, and levels 1 to 3 append an id log. Any other level
     * leaves the output as it was.
     */
    public void createASCContent(int level) {
        switch (level) {
            case 0:
                ascContent = ascContent + content;
                break;
            case 1:
            case 2:
            case 3:
                ascContent = ascContent + content + JavaASCFormatter.logId(id, "Case(" + id + ")");
                break;
        }
    }
}
