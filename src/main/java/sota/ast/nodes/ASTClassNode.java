/*
 * Models a class declaration as a scope node whose annotated source text is built by appending
 * strings and whose diagnostic output reports how many nested class and function nodes it holds,
 * along with its file and package.
 */
package sota.ast.nodes;

import sota.Logger;

public abstract class ASTClassNode extends ASTScopeNode {
	public ASTClassNode(int ln, String content, String scope, String name, IScopeNode parent) {
		super(ln, scope, name, parent);
		this.content = content;
		setQualifiedName();
	}
	
	@Override
	public void createASCContent(int level) {
		// The nesting level is ignored, and the raw content is appended rather than assigned, so
		// calling this twice duplicates the class text.
		this.ascContent += content;
	}

	@Override
	public void setASCContent(String s) {
		ascContent = s;
	}
	
	@Override
	public void appendToASCContent(String s) {
		ascContent += s;	
	}
	
	@Override
	public String getASCContent() {
		return ascContent;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void printNode() {
		Logger.logln("---<" + this.id + "><Class:" + this.setOfClasseNodes.size() + "," + this.setOfFunctionNodes.size() + "><" + fileNode.getName() + ": " + fileNode.getPackageName() + ". "+ scopeName + "><" + name + ">---\n" + content);
	}
	
	@Override
	public String getNodeString() {
		// Unlike printNode, this reads endNode's ID, so the end node must be set before it is
		// called.
		return super.getNodeString() + "<Class->" + endNode.getID() + " (" + this.setOfClasseNodes.size() + "," + this.setOfFunctionNodes.size() + ")><" + fileNode.getName() + ": " + fileNode.getPackageName() + ". "+ scopeName + "><" + name + ">";
	}
}
