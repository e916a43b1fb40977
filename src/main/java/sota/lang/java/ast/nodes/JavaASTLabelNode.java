package sota.lang.java.ast.nodes;

import sota.ast.nodes.ASTLabelNode;

/**
 * This class is responsible for Label nodes (of the form: label: <statements>) in Java.
 *
 */
public class JavaASTLabelNode extends ASTLabelNode
{	
	/**
	 * @param lineNr an int for the line number the current code starts with in the file
	 * @param content a String with the raw code that will probably get changed later
	 * @param label a String with the label
	 */
	public JavaASTLabelNode(int lineNr, String content, String label)
	{
		// This class adds nothing to ASTLabelNode, so labels get no marker from this file.
		super(lineNr, content, label);
	}
}
