package sota.ast.util;

import sota.Logger;
import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTCompoundNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTJumpNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;

/**
 * This class collects and computes software code metrics.
 * 
 */
public class MetricManager {

	/**
	 * Computes the metrics of all functions and afterwards the coverage.
	 * 
	 * @param ast
	 */
	public static void computeMetrics(ASTManager ast){
		// Each function gets its per-function metrics first. Coverage is computed once, after all
		// functions.
		for (ASTFunctionNode fn : ast.getFunctionNodes()){
			MetricManager.computeCyclomaticComplexity(fn);
			MetricManager.computeEssentialComplexity(fn);
			MetricManager.computeNrBIPaths(fn);
			MetricManager.computeNrModBIPaths(fn);
		}
		MetricManager.computeCoverage(ast);
	}
	
	public static Metrics computeCoverage(ASTManager ast){
		return CoverageManager.computeCoverage(ast);
	}

	/** 
	 * Computes the so-called "cyclomatic complexity" of a function
	 * (cc = nr of branches + 1).
	 * 
	 * @param fn ASTFunctionNode
	 */
	protected static void computeCyclomaticComplexity(ASTFunctionNode fn){
		// Only non-virtual statement nodes count.
		int nrBranches = 0;

		ASTNode n = fn.getStartNode();
		while (n != fn.getEndNode()){
			if (n instanceof ASTClassNode){
				// Jumps over a nested class, so its branches do not count toward the enclosing
				// function.
				n = ((ASTClassNode) n).getEndNode();
			}
			else {
				if (n instanceof ASTStatementNode && !n.isVirtual()){
					if (n instanceof ASTIfNode){
						nrBranches++;
					}
					if (n instanceof ASTIterationNode){
						nrBranches++;
					}
					if (n instanceof ASTSwitchNode){
						// Each case adds a branch, minus one when there is a default. Four cases
						// including a default add 3.
						nrBranches += 
							((ASTSwitchNode) n).getNrOfCases() -
							(((ASTSwitchNode) n).hasDefault() ? 1 : 0);
					}
					if (n instanceof ASTTryNode){
						// Each catch adds a branch, minus one when there is a finally.
						nrBranches += 
							((ASTTryNode) n).getListOfCatches().size() -
							(((ASTTryNode) n).hasFinally() ? 1 : 0);
					}
				}

				n = n.getNextNode();
			}
		}

		// One if and one loop give 3. A body with no branches gives 1.
		fn.getMetrics().cyclomaticComplexity = nrBranches + 1;		
	}

	/**
	 * Computes the so-called "essential complexity" of a function.
	 * 
	 * This method just starts the real computation and adds 1 to its result.
	 * 
	 * @param fn ASTFunctionNode
	 */
	protected static void computeEssentialComplexity(ASTFunctionNode fn){
		int temp = computeEssentialComplexity(fn.getStartNode(), fn.getEndNode());
		// -1 means a jump came before any complexity, and it maps to 1 like 0 does.
		fn.getMetrics().essentialComplexity = (temp < 0) ? 1 : temp + 1;
	}

	/**
	 * Computes the so-called "essential complexity" (ec) of a function body
	 * (defined by startNode and endNode).
	 * 
	 * + 1 is added in the wrapper.computeEssentialComplexity().<br>
	 * 	 This reduces computational effort.
	 * 
	 * @param startNode
	 * @param endNode
	 * @return temporary ec (1 is missing!), or -1 if a jump was found before any ec was computed
	 */
	protected static int computeEssentialComplexity(ASTNode startNode, ASTNode endNode){
		// The walk relies on node IDs rising through the body. Nested constructs jump straight to
		// their end node.
		int ec = 0;

		ASTNode n = startNode;

		// the following loop uses the nodeID field for control
		while(n.getID() < endNode.getID()){		

			if (n instanceof ASTIfNode){
				// E_ec(trueBody) + E_ec(elseBody) + 1
				int tv = computeEssentialComplexity(
						((ASTIfNode) n).getTrueNode(),
						((ASTIfNode) n).getElseNode()
				);
				int fv = computeEssentialComplexity(
						((ASTIfNode) n).getFalseNode(),
						((ASTIfNode) n).getEndNode()
				);

				// Two well-structured branches (0 and 0) add nothing. A jump in one branch (-1)
				// still adds 1 for the if.
				if (!(tv == 0 && fv == 0)){

					ec +=
						(tv > 0 ? tv : 0) +
						(fv > 0 ? fv : 0) +
						1;
				}
				n = ((ASTIfNode) n).getEndNode();
			}

			else if (n instanceof ASTIterationNode && !((ASTIterationNode) n).hasDoNode()){
				// 1 + E_ec(body)
				int temp = computeEssentialComplexity(
						n.getNextNode(),
						((ASTIterationNode) n).getEndNode()
				);

				// -1 counts as well, so a loop body with only a jump adds 1.
				if (temp != 0){
					ec +=
						(temp > 0 ? temp : 0) +
						1;	
				}
				n = ((ASTIterationNode) n).getEndNode();
			}

			else if (n instanceof ASTDoNode){
				// 1 + E_ec(body)
				int temp = computeEssentialComplexity(
						n.getNextNode(),
						((ASTDoNode) n).getEndNode()
				);

				if (temp != 0){
					ec +=
						(temp > 0 ? temp : 0) +
						1;
				}
				n = ((ASTDoNode) n).getEndNode();
			}

			// n is an ASTSwitchNode	--> n is phantom (has pointer to startCase and end of all cases)
			else if (n instanceof ASTSwitchNode){
				// we can't simply use ec += computeEssentialComplexity(start, end)
				// we have to check all the case blocks...
				int temp = 0;
				int switchTemp = 0;
				for (ASTCaseNode cn : ((ASTSwitchNode) n).getListOfCases()){
					temp = computeEssentialComplexity(
							cn,
							cn.getEndOfCaseBlock()
					);

					if (temp > 0){
						switchTemp += temp;
					}
				}

				// Case branches count only when a case block is itself unstructured or the switch
				// has more than one exit.
				if (switchTemp > 0){
					ec += switchTemp +
					((ASTSwitchNode) n).getNrOfCases() - (((ASTSwitchNode) n).hasDefault() ? 1 : 0);
				}
				else if (((ASTSwitchNode) n).getSetOfExitNodes().size() > 1) {
					ec += ((ASTSwitchNode) n).getNrOfCases() - (((ASTSwitchNode) n).hasDefault() ? 1 : 0);
				}

				n = ((ASTSwitchNode) n).getEndNode();
			}

			// n is an ASTTryNode	--> n is phantom (has pointer to begin of try-block and end of catch-blocks)
			else if (n instanceof ASTTryNode){
				// we can't simply use ec += computeEssentialComplexity(start, end)
				// we have to check the try and all the catch blocks...
				int temp = 0;
				int tryTemp = 0;

				temp = computeEssentialComplexity(
						((ASTTryNode) n).getEntryOfTryBlock(),
						((ASTTryNode) n).getEndOfTryBlock()
				);

				if (temp > 0){
					tryTemp += temp;
				}

				for (ASTCatchNode cn : ((ASTTryNode) n).getListOfCatches()){
					temp = computeEssentialComplexity(
							cn,
							cn.getEndOfCatchBlock()
					);

					if (temp > 0){
						tryTemp += temp;
					}
				}

				// Same rule as for the switch, with catches in place of cases.
				if (tryTemp > 0){
					ec += tryTemp +
					((ASTTryNode) n).getListOfCatches().size() - (((ASTTryNode) n).hasFinally() ? 1 : 0);					
				}
				else if (((ASTTryNode) n).getSetOfExitNodes().size() > 1) {
					ec += ((ASTTryNode) n).getListOfCatches().size() - (((ASTTryNode) n).hasFinally() ? 1 : 0);
				}

				n = ((ASTTryNode) n).getEndNode();
			}

			// n is an ASTCompoundNode	--> n is phantom (has pointer to first/last element of hidden node)
			else if (n instanceof ASTCompoundNode && ((ASTCompoundNode) n).isStartNode()){
				// E_ec(body)
				int temp = computeEssentialComplexity(
						n.getNextNode(),
						((ASTCompoundNode) n).getEndNode()
				);

				// A compound block adds nothing of its own, only its body's positive value.
				if (temp > 0){
					ec += temp;
				}

				n = ((ASTCompoundNode) n).getEndNode();
			}

			// n is jumpNode				--> return, break, (goto)
			else if (n instanceof ASTJumpNode && !n.isVirtual()){
				// ==> if no ec has been computed yet, it is -1
				return (ec != 0) ? ec : -1;
			}

			// general case				--> go ahead...
			else {
				n = n.getNextNode();
			}
		}

		// A non-virtual jump ends the walk early and returns ec, or -1 if ec is still 0.
		return ec;
	}

	/**
	 * Computes number of basis intervals paths (see BIPathManager for more information)
	 * 
	 * @param fn
	 */
	protected static void computeNrBIPaths(ASTFunctionNode fn){
		// Exceptions are logged and swallowed, so one failing function does not stop the other
		// metrics.
		try {
			BIPathManager.computeNrBIPaths(fn);
		} catch (Exception e){
			Logger.logln("Exception@MetricManager.computeNrBIPaths (" + fn.getFullyQualifiedName(true,true) + "):\n" + e.toString());
			Logger.logln(e.getStackTrace());
		}
	}

	/**
	 * Computes number of modified basis intervals paths (see ModBIPathManager for more information)
	 * 
	 * @param fn
	 */
	protected static void computeNrModBIPaths(ASTFunctionNode fn){
		try {
			ModBIPathManager.computeNrModBIPaths(
					fn);
		} catch (Exception e){
			Logger.logln("Exception@MetricManager.computeNrModBIPaths (" + fn.getFullyQualifiedName(true,true) + ")\n" + e.toString());
			Logger.logln(e.getStackTrace());
		}
	}
}
