/*
 * Rewrites an if statement into instrumented Java by editing the text of the if node and its true,
 * else, false, end and exit nodes. Level 1 logs which branch runs. Levels 2 and 3 also log the
 * condition and rebuild the if header from it. Each branch gets its own block, opened on the true
 * and false nodes and closed on the else and end nodes.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.Condition;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTIfNode extends ASTIfNode {

	public JavaASTIfNode(int nl, String content, Condition cond) {
		super(nl, content, cond);
	}

	public void createASCContent(int level) {
		switch (level) {
		case 0:
			appendToASCContent(content);
			break;
		case 1:
			appendToASCContent(JavaASCFormatter.insertComment("If-Entry("
					+ id + ")")
					+ content);
			// Replaces the true node's text so that its branch starts a new block with a log of
			// both ids.
			trueNode.setASCContent(JavaASCFormatter.startCompound()
					+ JavaASCFormatter.logId(trueNode.getID(), "If-True("
							+ trueNode.getID() + ", " + id + ")"));
			// A virtual else node has no text of its own, so the else keyword is written here to
			// lead into the logged false block.
			if (elseNode.isVirtual()) {
				elseNode.setASCContent(JavaASCFormatter.endCompound()
						+ JavaASCFormatter.insert("else "));
			} else {
				elseNode.setASCContent(JavaASCFormatter.endCompound()
						+ elseNode.getASCContent());
			}
			falseNode.setASCContent(JavaASCFormatter.startCompound()
					+ JavaASCFormatter.logId(falseNode.getID(), "If-False("
							+ falseNode.getID() + ", " + id + ")"));
			// Closing the false block before the end node's own text keeps the code that follows
			// outside the branch.
			endNode.setASCContent(JavaASCFormatter.endCompound()
					+ endNode.getASCContent());
			// mark each exit node of the if statement
			for (ASTNode n : setOfExitNodes) {
				n.setASCContent(JavaASCFormatter.insertComment("If-Exit("
						+ n.getID() + ", " + id + ")")
						+ n.getASCContent());
			}
			break;
		case 2:
		case 3:
			// A label in front of the if is the entry node: it moves behind the condition log,
			// so that it still labels the if.
			String label = entryNode.getASCContent();
			entryNode.setASCContent(JavaASCFormatter.insertComment("If-Entry("
					+ id + ")"));
			// At these levels the original condition text is not copied; the formatter rebuilds
			// the header from cond.
			setASCContent(JavaASCFormatter.logCondition(id, "If-Node(" + id
					+ ")", cond) + label);
			appendToASCContent(JavaASCFormatter.insertIfStatement("if(", cond,
					")", "If-Condition(" + id + ")"));
			trueNode.setASCContent(JavaASCFormatter.startCompound()
					+ JavaASCFormatter.logId(trueNode.getID(), "If-True("
							+ trueNode.getID() + ", " + id + ")"));
			if (elseNode.isVirtual()) {
				elseNode.setASCContent(JavaASCFormatter.endCompound()
						+ JavaASCFormatter.insert("else "));
			} else {
				elseNode.setASCContent(JavaASCFormatter.endCompound()
						+ elseNode.getASCContent());
			}
			falseNode.setASCContent(JavaASCFormatter.startCompound()
					+ JavaASCFormatter.logId(falseNode.getID(), "If-False("
							+ falseNode.getID() + ", " + id + ")"));
			endNode.setASCContent(JavaASCFormatter.endCompound()
					+ endNode.getASCContent());
			// mark each exit node of the if statement
			for (ASTNode n : setOfExitNodes) {
				// Level 3 turns the end of the if into a real log call, and level 2 turns it only
				// into a comment. Other exits get a comment in front of their text.
				if (n == endNode) {
					if (level == 3) {
						n.appendToASCContent(JavaASCFormatter.logId(endNode
								.getID(), "If-End(" + n.getID() + ", " + id
								+ ")"));
					} else {
						n.appendToASCContent(JavaASCFormatter.insertComment("If-End("
								+ n.getID() + ", " + id + ")"));
					}
				} else {
					n.setASCContent(JavaASCFormatter.insertComment("If-Exit("
							+ n.getID() + ", " + id + ")")
							+ n.getASCContent());
				}
			}
			break;
		}
	}
}
