/*
 * Instruments a plain statement. Levels 0 to 2 copy it unchanged, and level 3 puts a log call
 * before it unless the node is virtual or unreachable, in which case it is copied as at the lower
 * levels.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTStatementNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTStatementNode extends ASTStatementNode
{
	public JavaASTStatementNode(int lineNr, String content)
	{
		super(lineNr, content);
	}
	
	public JavaASTStatementNode(int lineNr)
	{
		super(lineNr);
	}
	
	public void createASCContent(int level)
	{
		switch(level) {
		
		case 0: 
		case 1:	
		case 2:
			appendToASCContent(content);
			break;
		case 3: 
			if (isVirtual || !isReachable) {
				appendToASCContent(content);
			} else {
			   ascContent = JavaASCFormatter.logId(id, "Statement") + ascContent + content;		
			   
			}	
			break;
		}
	}
}
