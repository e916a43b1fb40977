package sota.lang.java.ast.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

import sota.Logger;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTCompoundNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTLabelNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;
import sota.ast.util.ProjectConfig;
import sota.lang.IASTBuilder;
import sota.lang.java.ast.nodes.JavaASTCaseNode;
import sota.lang.java.ast.nodes.JavaASTCatchNode;
import sota.lang.java.ast.nodes.JavaASTClassNode;
import sota.lang.java.ast.nodes.JavaASTCompoundNode;
import sota.lang.java.ast.nodes.JavaASTDoNode;
import sota.lang.java.ast.nodes.JavaASTFunctionNode;
import sota.lang.java.ast.nodes.JavaASTIfNode;
import sota.lang.java.ast.nodes.JavaASTIterationNode;
import sota.lang.java.ast.nodes.JavaASTJumpNode;
import sota.lang.java.ast.nodes.JavaASTLabelNode;
import sota.lang.java.ast.nodes.JavaASTStatementNode;
import sota.lang.java.ast.nodes.JavaASTSwitchNode;
import sota.lang.java.ast.nodes.JavaASTTryNode;
import sota.lang.java.ast.nodes.JavaCondition;
import sota.lang.java.ast.nodes.JavaFileNode;
import sota.lang.java.ast.parser.JavaParser;
import sota.lang.java.ast.parser.ParseException;
import sota.lang.java.ast.parser.TokenMgrError;

/**
 * JavaASTBuilder parse the file and get all the information.
 * implements IASTBuilder
 */
public class JavaASTBuilder implements IASTBuilder{

	/** The symbol table object of JavaCC Program. */
	private JavaSymbolTable st;

	/** The jump manager. */
	private JavaJumpManager jm;

	/** The Map scopeMap. */
	private HashMap<String, IScopeNode> scopeMap;

	private FileInputStream input;
	/** Project Configuration files */
	private ProjectConfig config;

	private ASTManager ast;

	/** An id counter, attached to the name of an anonymous class */
	private int nrAnonymousClasses;
	/** Depth of nested statements; nodes are only added to the AST at depth 0 */
	private int nrEnteredStatements = 0;

	private FileNode currFileNode;

	/**
	 * Holds the compound nodes begun but not yet ended, innermost on top.
	 */
	private Stack<ASTNode> stackOfNodes;

	public JavaASTBuilder()
	{
		nrAnonymousClasses  = 0;
		st = new JavaSymbolTable();
		jm = new JavaJumpManager();
		scopeMap = new HashMap<String, IScopeNode>();
		stackOfNodes = new Stack<ASTNode>();
		currStack = new Stack<TermData>();
	}
	/**
	 * buildAST() set all the information of ASTManager and file from input.
	 * @param manager
	 * @param fileName
	 * @return true if the file was parsed and added to the AST
	 */
	public boolean buildAST(ASTManager manager, String fileName) {

		ast = manager;
		config = ast.getConfiguration();
		if(!config.language.equals("Java"))
			return false;

		// Each file starts with a fresh symbol table, jump manager and statement depth, so imports,
		// types and a file left inside a statement do not leak between files.
		st = new JavaSymbolTable();
		nrEnteredStatements = 0;

		try{
			input = new FileInputStream(fileName);
		}
		catch(FileNotFoundException e){
			Logger.log("couldn't be found!");
			return false;
		}

		// The file node's ID is the number of nodes already in the AST.
		this.currFileNode = new JavaFileNode(fileName,ast.getAllNodes().size());
		// Registering the file under its full name lets top-level classes find their enclosing
		// scope.
		scopeMap.put(currFileNode.getFullName(),  currFileNode);
		ast.addFileNode(currFileNode);
		this.jm = new JavaJumpManager();
		jm.addScopeNode(this.currFileNode);
		try{

			JavaParser.parse(input, this);
		}catch(TokenMgrError e){
			Logger.logln(e.getLocalizedMessage());
			// On a lexer or parse error, the file node is taken back out of the AST and nothing is
			// linked.
			ast.removeFileNode(this.currFileNode);
			return false;
		}catch(ParseException e){
			Logger.logln(e.getLocalizedMessage());
			ast.removeFileNode(this.currFileNode);
			return false;
		}finally{
			try{
				input.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		// Jumps are linked only after the whole file is parsed, once all their targets exist.
		jm.linkNodes(ast);
		jm.removeScopeNode();

		// Functions are completed last, after all jumps have been linked.
		for(ASTFunctionNode fn: currFileNode.getFunctionNodes())
			fn.completeFunction(ast);

		return true;
	}

	public ASTNode getLastNode(){
		return ast.getLastNode();
	}
	public void isInstrumented()
	{
	  Logger.logln("\t\t "+currFileNode.getFullName()+" is instrumented.");
	  currFileNode.isInstrumented(true);
	}

	/**
	 * appendNode() include the current node into ast
	 * @param int line
	 */
	public ASTNode appendNode(int line){

		ASTNode n = new ASTNode(line);
		if(!withinStatement()) {
			n.setFunctionNode(jm.getCurrFunctionNode());
			ast.append(n);
		}
		return n;
	}
	public ASTNode appendNode(int line, String content){
		ASTNode n = new ASTNode(line, content);
		if(!withinStatement()) {
			n.setFunctionNode(jm.getCurrFunctionNode());
			ast.append(n);
		}
		return n;
	}


	/**
	 * appendCatch() include the catch node. (set exception type and content)
	 * insert into ASTManager.
	 * @param line
	 * @param content
	 * @param exceptionType
	 * @return
	 */
	public JavaASTCatchNode appendCatch(int line, String content, String exceptionType)
	{
		JavaASTCatchNode n = new JavaASTCatchNode(line, content,exceptionType);
		if(!withinStatement()) {
			n.setFunctionNode(jm.getCurrFunctionNode());
			ast.append(n);
		}
		return n;
	}
	/**
	 * appendFinally() - include the finally node. (set content)
	 * insert into ASTManager as well.
	 * @param line
	 * @param content
	 * @return
	 */
	public JavaASTCatchNode appendFinally(int line, String content)
	{
		JavaASTCatchNode n = new JavaASTCatchNode(line, content);
		if(!withinStatement()) {
			n.setFunctionNode(jm.getCurrFunctionNode());
			ast.append(n);

		}
		return n;
	}

	/** beginCompound() method handles when compound statement begins
	 *  it creates a new node using the parameters and inserts it into AST.
	 *  it pushes it into the nodes stack (used to keep track if any might be missing).
	 * @param line
	 * @param content
	 * @return
	 */
	public JavaASTCompoundNode beginCompound(int line, String content)
	{
		JavaASTCompoundNode cn = new JavaASTCompoundNode(line, content);
		if(!withinStatement()) {
			cn.setFunctionNode(jm.getCurrFunctionNode());
			stackOfNodes.push(cn);
			ast.append(cn);
		}
		return cn;
	}

	/** endCompound() method handles when compound statement ends
	 *  it creates a new node using the parameters and inserts it into AST.
	 *  the check whether there is unhandled "start compound" is done
	 * @param line
	 * @param content
	 * @return
	 */

	public JavaASTCompoundNode endCompound(int line, String content)
	{
		JavaASTCompoundNode en = new JavaASTCompoundNode(line, content);
		if(!withinStatement()) {
			ast.append(en);
			en.setFunctionNode(jm.getCurrFunctionNode());
			// peek() on an empty stack throws EmptyStackException. If the top is not a compound
			// node, only a message is logged and the stack is left unchanged.
			if (stackOfNodes.peek() instanceof ASTCompoundNode) {
				ASTCompoundNode tmp = (ASTCompoundNode) stackOfNodes.pop();
				tmp.setEndNode(en);
			} else
				Logger.logln("missing start compound");
		}
		return en;
	}

	/**
	 * Append statement node
	 * @param line
	 * @return
	 */
	public JavaASTStatementNode appendStatement(int line)
	{
		JavaASTStatementNode sn = new JavaASTStatementNode(line);
		if(!withinStatement()) {
			ast.append(sn);
			sn.setFunctionNode(jm.getCurrFunctionNode());
		}
		return sn;
	}

	/**
	 * appendStatement() include the statement node and set content.
	 * insert into ASTManager
	 * @param line
	 * @param content
	 * @return
	 */
	public JavaASTStatementNode appendStatement(int line, String content)
	{
		JavaASTStatementNode sn = new JavaASTStatementNode(line, content);
		if(!withinStatement()) {
			ast.append(sn);
			sn.setFunctionNode(jm.getCurrFunctionNode());
		}
		return sn;
	}


	public JavaASTJumpNode appendJump(int line, String content,String label){
		JavaASTJumpNode n = new JavaASTJumpNode(line, content,label);
		if(!withinStatement()) {
			n.setFunctionNode(jm.getCurrFunctionNode());
			ast.append(n);
		}

		return n;
	}

	/**
	 * beginIf() creates the if node from line, content and condition
	 * and registers it with the jump manager.
	 */
	public JavaASTIfNode beginIf(int line, String content, JavaCondition cond)
	{
		ASTNode entryNode = ast.getLastNode();
		JavaASTIfNode n = new JavaASTIfNode(line, content,cond);
		if(!withinStatement()) {
			// A label just before the if becomes its entry. The walk goes back to the first of
			// consecutive labels, so "a: b: if" enters at "a". Otherwise a fresh plain node at the
			// same line is appended before the if node and serves as entry.
			if (entryNode instanceof ASTLabelNode) {
				while (entryNode.getPrevNode() instanceof ASTLabelNode)
					entryNode = entryNode.getPrevNode();
			} else {
				// The entry node is appended before the if node, so it precedes it in node order.
				entryNode = this.appendNode(line);
			}
			n.setEntryNode(entryNode);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
			ast.append(n);
		}
		return n;
	}

	public void endIf(int line)
	{
		if(!withinStatement()) {
			// The end statement is appended before the if is popped from the jump manager.
			ASTStatementNode endNode = this.appendStatement(line);
			ASTNode n = jm.remove();
			if (n instanceof ASTIfNode) {
				((ASTIfNode) n).setEndNode(endNode);
			} else {
				Logger.logln("error@astbuilder - no if on stack");
			}
		}
	}

	/**
	 * The openPackage() method opens new package, gets the package name as a parameter.
	 * @param packageName
	 */

	public void openPackage(String packageName)
	{
        if(!withinStatement()) {
            st.openPackage(packageName);
            currFileNode.setPackageName(packageName);
            // The file's own package is also added as imported, so its types resolve like imported
            // ones.
            addImportedPackage(packageName);
        }
	}

	/**
	 * addImportedPackage() adds imported package type to the symbolTable
	 * @param packageName
	 */
	public void addImportedPackage(String packageName)
	{
		st.addImportedPackage(packageName);
	}

	/**
	 * addImportedClass() adds imported class type to the symbolTable
	 * @param className
	 */
	public void addImportedClass(String className)
	{
		st.addImportedClass(className);
	}

	/**
	 * addTypeName() adds type name
	 * into the SymbolTable
	 * @param typeName
	 */
	public void addTypeName(String typeName)
	{
		st.putType(typeName);
	}


	/**
	 * openScope() opens new scope, gets the scope name as parameter.
	 * @param scope
	 */
	public void openScope(String scope)
	{
		st.openScope(scope);
	}

	public void openScope()
	{
		st.openScope();
	}
	/**
	 * closeScope() closes the last scope from the SymbolTable.
	 */
	public void closeScope()
	{
		st.closeScope();
	}


	public JavaASTSwitchNode beginSwitch(int line, String content)
	{
		ASTNode entryNode = ast.getLastNode();
		JavaASTSwitchNode n = new JavaASTSwitchNode(line, content);
		if(!withinStatement()) {
			if (entryNode instanceof ASTLabelNode) {
				while (entryNode.getPrevNode() instanceof ASTLabelNode)
					entryNode = entryNode.getPrevNode();
			} else {
				entryNode = this.appendNode(line);
			}
			n.setEntryNode(entryNode);
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
		}

		return n;
	}

	public void endSwitch(int line)
	{
		if(!withinStatement()) {
			ASTStatementNode endNode = this.appendStatement(line);
			ASTNode n = jm.remove();
			if (n instanceof ASTSwitchNode) {
				((ASTSwitchNode) n).setEndNode(endNode);
			} else {
				Logger.logln("error@astbuilder - no switch on stack");
			}
		}
	}



	public JavaASTCaseNode appendCase(int line, String content)
	{
		JavaASTCaseNode n = new JavaASTCaseNode(line, content);
		if(!withinStatement())
		{
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			// The case is attached to the switch the jump manager currently returns, so it assumes
			// a switch is open.
			jm.getSwitchNode().addCaseNode(n);
		}

		return n;
	}
	public JavaASTCaseNode appendCase(int line, String content, String caseValue)
	{
		JavaASTCaseNode n = new JavaASTCaseNode(line, content, caseValue);
		if(!withinStatement()) {
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.getSwitchNode().addCaseNode(n);
		}

		return n;
	}

	public JavaASTIterationNode beginWhileIteration(int line, String content, JavaCondition cond)
	{
		ASTNode entryNode = ast.getLastNode();
		JavaASTIterationNode n = new JavaASTIterationNode(line, content, cond);
		if(!withinStatement()) {
			if (entryNode instanceof ASTLabelNode) {
				while (entryNode.getPrevNode() instanceof ASTLabelNode)
					entryNode = entryNode.getPrevNode();
			} else
				entryNode = this.appendNode(line);
			n.setEntryNode(entryNode);
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
		}
		return n;
	}
	public JavaASTIterationNode beginForEachIteration(int line, String content)
	{
		ASTNode entryNode = ast.getLastNode();
		JavaASTIterationNode n = new JavaASTIterationNode(line, content);
		if(!withinStatement()) {
			if (entryNode instanceof ASTLabelNode) {
				while (entryNode.getPrevNode() instanceof ASTLabelNode)
					entryNode = entryNode.getPrevNode();
			} else
				entryNode = this.appendNode(line);
			n.setEntryNode(entryNode);
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());

			jm.add(n);
		}
		return n;
	}
	public JavaASTIterationNode beginForIteration(int line, String content, String init, JavaCondition cond, String update)
	{
		ASTNode entryNode = ast.getLastNode();
		// A for loop without a condition gets an empty condition object, so the node never holds a
		// null condition.
		if(cond == null)
		{
			cond = new JavaCondition();
		}
		JavaASTIterationNode n = new JavaASTIterationNode(line, content, init, cond, update);
		if(!withinStatement()) {
			if (entryNode instanceof ASTLabelNode) {
				while (entryNode.getPrevNode() instanceof ASTLabelNode)
					entryNode = entryNode.getPrevNode();
			} else
				entryNode = this.appendNode(line);
			n.setEntryNode(entryNode);
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());

			jm.add(n);
		}
		return n;
	}

	public JavaASTDoNode beginDoIteration(int line, String content)
	{
		ASTNode entryNode = ast.getLastNode();
		JavaASTDoNode n = new JavaASTDoNode(line, content);
		if(!withinStatement()) {
			if (entryNode instanceof ASTLabelNode) {
				while (entryNode.getPrevNode() instanceof ASTLabelNode)
					entryNode = entryNode.getPrevNode();
			} else
				entryNode = this.appendNode(line);
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());

			jm.add(n);
		}
		return n;
	}

	public JavaASTIterationNode endDoIteration(int line, String content, JavaCondition cond, int endLine)
	{
		JavaASTIterationNode n = new JavaASTIterationNode(line, content, cond);
		if(!withinStatement()) {
			// Appends the trailing while condition, then the end statement at endLine, and only
			// then pops the do node from the jump manager.
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());

			n.setEndNode(this.appendStatement(endLine));
			// the entry is the node in front of the do node
			n.setEntryNode(jm.remove().getPrevNode());

		}
		return n;
	}

	public void endIteration(int line)
	{
		if(!withinStatement())
		{
			// Unlike endIf, endSwitch and endTry, the popped node is cast without a check.
			// Anything other than an iteration node throws ClassCastException.
			ASTNode n = jm.remove();
			((ASTIterationNode) n).setEndNode(this.appendStatement(line));
		}
	}


	public void appendLabel(int line, String content, String label)
	{
		if(!withinStatement()) {
			JavaASTLabelNode n = new JavaASTLabelNode(line, content, label);

			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
		}
	}

	public void appendThrow(int line, String content, String label)
	{
		if(!withinStatement()) {
			JavaASTJumpNode n = new JavaASTJumpNode(line, content, label);
			n.isThrow(true);
			n.addTryNodes(jm.getStackOfTryNodes());
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());

			// a throw outside of any open try block leaves the function
			if (jm.getStackOfTryNodes().size() == 0 ||
					(jm.getTryNode().getEndOfTryBlock() != null &&
							jm.getTryNode().getEndOfTryBlock().getID() < n.getID()))
				n.setTarget(jm.getCurrFunctionNode());
			else
				n.setTarget(jm.getTryNode());
			jm.add(n);
		}
	}

	public void appendBreak(int line, String content, String label)
	{

		if(!withinStatement()) {
			JavaASTJumpNode n = new JavaASTJumpNode(line, content, label);
			n.isBreak(true);
			// The open try nodes are attached to the jump. appendReturn does not do this.
			n.addTryNodes(jm.getStackOfTryNodes());

			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
			ast.append(n);
		}
	}

	public void appendContinue(int line, String content, String label)
	{
		if(!withinStatement()) {
			JavaASTJumpNode n = new JavaASTJumpNode(line, content, label);
			n.isContinue(true);
			n.addTryNodes(jm.getStackOfTryNodes());

			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
		}
	}

	public void appendReturn(int line, String content, String label)
	{
		if(!withinStatement()) {
			JavaASTJumpNode n = new JavaASTJumpNode(line, content, label);
			n.isReturn(true);
			ast.append(n);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);
		}
	}


	public JavaASTTryNode beginTry(int line, String content)
	{
		// Unlike if and switch, the entry is whatever node was appended last. No label walk is
		// done and no fresh node is added.
		ASTNode entryNode = ast.getLastNode();
		JavaASTTryNode n = new JavaASTTryNode(line, content);
		if(!withinStatement()) {
			ast.append(n);
			n.setEntryNode(entryNode);
			n.setFunctionNode(jm.getCurrFunctionNode());
			jm.add(n);

		}
		return n;
	}


	public void setEntryOfTryBlock(int line)
	{
		if(!withinStatement()) {
			JavaASTStatementNode entryNode = new JavaASTStatementNode(line);
			ast.append(entryNode);


			jm.getTryNode().setEntryOfTryBlock(entryNode);
			entryNode.setFunctionNode(jm.getCurrFunctionNode());
		}
	}

	public void setEndOfTryBlock()
	{
		if(!withinStatement()) {
			// The node appended last at this point marks the end of the try body. appendThrow
			// compares IDs against it, so this must be called before any catch or finally nodes
			// are appended.
			jm.getTryNode().setEndOfTryBlock(ast.getLastNode());
		}
	}

	public void endTry(int line)
	{
		if(!withinStatement()) {
			ASTStatementNode endNode = this.appendStatement(line);
			ASTNode n = jm.remove();
			if (n instanceof ASTTryNode) {
				((ASTTryNode) n).setEndNode(endNode);
			} else {
				Logger.logln("error@astbuilder - no try on stack");
			}
		}
	}

	/**
	 * beginClass() creates the class node, registers it in the scope map
	 * under its enclosing scope and opens its scope. Anonymous classes
	 * get a numbered name.
	 */
	public ASTClassNode beginClass(int line, String content, String name, String extension)
	{
		// Anonymous classes are named from their content and a counter, for example the second one
		// with content "Runnable" becomes "<Runnable><2>". The counter is never reset between
		// files.
		if (name == null)
			name = new String("<" + content + "><" + (++nrAnonymousClasses) + ">");
		ASTClassNode cn = new JavaASTClassNode(line, content, st.getCurrScope(), name, jm.getScopeNode());
		if(!withinStatement()) {
			ast.append(cn);
			cn.setFunctionNode(jm.getCurrFunctionNode());
			jm.addScopeNode(cn);
			if (extension != null)
				st.putExtension(name, extension);
			// Scope keys are the file's full name followed by "::"-joined scope parts, for example
			// "File::Outer::Inner". The enclosing key must already be present. buildAST registers
			// the file itself, and each class and function registers its own key here.
			String absScope = currFileNode.getFullName();
			if (!cn.getScope().equals(""))
				absScope = absScope + "::" + cn.getScope();
			if (cn.getName().equals(""))
				scopeMap.put(absScope + "::<anonymous>", cn);
			else
				scopeMap.put(absScope + "::" + cn.getName(), cn);
			if (scopeMap.containsKey(absScope))
				scopeMap.get(absScope).addClassNode(cn);
			else
				Logger.logln("Error: ASTBuilder.addClass() - Scope " + absScope + " not found.");
			// Opened under the possibly generated name, so members of an anonymous class resolve
			// inside it.
			openScope(name);
		}
		return cn;
	}

	public void endClass()
	{
		if(!withinStatement()) {
			// The scope node popped here gets the node appended last as its end node. This is the
			// same kind of node pushed in beginClass.
			jm.removeScopeNode().setEndNode(ast.getLastNode());
			closeScope();
		}
	}

	/**
	 * beginFunction() creates the function node, registers it in the scope map
	 * under its enclosing scope and opens its scope.
	 */
	public ASTFunctionNode beginFunction(int line, String content, String modifiers, String name, String arguments)
	{
		ASTFunctionNode fn = new JavaASTFunctionNode(line, content, st.getCurrScope(), modifiers, name, arguments,
				jm.getScopeNode());
		if(!withinStatement()) {
			ast.append(fn);
			String absScope = currFileNode.getFullName();
			if (!fn.getScope().equals(""))
				absScope = absScope + "::" + fn.getScope();
			// The function is registered in the scope map even when its enclosing scope is
			// missing. In that case it is only left out of that scope's function list, and all
			// known keys are logged.
			scopeMap.put(absScope + "::" + fn.getName(), fn);
			if (!scopeMap.containsKey(absScope)) {
				Logger.logln("Error: ASTBuilder.addFunction() - Scope " + absScope + "not found.");
				for (String s : scopeMap.keySet())
					Logger.logln("\t" + s);
			} else {
				scopeMap.get(absScope).addFunctionNode(fn);
			}
			jm.addFunction(fn);
			openScope(fn.getName());
			// Resets the type collected so far, so a type read before the function header does not
			// carry into its body.
			clearTerm();
		}
		return fn;
	}

	public void addFunctionEntryNode(int line)
	{
		if(!withinStatement()) {
			JavaASTStatementNode entryNode = new JavaASTStatementNode(line);
			ast.append(entryNode);
			entryNode.setFunctionNode(jm.getCurrFunctionNode());
			// Must follow beginFunction, as it writes to the current function node.
			jm.getCurrFunctionNode().setEntryNode(entryNode);
		}
	}

	public void endFunction(int line)
	{
		if(!withinStatement()) {
			JavaASTStatementNode endNode = new JavaASTStatementNode(line);
			ast.append(endNode);
			endNode.setFunctionNode(jm.getCurrFunctionNode());
			// The end node is set before removeFunction(), since afterwards the current function
			// is the enclosing one.
			jm.getCurrFunctionNode().setEndNode(endNode);
			jm.removeFunction();
			// Closes the scope opened in beginFunction.
			st.closeScope();
		}
	}

	/**
	 * private class TermData - contains the type
	 * of the latest terminal that is passed.
	 */
	private static class TermData
	{
		String type = "";

		public TermData(){}

		public void empty(){type = "";}

		public void print(){
			String t = "currTerm: " + type;

			Logger.logln(t);
		}
	}

	private static TermData currTerm = new TermData();

	/**
	 * Static, so it is shared by all builders. Each constructor call replaces it.
	 */
	private static Stack<TermData> currStack;

	/**
	 * Saves the current term and starts a fresh one. It must be paired with restoreTermData(), and
	 * pop() on an empty stack throws EmptyStackException.
	 */
	public void storeTermData(){
		this.currStack.push(this.currTerm);
		this.currTerm = new TermData();
	}

	public void restoreTermData(){
		this.currTerm = this.currStack.pop();
	}

	public void beginDeclaration(String type)
	{
		this.currTerm.type = type;
		// A null type is stored as "void".
		if (this.currTerm.type == null)
			this.currTerm.type = "void";
	}

	public void endDeclaration()
	{
		this.currTerm.empty();
	}

	/**
	 * setType() sets the type, typically the passed property from the
	 * terminal #type.
	 *
	 * @param type	The found type.
	 */
	public void setType(String type)
	{
		this.currTerm.type = type;
		if (this.currTerm.type == null)
			this.currTerm.type = "void";
	}

	/**
	 * getType() returns the type in passed currTerm
	 */
	public String getType(){return this.currTerm.type;}

	/**
	 * method clearTerm() set all the fields to default values
	 */
	public void clearTerm()
	{
		this.currTerm.empty();
	}


	/**
	 * appendToType() appends the given string to the type
	 * already saved in currTerm.
	 * @param string	The text to append.
	 */
	public void appendToType(String string)
	{
		// Concatenates onto the current type, for example "int" followed by "[]" gives "int[]".
		currTerm.type += string;
	}

	/**
	 * checkType() gets a name as a parameter
	 * and checks if the type(FQN) of this name is already saved in the SymbolTable
	 * @param name
	 * @return
	 */
	public String checkType(String name)
	{
		return st.checkType(name);
	}

	/**
	 * lookUp() - looks up for the type of a variable defined
	 * by the name param
	 */
	public String lookUp(String name)
	{
		return st.lookUp(name);
	}

	/**
	 * Must be paired with leaveStatement(). The depth counter is reset at the start of each file,
	 * so an unpaired call suppresses every later node of that file only.
	 */
	public void enterStatement()
	{
		this.nrEnteredStatements++;
	}
	public void leaveStatement()
	{
		this.nrEnteredStatements--;
	}
	/**
	 * Nonzero while the parser is inside a nested statement. The builder methods then still create
	 * and return nodes, but they do not append them to the AST or register them with the jump
	 * manager.
	 */
	private boolean withinStatement()
	{
		if(this.nrEnteredStatements != 0)
			return true;
		return false;
	}
}
