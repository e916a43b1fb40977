/*
 * Marks a jump at levels 1 to 3 with a comment (levels 1 and 2) or a log call (level 3) naming its
 * source and target ids, placed before the collected text. A virtual jump adds nothing at those
 * levels, not even its own content.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTJumpNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTJumpNode extends ASTJumpNode
{
	public JavaASTJumpNode(int lineNr, String content, String label)
	{
		super(lineNr, content, label);
	}
	
	public void createASCContent(int level)
	{
		switch(level)
		{
		case 0: 
			appendToASCContent(content);
			break;
		case 1:
		case 2:
			if(!isVirtual) {
			   ascContent = JavaASCFormatter.insertComment("Jump(" + id + " -> " + targetNode.getID()+")") +
			 			    ascContent + content;
			}
			break;
		case 3: 
			if (!isVirtual) {
				   ascContent = JavaASCFormatter.logId(id, "Jump(" + id + " -> " + targetNode.getID()+")") +
				    				ascContent + content; 
			}
			break;
		}
	}
}
