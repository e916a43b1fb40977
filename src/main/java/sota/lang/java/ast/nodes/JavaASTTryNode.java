package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTTryNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTTryNode extends ASTTryNode
{
	/**
	 * Make a new JavaASTTryNode
	 * @param lineNr an int for the line number the current code starts with in the file
	 * @param content a String with the raw code that will probably get changed later
	 */
	public JavaASTTryNode(int lineNr, String content)
	{
		super(lineNr, content);
	}
	
	/**
	 * There is no isVirtual check, so try nodes are marked even when virtual.
	 */
	public void createASCContent(int level)
	{
		switch(level) {
		case 0: 
			appendToASCContent(content);
			break;
		case 1: 
		case 2:
		    ascContent = JavaASCFormatter.insertComment("Try(" + id + ")") + ascContent + content;
		    for(ASTNode n : setOfExitNodes) {
			     n.setASCContent(JavaASCFormatter.insertComment("Try-Exit(" + id + ")") + n.getASCContent());
		    }
		    break;
		case 3:	
		        ascContent = JavaASCFormatter.logId(id, "Try(" + id + ")") +
				             ascContent + content;
			    // setASCContent replaces the try block's entry content with the log call rather
			    // than prefixing it.
			    entryOfTryBlock.setASCContent(JavaASCFormatter.logId(entryOfTryBlock.getID(), "Try-Block(" + entryOfTryBlock.getID() + ")"));
			    for(ASTNode n : setOfExitNodes) {
				    // Only the exit through endNode is logged in pass 3. Other exits get a
				    // comment, as in passes 1 and 2.
				    if(n == endNode) {				   
				       n.setASCContent(JavaASCFormatter.logId(n.getID(), "Try-Exit(" + id + ")") + 
				    		           n.getASCContent());
				    } else {
					    n.setASCContent(JavaASCFormatter.insertComment("Try-Exit(" + id + ")") + n.getASCContent());
				    }
			    }
		break;
		}
	}
}
