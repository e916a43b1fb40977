/*
 * Marks a switch by prefixing its entry node and each exit node. Levels 1 and 2 use comments,
 * while level 3 logs the entry and the exit at the end node. A virtual switch adds nothing at
 * levels 1 to 3, not even its own content.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTSwitchNode extends ASTSwitchNode
{
	public JavaASTSwitchNode(int lineNr, String content)
	{
		super(lineNr, content);
	}
	
	public void createASCContent(int level)
	{
		switch(level) {
		case 0: 
			ascContent += content;
			break;
		case 1: 
		case 2:
			if(!isVirtual)
			{
			    entryNode.setASCContent(JavaASCFormatter.insertComment("Switch(" + id + ")") + entryNode.getASCContent());
			    ascContent += content;
			    for(ASTNode n : setOfExitNodes) {
				    n.setASCContent(JavaASCFormatter.insertComment("Switch-Exit(" + id + ")") + n.getASCContent());
			    }
			}
			break;
		case 3:	
			if(!isVirtual)
			{
			    entryNode.setASCContent(JavaASCFormatter.logId(id, "Switch(" + id + ")") +
			                        entryNode.getASCContent());
			    ascContent += content;
			    for(ASTNode n : setOfExitNodes) {
				    // At level 3 only leaving through the end node gets a log call; exits through
				    // other nodes keep a plain comment.
				    if(n == endNode) {				   
				       n.setASCContent(JavaASCFormatter.logId(n.getID(), "Switch-Exit(" + id + ")") + 
				    		            n.getASCContent());
				    } else {
					   n.setASCContent(JavaASCFormatter.insertComment("Switch-Exit(" + id + ")") + n.getASCContent());
				    }
			    }
			}
			break;
		}
	}
}
