/*
 * Rewrites a Java loop into instrumented code at one of four levels, choosing the for, do-while or
 * while form. Level 0 copies the raw content, level 1 wraps the loop in comment markers, and
 * levels 2 and 3 rebuild it as while(true) with an explicit break, so the guard can be logged each
 * time it is evaluated. Each generator also edits the linked entry, loop, do, end and exit nodes,
 * prepending or appending text to them. As a result, the braces it opens and closes are spread
 * across several nodes.
 */
package sota.lang.java.ast.nodes;

import sota.Logger;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.Condition;
import sota.lang.java.ast.util.JavaASCFormatter;

public class JavaASTIterationNode extends ASTIterationNode
{
	/**
	 * Constructs an iteration node with a guard condition.
	 * 
	 * @param lineNr an int with the linenumber where the code of this node is declared in the source file.
	 * @param content a String with the content of the node.
	 * @param cond a Condition which is the guard condition of this node.
	 */
	public JavaASTIterationNode(int lineNr, String content, Condition cond)
	{
		super(lineNr, content, cond);
	}
	
	/**
	 * Constructs a for node.
	 */
	public JavaASTIterationNode(int lineNr, String content, String forInit, Condition cond, String forUpdate)
	{
		super(lineNr, content, forInit, cond, forUpdate);
	}

	/**
	 * Constructs a ASTIterationNode without a guard condition.
	 * 
	 * @param lineNr an int with the linenumber where the code of this node is declared in the source file.
	 * @param content a String with the content of the node.
	 */
	public JavaASTIterationNode(int lineNr, String content)
	{
		super(lineNr, content);
	}
	
	/**
	 * The for test comes first, so a node flagged as a for loop is never handled as do-while or
	 * while, whatever hasDoNode holds.
	 */
	public void createASCContent(int level)
	{
		if(isForNode)
			createForASCContent(level);
		else if(hasDoNode)
			createDoWhileASCContent(level);
		else 
			createWhileASCContent(level);
	}
	/**
	 * A null cond keeps the for header unchanged. An empty cond gets no break test, so the
	 * rewritten loop never leaves through its guard. Any other cond is logged and tested on each
	 * pass.
	 */
	public void createForASCContent(int level)
	{
		switch(level)
		{
		case 0: 
			appendToASCContent(content);
			break;
		case 1: 
			// Level 1 keeps the original header and only wraps the body in braces: the opening
			// brace follows the header here, and the closing one is prefixed to the end node.
			entryNode.setASCContent(JavaASCFormatter.insertComment("Iteration-Entry(" + id + ")") + entryNode.getASCContent());
			setASCContent(content + JavaASCFormatter.startCompound());
			// The loop node's content is replaced, not prefixed, with a log call that carries both
			// its own id and this loop's id.
			loopNode.setASCContent(JavaASCFormatter.logId(loopNode.getID(), "Iteration-Loop(" + loopNode.getID() + ", " + id +")"));
			endNode.setASCContent(JavaASCFormatter.endCompound() + endNode.getASCContent());
			for(ASTNode n : setOfExitNodes) {
				n.setASCContent(JavaASCFormatter.insertComment("Iteration-Exit(" + n.getID() + ", " + id+")") + n.getASCContent());
			}
			break;
		case 2: 
		case 3: 
			// With no condition object, only the entry marker differs between levels: level 2 uses
			// a comment and level 3 a log call.
			if(cond == null) { //for (;;) 
				entryNode.setASCContent(((level == 2)? JavaASCFormatter.insertComment("Iteration-Entry(" + id+")") :
					JavaASCFormatter.logId(id, "Iteration-Node(" + id+")")) + entryNode.getASCContent());
				setASCContent(content + JavaASCFormatter.startCompound());
				endNode.setASCContent(JavaASCFormatter.endCompound() + endNode.getASCContent());
			} else {
			
				// The header becomes while(true). An extra block opened on the entry node scopes
				// the ast_for_entry_<id> flag and the init, which is why the end node gets two
				// closing braces.
				if(cond.isEmpty()){ //for (I; ; U) 
					//*** We need to introduce a variable: ast_for_entry_<id> that indicates whether this is the entry of this node.
					entryNode.setASCContent(JavaASCFormatter.startCompound() +
							(level == 2 ? JavaASCFormatter.insertComment("Iteration-Entry(" + id+")") :
					JavaASCFormatter.logId(id, "Iteration-Node(" + id+")"))
					+ JavaASCFormatter.insert("boolean ast_for_entry_" + id + " = true;\n") + JavaASCFormatter.insertForInit(forInit) + 
							entryNode.getASCContent());
					setASCContent(JavaASCFormatter.insert("while(true)") + JavaASCFormatter.startCompound());		
					// The update runs at the top of every pass except the first, where the flag is
					// cleared instead, and a continue in the body reaches it too. For example, id
					// 7 with update i++ yields: if(ast_for_entry_7) ast_for_entry_7 = false; else
					// i++;
					if(forUpdate != null && forUpdate.length() >= 1) {
						appendToASCContent( JavaASCFormatter.insert("if(ast_for_entry_" + id + ") ") + 
								JavaASCFormatter.insert("ast_for_entry_" + id + " = false;") +
						        JavaASCFormatter.insert("else") + JavaASCFormatter.insertComment("for-update") +
								JavaASCFormatter.insert(forUpdate + ";"));
					}
					endNode.setASCContent(JavaASCFormatter.endCompound()+JavaASCFormatter.endCompound() + endNode.getASCContent());
				} else { //for (;;) with guard
					// Unlike the empty-guard branch, the entry marker here is a comment at level 3
					// as well as at level 2.
					entryNode.setASCContent(JavaASCFormatter.startCompound() +  JavaASCFormatter.insert("boolean ast_for_entry_" + id + " = true;\n") + JavaASCFormatter.insertForInit(forInit) +
							JavaASCFormatter.insertComment("Iteration-Entry(" + id+")") + entryNode.getASCContent());
			        setASCContent(JavaASCFormatter.insert("while(true)") + JavaASCFormatter.startCompound());
			        if(forUpdate != null && forUpdate.length() >= 1) {
			        	appendToASCContent( JavaASCFormatter.insert("if(ast_for_entry_" + id + ") ") + 
			        			JavaASCFormatter.insert("ast_for_entry_" + id + " = false;") + 
			        			JavaASCFormatter.insert("else") + JavaASCFormatter.insertComment("for-update") +
			        			JavaASCFormatter.insert(forUpdate + ";"));     
			        }
			        // The guard is logged and then tested after the update on each pass, matching
			        // a for loop's order. When the formatter's boolean for it is false, the break
			        // leaves the while(true).
			        appendToASCContent(JavaASCFormatter.logCondition(id, "Iteration-Node(" + id +")", cond) +
							 JavaASCFormatter.insert("if(!" + JavaASCFormatter.getBooleanName(cond, 0) + ")") +
							 JavaASCFormatter.insert("\tbreak;")); 
			        endNode.setASCContent(JavaASCFormatter.endCompound()+JavaASCFormatter.endCompound() + endNode.getASCContent());
				}
			}
				// This runs for all three for shapes at levels 2 and 3, after the end node already
				// begins with its closing braces.
				loopNode.setASCContent(JavaASCFormatter.logId(loopNode.getID(), "Iteration-Loop(" + loopNode.getID() + ", " + id +")"));
				for(ASTNode n : setOfExitNodes) {
					// The end node's marker is appended after those braces, so it is recorded once
					// the loop has been left. Every other exit gets a comment prepended.
					if(n == endNode) {
						if(level == 3)
						    n.appendToASCContent(JavaASCFormatter.logId(endNode.getID(), "Iteration-End(" + n.getID() + ", " + id +")"));
						else  
						    n.appendToASCContent(JavaASCFormatter.insertComment("Iteration-End(" + n.getID() + ", " + id +")"));
					} else {
						n.setASCContent(JavaASCFormatter.insertComment("Iteration-Exit(" + n.getID() + ", " + id +")") + n.getASCContent());
					}
				}
			
			break;
			
		}
	}

	/**
	 * The do node receives the body's opening brace, and this node's own content, the trailing
	 * condition, closes it.
	 */
	public void createDoWhileASCContent(int level)
	{
		switch(level)
		{
		case 0: 
			appendToASCContent(content);
			break;
		case 1: 
			entryNode.setASCContent(JavaASCFormatter.insertComment("Iteration-Entry(" + id + ")") + 
					entryNode.getASCContent());
			doNode.appendToASCContent(JavaASCFormatter.startCompound());
			loopNode.setASCContent(JavaASCFormatter.logId(loopNode.getID(), "Iteration-Loop(" + loopNode.getID() + ", " + id +")"));
			for(ASTNode n : setOfExitNodes) {
				n.setASCContent(JavaASCFormatter.insertComment("Iteration-Exit(" + n.getID() + ", " + id+")") + n.getASCContent());
			}
			// The closing brace goes before the original tail, keeping the do-while form at level
			// 1.
			setASCContent(JavaASCFormatter.endCompound() + content); 
			break;
		case 2: 
		case 3: 	
			entryNode.setASCContent(JavaASCFormatter.insertComment("IterationEntry ( " + id + ")") + 
											 			entryNode.getASCContent());
			doNode.appendToASCContent(JavaASCFormatter.startCompound());
			loopNode.setASCContent(JavaASCFormatter.logId(loopNode.getID(), "Iteration-Loop(" + loopNode.getID() + ", " + id +")"));
			for(ASTNode n : setOfExitNodes) {
				if(n == endNode) {
					if(level == 3)
					    n.appendToASCContent(JavaASCFormatter.logId(endNode.getID(), "Iteration-End(" + n.getID() + ", " + id +")"));
					else 
					    n.appendToASCContent(JavaASCFormatter.insertComment("Iteration-End(" + n.getID() + ", " + id +")"));
				} else {
					n.setASCContent(JavaASCFormatter.insertComment("Iteration-Exit(" + n.getID() + ", " + id +")") + n.getASCContent());
				}
			}
			// The tail becomes a closing brace plus while(true);, with the guard logged and tested
			// just before it. That keeps the test at the end of each pass, so the body still runs
			// at least once. An always-true guard gets no test at all.
			if(cond.isTrueAtom())
			     setASCContent(JavaASCFormatter.insertComment("Iterating(" + id + ")" ) + JavaASCFormatter.endCompound()+
			        		JavaASCFormatter.insert("while(true);", ""));
			else 
				 setASCContent(JavaASCFormatter.insertComment("Iterating(" + id + ")" ) +
						   JavaASCFormatter.logCondition(id, "Iteration-Node(" + id +")", cond) + 		  
					       JavaASCFormatter.insert("if(!" + JavaASCFormatter.getBooleanName(cond, 0) + ")") + 	       
						   JavaASCFormatter.insert("break;") +JavaASCFormatter.endCompound()+
					       JavaASCFormatter.insert("while(true);", "")); 	       	     
			break;	
		}
		
	}
	/**
	 * Level 1 keeps the original header. Levels 2 and 3 turn it into while(true), with the guard
	 * logged at the start of each pass.
	 */
	public void createWhileASCContent(int level)
	{
		switch(level)
		{
		case 0: 
			appendToASCContent(content);
			break;
		case 1: 
			entryNode.setASCContent(JavaASCFormatter.insertComment("IterationEntry ( " + id + ")") + 
											 			entryNode.getASCContent());
			setASCContent(content + JavaASCFormatter.startCompound()); 
			loopNode.setASCContent(JavaASCFormatter.logId(loopNode.getID(), "Iteration-Loop(" + loopNode.getID() + ", " + id +")"));
			endNode.setASCContent(JavaASCFormatter.endCompound() + endNode.getASCContent());

			for(ASTNode n : setOfExitNodes) {
				n.setASCContent(JavaASCFormatter.insertComment("Iteration-Exit(" + n.getID() + ", " + id+")")+ n.getASCContent());
			}
			break;
		case 2: 
		case 3: 
			 // A true-atom guard is still logged but gets no break, since it can never end the
			 // loop.
			 if(cond.isTrueAtom())
				 setASCContent(JavaASCFormatter.insert("while(true)") + JavaASCFormatter.startCompound() +
						       JavaASCFormatter.logCondition(id, "Iteration-Node(" + id+")", cond));
			 else 
				 setASCContent(JavaASCFormatter.insert("while(true)") + JavaASCFormatter.startCompound() +
						   JavaASCFormatter.logCondition(id, "Iteration-Node(" + id+")", cond) + 		  
					       JavaASCFormatter.insert("if(!" + JavaASCFormatter.getBooleanName(cond, 0) + ")") + 	       
						   JavaASCFormatter.insert("\tbreak;")); 
			 
			loopNode.setASCContent(JavaASCFormatter.logId(loopNode.getID(), "Iteration-Loop(" + loopNode.getID() + ", " + id +")"));
			// The brace is prefixed here, before the exit loop below appends the end marker, so
			// the marker falls after the loop closes.
			endNode.setASCContent(JavaASCFormatter.endCompound() + endNode.getASCContent());
			for(ASTNode n : setOfExitNodes) {
				if(n == endNode) {
					if(level == 3) 
					    n.appendToASCContent(JavaASCFormatter.logId(endNode.getID(), "Iteration-End(" + n.getID() + ", " + id +")"));
				    else 
					     n.appendToASCContent(JavaASCFormatter.insertComment("Iteration-End(" + n.getID() + ", " + id +")"));
				} else {
					n.setASCContent(JavaASCFormatter.insertComment("Iteration-Exit(" + n.getID() + ", " + id +")") + n.getASCContent());
				}
			}
			break;		
		}		
	}
	

	/**
	 * Logs the node's ids and the hit, double and skip counters. It then logs the guard if one
	 * exists, any truth vectors and finally the content.
	 */
	public void printNode()
	{
		Logger.log("---");
		printReach();
		if(hasDoNode)
			Logger.log("<"+id+">" + "<Iterate "+entryNode.getID()+" , Do: "+doNode.getID()+" -> "+endNode.getID() +">");
		else
			Logger.logln("<"+id+">"+ "<Iterate " +entryNode.getID()+" -> "+endNode.getID() +">");
		printExits();
		
		Logger.log("<"+nrHits+"><hits: "+loopNode.getNrHits()+", double: "+nrMultipleLoops+", skips: "+nrSkips+">\n");
		if(cond != null)
			cond.print();
		if(setOfTruthVectors.size()>0) {
			Logger.log(" <TruthVectors: ");
		    for(String truthVector : setOfTruthVectors)
			   Logger.log(truthVector + " ");
		    Logger.log(">");
		}
		Logger.logln("----------\n"+content);
	}
}
