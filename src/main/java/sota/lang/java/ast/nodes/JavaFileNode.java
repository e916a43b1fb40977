/*
 * Prepends JavaASCFormatter's intro and appends its logger import to the start node's ASC content,
 * and adds a trailing newline to the end node's.
 */
package sota.lang.java.ast.nodes;

import sota.ast.nodes.FileNode;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaFileNode extends FileNode {
	public JavaFileNode(String fileName, int level) {
		super(fileName,level);
	}

	@Override
	public void createASCContent(int level){
		startNode.setASCContent(JavaASCFormatter.insertIntro()+startNode.getASCContent()+
				JavaASCFormatter.insertASCLoggerImport());
		endNode.setASCContent(endNode.getASCContent() + "\n");
	}
}
