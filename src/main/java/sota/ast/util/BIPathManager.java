/*
 * Counts the paths of a function as bit-encoded paths ("BI paths") and encodes each executed test
 * trace as one such path. computeNrBIPaths walks the function's node chain recursively from entry
 * to end, building a BIPathInfo for each sub-region and combining the results with parallel,
 * sequential, iteration and exception joins; the total is stored in the function's metrics.
 * createCoveredBIPathsSet replays each recorded trace of node IDs and packs every branch decision
 * into the bits of a long, which is added to the test case as a covered path. All state is static:
 * computeBIPaths reads currFunctionNode, so computeNrBIPaths must set it first.
 */
package sota.ast.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import sota.Logger;
import sota.app.Application;
import sota.ast.nodes.ASTBranchNode;
import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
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

public class BIPathManager {
	
	/**
	 * Debug switches: INFO prints each function's total, VERBOSE traces the counting and joins,
	 * VERBOSE2 traces the trace conversion, and VERBOSE3 prints the bit pattern after each added
	 * decision.
	 */
	protected static boolean INFO = false;
	protected static boolean VERBOSE = false;
	protected static boolean VERBOSE2 = false;
	protected static boolean VERBOSE3 = false;

	/**
	 * Set by computeNrBIPaths and read by computeBIPaths, which sends every throw to this
	 * function's end node.
	 */
	protected static ASTFunctionNode currFunctionNode = null;

	
	
	/**
	 * Path counts for one region: paths that leave its end normally, plus paths that jump out of
	 * it, grouped by the ID of the jump target.
	 */
	protected static class BIPathInfo {
		
		/**
		 * Starts at 1 because an empty region has exactly one path; a jump that leaves the region
		 * sets it to 0.
		 */
		public long nrPaths = 1;
		/**
		 * Target node ID mapped to the number of break, return or throw paths that reach it; a
		 * throw is keyed by the function's end node.
		 */
		public HashMap<Integer, Long> closedPaths = new HashMap<Integer, Long>();
		/**
		 * Target node ID mapped to the number of continue paths that reach it; joinIterationPath
		 * consumes the entries aimed at its loop head.
		 */
		public HashMap<Integer, Long> continuedPaths =  new HashMap<Integer, Long>();
		public String stringValue(){
			return "\n Path "+"("+nrPaths+")\n\t"+
			"closedPaths: "+closedPaths+"\n\t" +
			"continuedPaths: "+continuedPaths+"\n";

		}
		
	}
	
	/**
	 * Returns and throws have been recorded as closed paths to the function end, so they are
	 * folded into the normal count here; anything left over means a jump target was never absorbed
	 * by an enclosing construct, and only a message is printed.
	 */
	public static void computeNrBIPaths(ASTFunctionNode fn) {
		
		currFunctionNode = fn;
		
		BIPathInfo pi = computeBIPaths(fn.getEntryNode(), fn.getEndNode());
		
		if (pi.closedPaths.containsKey(fn.getEndNode().getID())) {
			pi.nrPaths += pi.closedPaths.remove(fn.getEndNode().getID());
		}
		if (INFO) {
			System.out.println(fn.getIDString()+"\n" +
					pi.nrPaths);
		}
		if (!pi.closedPaths.isEmpty()) {
			System.out.println("closedPath not empty!\n"+pi.closedPaths);
		}
		if (!pi.continuedPaths.isEmpty()) {
			System.out.println("continuedPaths not empty!\n"+pi.continuedPaths);
		}
		fn.getMetrics().nrBIPaths = pi.nrPaths;
	}
	
	/**
	 * Walks the nodes from start up to, but not including, end, and returns the counts for that
	 * region. Each structured construct is handed to a recursive call on its parts, and then the
	 * walk jumps to the construct's end node. The checks on node IDs assume that IDs grow in
	 * source order.
	 */
	protected static BIPathInfo computeBIPaths(ASTNode start, ASTNode end){
		
		if (VERBOSE) {
			System.out.println("----- computeBIPaths "+start.getID()+" -> "+end.getID()+" -----");
		}
		
		BIPathInfo pi = new BIPathInfo();
		
		ASTNode endNode = null;
		ASTNode n = start;
		// Each branch below moves n forward and continues; only plain nodes reach the getNextNode
		// step at the bottom.
		while (n != end) {
			
			if (n instanceof ASTIfNode) {
				endNode = ((ASTIfNode) n).getEndNode();
				// The true part stops at the else node, so the two parts do not overlap.
				BIPathInfo truePaths = computeBIPaths(((ASTIfNode) n).getTrueNode(), 
										   ((ASTIfNode) n).getElseNode());
				BIPathInfo falsePaths = computeBIPaths(((ASTIfNode) n).getFalseNode(), 
						   				   endNode);
				pi = joinSequentialPaths(pi, joinParallelPaths(truePaths, falsePaths), endNode);
				if (endNode == null) System.out.println(n.getNodeString());
				n = endNode;
				continue;
			} 
			else if (n instanceof ASTIterationNode && 
					!((ASTIterationNode)n).hasDoNode()) {
				
				// A loop whose do node exists is skipped here, because it is counted when the walk
				// reaches the ASTDoNode branch.
				endNode = ((ASTIterationNode) n).getEndNode();
				BIPathInfo loopPaths = 
					computeBIPaths(((ASTIterationNode) n).getLoopNode(), 
									   endNode);
				pi = joinIterationPath(pi, loopPaths, (ASTIterationNode)n);
				if (endNode == null) System.out.println(n.getNodeString());
				n = endNode;
				continue;
			}
			else if (n instanceof ASTDoNode) {

				// The body is counted once, and the shared iteration node supplies the loop head
				// and end; because hasDoNode is true there, joinIterationPath leaves out the
				// zero-pass path.
				endNode = ((ASTDoNode) n).getEndNode();
				BIPathInfo loopPaths = 
					computeBIPaths(((ASTDoNode) n).getLoopNode(), 
									   endNode);
				pi = joinIterationPath(pi, loopPaths, ((ASTDoNode) n).getIterationNode());
				if (endNode == null) System.out.println(n.getNodeString());
				n = endNode;
				continue;
			}
			else if (n instanceof ASTSwitchNode) {
				
				// Cases are summed in parallel; a case body's breaks reach the switch end as
				// closed paths, and joinSequentialPaths turns them back into normal paths.
				endNode = ((ASTSwitchNode) n).getEndNode();
				
				BIPathInfo summedPaths = null;
				for (ASTCaseNode cn : ((ASTSwitchNode) n).getListOfCases()) {
					BIPathInfo tempPaths = computeBIPaths(cn, 
							cn.getSwitchNode().getEndNode());
					if (summedPaths == null) {	summedPaths = tempPaths;}
					else {summedPaths = joinParallelPaths(summedPaths, tempPaths);}
				}
				// With no default, the value can match no case, which adds one more path. Example:
				// 3 cases and no default gives 3 + 1 = 4.
				if (!((ASTSwitchNode) n).hasDefault()) {
					summedPaths.nrPaths++;
				}
				pi = joinSequentialPaths(pi, summedPaths, endNode);
				if (endNode == null) System.out.println(n.getNodeString());
				n = endNode;
				continue;
			}
			else if (n instanceof ASTTryNode) {
				ASTTryNode tn = (ASTTryNode) n;
				endNode = tn.getEndNode();
				
				// The try body and every non-finally catch are alternatives; the finally block
				// follows each of them.
				BIPathInfo tempPaths = computeBIPaths(n.getNextNode(), tn.getEndOfTryBlock()); 
						// computeBIPaths without catch blocks

				for (ASTCatchNode cn : tn.getListOfCatches()) {
					if (!cn.isFinally()) {
						tempPaths = joinParallelPaths(tempPaths, 
								computeBIPaths(cn.getNextNode(), cn.getEndOfCatchBlock()));
					}
				}
				if (tn.hasFinally()) {
					tempPaths = joinExceptionPaths(tempPaths,
							computeBIPaths(tn.getFinallyNode().getNextNode(), 
									tn.getFinallyNode().getEndOfCatchBlock()),
							endNode);
				}
				
				pi = joinSequentialPaths(pi, tempPaths, tn.getEndNode());
				if (tn.getEndNode() == null) System.out.println(n.getNodeString());
				n = tn.getEndNode();
				continue;
			}
			else if (n instanceof ASTJumpNode && !n.isVirtual()) {
				

				ASTJumpNode jn = (ASTJumpNode) n;
				ASTNode tn = ((ASTJumpNode) n).getTargetNode();
				
				// A target with an ID at or below start, or at or beyond end, lies outside this
				// region. In that case the current paths are recorded against the target and the
				// region ends; otherwise the jump stays inside the region and the walk simply
				// follows it.
				if (tn.getID() >= end.getID() ||
						tn.getID() <= start.getID()) {
				
					if (jn.isContinue()) {
						if (pi.continuedPaths.containsKey(tn.getID())) {
							pi.continuedPaths.put(tn.getID(), 
									pi.continuedPaths.remove(tn.getID())+pi.nrPaths);
						} else {
							pi.continuedPaths.put(tn.getID(), pi.nrPaths);
						}
					} else {
						if (jn.isThrow()) {
							if (pi.closedPaths.containsKey(currFunctionNode.getEndNode().getID())) {
								pi.closedPaths.put(currFunctionNode.getEndNode().getID(), 
										pi.closedPaths.remove(currFunctionNode.getEndNode().getID())+pi.nrPaths);
							} else {
								pi.closedPaths.put(currFunctionNode.getEndNode().getID(), pi.nrPaths);
							}
						} else {
							if (pi.closedPaths.containsKey(tn.getID())) {
								pi.closedPaths.put(tn.getID(), 
										pi.closedPaths.remove(tn.getID())+pi.nrPaths);
							} else {
								pi.closedPaths.put(tn.getID(), pi.nrPaths);
							}
						}
					}
					// Nothing falls through after a jump, so any code still reached by the caller
					// gets zero normal paths from here.
					pi.nrPaths = 0;
					return pi;
				} else {
					if (((ASTJumpNode) n).getTargetNode() == null) System.out.println(n.getNodeString());
					n = ((ASTJumpNode) n).getTargetNode();
					continue;
				}
			}
			else if (n instanceof ASTCompoundNode && 
					!((ASTCompoundNode) n).isVirtual() &&
					((ASTCompoundNode) n).isStartNode() &&
					((ASTCompoundNode) n).getEndNode().getID() < end.getID()) {
				
				// The end-ID check keeps the walk from descending into a block that encloses the
				// current end.
				endNode = ((ASTCompoundNode) n).getEndNode();
				pi = joinSequentialPaths(pi, computeBIPaths(n.getNextNode(), endNode), endNode);
				if (endNode == null) System.out.println(n.getNodeString());
				n = endNode;
				continue;
			}
			else if (n instanceof ASTStatementNode &&
					((ASTStatementNode) n).isSepareted()) {

				// Skips straight to the end of a separated statement, so its inner nodes are not
				// counted.
				if (((ASTStatementNode) n).getEndOfStatement() == null) System.out.println(n.getNodeString());
				n = ((ASTStatementNode) n).getEndOfStatement();
				continue;
			}
			n = n.getNextNode();
		}
		return pi;
	}
	
	/**
	 * Adds second into first, which is changed in place and returned. Example: first {nrPaths 1,
	 * closed {7:1}} plus second {nrPaths 2, closed {7:1, 9:1}} gives {nrPaths 3, closed {7:2,
	 * 9:1}}.
	 */
	protected static BIPathInfo joinParallelPaths(BIPathInfo first, 
			BIPathInfo second) {
		
		if (VERBOSE) {

			System.out.println("----- joinParallelPaths -----"+
					first.stringValue()+" + "+
					second.stringValue());
		}
		
		for (Integer i : second.closedPaths.keySet()) {
			if (first.closedPaths.containsKey(i)) {
				first.closedPaths.put(i, first.closedPaths.remove(i)+
										 second.closedPaths.get(i));
			} else {
				first.closedPaths.put(i, second.closedPaths.get(i));
			}
		}
		for (Integer i : second.continuedPaths.keySet()) {
			if (first.continuedPaths.containsKey(i)) {
				first.continuedPaths.put(i, first.continuedPaths.remove(i)+
										    second.continuedPaths.get(i));
			} else {
				first.continuedPaths.put(i, second.continuedPaths.get(i));
			}
		}
		first.nrPaths += second.nrPaths;
		
		if (VERBOSE) {
			System.out.println(" = "+first.stringValue());
		}
		return first;
	}
	
	/**
	 * Chains tail after head, changing head. Every way into tail combines with each of head's
	 * nrPaths. Example: head nrPaths 2, tail nrPaths 3 with closed {20:1} gives closed {20:2} and
	 * nrPaths 6.
	 */
	protected static BIPathInfo joinSequentialPaths(BIPathInfo head, 
			BIPathInfo tail, ASTNode endNode) {
		
		if (VERBOSE) {
			System.out.println("----- joinSequentialPaths -----"+
					head.stringValue()+" -> "+tail.stringValue());
		}
	
		// Jumps to endNode, such as a break to a switch end, land where the sequence continues, so
		// they count as normal paths of the tail.
		if (!tail.closedPaths.isEmpty() &&
				tail.closedPaths.keySet().contains(endNode.getID())) {
			tail.nrPaths += tail.closedPaths.remove(endNode.getID());
		}
		// Only head's normal paths can enter the tail, so the tail's escapes are scaled by
		// head.nrPaths before head's count changes on the last step.
		for (Integer i : tail.closedPaths.keySet()) {
			if (head.closedPaths.containsKey(i)) {
				head.closedPaths.put(i, 
						head.closedPaths.remove(i) +
						head.nrPaths * tail.closedPaths.get(i));
			} else {
				head.closedPaths.put(i, 
						head.nrPaths * tail.closedPaths.get(i));
			}
		}
		for (Integer i : tail.continuedPaths.keySet()) {
			if (head.continuedPaths.containsKey(i)) {
				head.continuedPaths.put(i, 
						head.continuedPaths.remove(i) +
						head.nrPaths * tail.continuedPaths.get(i));
			} else {
				head.continuedPaths.put(i, 
						head.nrPaths * tail.continuedPaths.get(i));
			}
		}
		head.nrPaths *= tail.nrPaths;
		
		if (VERBOSE) {
			System.out.println(" =  "+head.stringValue());
		}
		return head;
	}
	
	/**
	 * Models a loop as zero, one or two passes of its body. L is loop.nrPaths, C is the continues
	 * to the loop head, and B is the breaks to its end.
	 */
	protected static BIPathInfo joinIterationPath(BIPathInfo head, BIPathInfo loop,
			ASTIterationNode iterationNode) {

		if (VERBOSE) {
			System.out.println("----- joinIterationPaths ("+
					iterationNode.getID()+" -> "+iterationNode.getEndNode().getID()+") ------"+
					head.stringValue()+" + "+loop.stringValue());
		}

		ASTNode endNode = iterationNode.getEndNode();
		long nrContinuePathsToIterationNode = 0;
		long nrClosedPathsToEndNode = 0;
		
		// Breaks to the loop end and continues to the loop head are taken out of the maps, because
		// they are resolved by this loop.
		if (!loop.closedPaths.isEmpty() &&
				loop.closedPaths.keySet().contains(endNode.getID())) {
			nrClosedPathsToEndNode = loop.closedPaths.remove(endNode.getID());
		}
		if (!loop.continuedPaths.isEmpty() &&
				loop.continuedPaths.keySet().contains(iterationNode.getID())) {
			nrContinuePathsToIterationNode = loop.continuedPaths.remove(iterationNode.getID());
		}

		// An escape can happen on the first pass, or on the second pass after one of L+C
		// re-entries, hence the factor 1+L+C.
		for (Integer i : loop.closedPaths.keySet()) {
			if (head.closedPaths.containsKey(i)) {
				head.closedPaths.put(i, 
						head.closedPaths.remove(i) +
						head.nrPaths * loop.closedPaths.get(i) * 
						(1+loop.nrPaths+nrContinuePathsToIterationNode));
			} else {
				head.closedPaths.put(i, 
						head.nrPaths * loop.closedPaths.get(i) *
						(1+loop.nrPaths+nrContinuePathsToIterationNode));
			}
		}
		for (Integer i : loop.continuedPaths.keySet()) {
			if (head.continuedPaths.containsKey(i)) {
				head.continuedPaths.put(i, 
						head.continuedPaths.remove(i) +
						head.nrPaths * loop.continuedPaths.get(i) *
						(1+loop.nrPaths+nrContinuePathsToIterationNode)
									 );
			} else {
				head.continuedPaths.put(i, 
						head.nrPaths * loop.continuedPaths.get(i) *
						(1+loop.nrPaths+nrContinuePathsToIterationNode));
			}
		}
		// The result is the zero-pass path (only without a do node), plus L+C+B single passes,
		// plus (L+C)·(L+C+B) double passes. Example: a while body with one if gives L=2, C=B=0, so
		// 1+2+4 = 7; as a do loop it gives 6.
		head.nrPaths *= (iterationNode.hasDoNode() ? 0: 1) + 
				(loop.nrPaths+nrContinuePathsToIterationNode+nrClosedPathsToEndNode) +
			         (loop.nrPaths + nrContinuePathsToIterationNode)*
			(loop.nrPaths + nrContinuePathsToIterationNode + nrClosedPathsToEndNode) ;
		
		if (VERBOSE) {
			System.out.println(" = "+head.stringValue());
		}
		return head;
	}
	
	/**
	 * Each path that escaped from the try or a catch also runs through the finally block, so its
	 * count is multiplied by the finally block's path count before the normal sequential join.
	 */
	protected static BIPathInfo joinExceptionPaths(BIPathInfo head, 
			BIPathInfo tail, ASTNode endNode) {
		
		if (VERBOSE) {
			System.out.println("----- joinExceptionPaths -----"+
					head.stringValue()+" -> "+tail.stringValue());
		}
	
		for (Integer i : head.closedPaths.keySet()) {
			head.closedPaths.put(i, head.closedPaths.get(i)*tail.nrPaths);
		}
		for (Integer i : head.continuedPaths.keySet()) {
			head.continuedPaths.put(i, head.continuedPaths.get(i)*tail.nrPaths);
		}
		
		return joinSequentialPaths(head, tail, endNode);
	}
	
	/**
	 * Converts every recorded path of every test case in every test log.
	 */
	public static void createCoveredBIPathsSet(ASTManager ast) {
		
		for (TestLog t : ast.getConfiguration().getListOfTestLogs()) {
			

			for (TestCase tc : t.getListOfTestCases()) {
	
				for (ArrayList<Integer> l : tc.getListOfPaths()) {
		
					createCoveredBIPathsSet(ast, tc, l);
				}
			}
		}
	}
	
	/**
	 * The list holds a value at index 0 that is shown as the level, a node at index 1 that names
	 * the function, and the executed node IDs from index 2 onward. Decision k sets bit k-1 of
	 * biPath.
	 */
	protected static void createCoveredBIPathsSet(ASTManager ast, TestCase t, ArrayList<Integer> list) {
		
		Stack<ASTIterationNode> stackOfIterationNodes = new Stack<ASTIterationNode>();
		Stack<Integer> stackOfLoops = new Stack<Integer>();
		
		// Traces with fewer than two entries name no function and are ignored.
		if (list.size() < 2) {
			return;
		}
		
		ASTFunctionNode functionNode = ast.getNodeByID(list.get(1).intValue()).getFunctionNode();
		long biPath = 0;
		int nrDecisions = 0;
		
		ASTNode lastDecision = functionNode.getEntryNode();

		if (VERBOSE2) {
			System.out.println("\n Convert to BIPaths");
		}
		if (VERBOSE2) {
			System.out.println(list);
			System.out.println( pathToString(list));
		}
		
		// Only nodes governed by a branch node produce decisions; all other trace entries are
		// skipped.
		loop:	for (int index = 2; index < list.size(); index++) {
			ASTNode indexNode = ast.getNodeByID(list.get(index).intValue());
			
			if (indexNode.getControlingBranchNode() != null) {
				// Loops the trace has left are dropped; within a loop past its second pass the
				// decisions are skipped.
				while (!stackOfIterationNodes.empty()) {
					if (stackOfIterationNodes.peek().isWithinBranchConstruct(indexNode.getID())) {
						if (stackOfLoops.peek().intValue() > 2)
							continue loop;
						break;
					} else {
						stackOfIterationNodes.pop();
						stackOfLoops.pop();
					}
				}
				ASTBranchNode branchNode = indexNode.getControlingBranchNode();

				// lastDecision can be null
				if (lastDecision != null) {
					
					// Walks statically from the previous decision to the current branch node. Each
					// switch or loop passed on the way was not entered, so it is encoded as
					// decision 0, just as a skipped construct would be.
					ASTNode n = lastDecision;
					while (n != branchNode && n != null) {
						
						if (n instanceof ASTJumpNode) {
							n = ((ASTJumpNode) n).getTargetNode();
						} else if (n instanceof ASTStatementNode &&
								((ASTStatementNode) n).isSepareted()) {
							n = ((ASTStatementNode) n).getEndOfStatement();
						} else if ((n instanceof ASTCatchNode) && 
								(!((ASTCatchNode) n).isFinally())) {
							if ((((ASTCatchNode) n).getTryNode()).hasFinally()) {
								n = ((ASTCatchNode) n).getTryNode().getFinallyNode();
							} else {
								n = ((ASTCatchNode) n).getTryNode().getEndNode();
							}								
						} else if (n instanceof ASTSwitchNode) {
							// A switch takes ceil(log2(nrBranches)) bits: one is claimed by the
							// increment and the rest are reserved afterward.
							int nrBranches = ((ASTSwitchNode) n).getListOfCases().size() +
													(((ASTSwitchNode) n).hasDefault() ? 0 : 1);
							if (VERBOSE2) {
								Logger.logln("Switch: "+0+" / "+nrBranches);
							}
							nrDecisions++;
							biPath = addDecisionToBIPath(biPath, nrDecisions, 0);
							nrDecisions += ((int) Math.ceil(Math.log(nrBranches)/Math.log(2.0))) - 1;
							n = ((ASTSwitchNode) n).getEndNode();
						} else if (n instanceof ASTIterationNode) {
							if (VERBOSE2) {
								Logger.logln("Iteration: "+0);
							}
							nrDecisions++;
							biPath = addDecisionToBIPath(biPath, nrDecisions, 0);
							n = ((ASTIterationNode) n).getEndNode();
						} else {
							n = n.getNextNode();
						}
					}
				}
				// The next decision is found by walking on from this branch node.
				lastDecision = branchNode;
				
				if (branchNode instanceof ASTIfNode) {
					ASTIfNode in = (ASTIfNode) branchNode;
					// A true branch is encoded as 0 and a false branch as 1.
					if (indexNode == in.getTrueNode()) {
						if (VERBOSE2) {
							Logger.logln("If-True "+indexNode.getID());
						}
						nrDecisions++;
						biPath = addDecisionToBIPath(biPath, nrDecisions, 0);
						continue;
					} else if (indexNode == in.getFalseNode()) {
						if (VERBOSE2) {
							Logger.logln("If-False "+indexNode.getID());
						}
						nrDecisions++;
						biPath = addDecisionToBIPath(biPath, nrDecisions, 1);
						continue;
					}
				}
				
				if (branchNode instanceof ASTSwitchNode) {
					ASTSwitchNode sn = (ASTSwitchNode) branchNode;
					
					// The decision is the 1-based position of the matched case; 0 means that no
					// listed case was entered. Example: 3 cases and no default give 4 branches, so
					// 2 bits; matching case 3 stores 3 across those bits.
					int nrBranches = sn.getListOfCases().size() + (sn.hasDefault() ? 0 : 1);

					int decision = 0;
					int nrCases = 0;
					for (ASTCaseNode cn : sn.getListOfCases()) {
						nrCases++;
						if (cn == indexNode) {
							decision = nrCases;
							break;
						}
					}
					if (VERBOSE2) {
						Logger.logln("Switch: "+decision+" / "+nrBranches);
					}
					nrDecisions++;
					biPath = addDecisionToBIPath(biPath, nrDecisions, decision);
					nrDecisions += ((int) Math.ceil(Math.log(nrBranches)/Math.log(2.0))) - 1;
				} else if (branchNode instanceof ASTTryNode) {
					ASTTryNode tn = (ASTTryNode) branchNode;
					
					ArrayList<ASTCatchNode> listOfCatches = tn.getListOfCatches();
					// Catch nodes are numbered in list order; entering the try body itself, or the
					// finally, leaves the decision at 0.
					int nrBranches = listOfCatches.size() + (tn.hasFinally() ? 0 : 1);
					
					int decision = 0;
					int nrCatches = 0;
					for (ASTCatchNode cn: listOfCatches) {
						nrCatches++;
						if (cn == indexNode && (!cn.isFinally())) {
							decision = nrCatches;
						}
					}
					if (VERBOSE2) {
						Logger.logln("Try: "+decision+" / "+nrBranches);
					}
					nrDecisions++;
					biPath = addDecisionToBIPath(biPath, nrDecisions, decision);
					nrDecisions += ((int) Math.ceil(Math.log(nrBranches)/Math.log(2.0))) - 1;
				} else if (branchNode instanceof ASTIterationNode) {
					ASTIterationNode in = (ASTIterationNode) branchNode;
					
					// Each loop is encoded for at most two entries, matching the two-pass model of
					// joinIterationPath; further entries are only counted, so their decisions are
					// skipped.
					if (stackOfIterationNodes.contains(in)) {
						// The count on top of the stack belongs to the innermost loop still open.
						// The first and second entries each add a 1 bit, and later entries only
						// raise the count, which makes the skipping above take effect.
						if (stackOfLoops.peek().intValue() < 2) {
							stackOfLoops.push(stackOfLoops.pop()+1);
							nrDecisions++;
							biPath = addDecisionToBIPath(biPath, nrDecisions, 1);
						} else {
							stackOfLoops.push(stackOfLoops.pop()+1);
							continue;
						}
					} else {
						// First entry into this loop: it is pushed with a count of 1.
						stackOfIterationNodes.push(in);
						stackOfLoops.push(new Integer(1));
						nrDecisions++;
						biPath = addDecisionToBIPath(biPath, nrDecisions, 1);
					}
				}
			}			
		}
		
		t.addCoveredBIPath(functionNode.getID(), biPath);
	}

	/**
	 * ORs the value i in at bit position nrDecisions-1 and returns the new pattern. Example:
	 * biPath 0b01 with nrDecisions 3 and i 1 gives 0b101; i 3 with nrDecisions 4 adds 0b11000.
	 * Java uses only the low six bits of a long shift count.
	 */
	protected static long addDecisionToBIPath(long biPath, int nrDecisions, int i) {
		long bi = biPath | ((long) i << (nrDecisions-1));
		if (VERBOSE3) {
			printBIPath(0, biPath);
			System.out.println("adding: "+i);
			printBIPath(0, bi);
		}
		return bi;
	}
	
	/**
	 * Prints all 64 bits of i with the least significant bit first, in groups of eight; f is only
	 * printed as a label.
	 */
	protected static void printBIPath(int f, long i) {
		
		System.out.print("Function "+f+":");
	
		long z = 1;
		int c = 0;
		for (int j = 0; j < 64; j++) {
			if (c %8 == 0) System.out.print(" ");
			System.out.print((i & z) == 0 ? "0" : "1");
			z <<= 1;
			c++;
		}
		System.out.println();
		
	}


	/**
	 * Builds a readable form of a trace for the VERBOSE2 output. It looks up each node by using
	 * its ID as an index into the application's node list.
	 */
	protected static String pathToString(ArrayList<Integer> l) {
		
		List<ASTNode> al = (Application.getInstance()).getASTManager().getAllNodes();
		
		HashSet<ASTNode> trues = new HashSet<ASTNode>();
		HashSet<ASTNode> falses = new HashSet<ASTNode>();
		HashSet<ASTNode> loops = new HashSet<ASTNode>();
		HashSet<ASTNode> iexits = new HashSet<ASTNode>();
		
		String s = "[ Level: "+l.get(0)+" >";
		
		// A node is tagged as a true, false, loop or exit node only if the branch that owns it
		// appeared earlier in the trace, because the sets are filled as the walk goes.
		for (int i = 1; i < l.size(); i++) {
			
			ASTNode n = al.get(l.get(i).intValue());
			
			if (n instanceof ASTIterationNode) {
				s += i+" It ("+n.getID()+"), ";
				loops.add(((ASTIterationNode) n).getLoopNode());
				iexits.addAll(((ASTIterationNode) n).getSetOfExitNodes());
			} else if (n instanceof ASTIfNode) {
				s += i+" If ("+n.getID()+"), ";
				trues.add(((ASTIfNode) n).getTrueNode());
				falses.add(((ASTIfNode) n).getFalseNode());
			} else if (n instanceof ASTSwitchNode) { 
				s += i+" Sw ("+n.getID()+"), ";
			} else if (n instanceof ASTCaseNode) { 
				s += i+" Cs ("+n.getID()+"), ";
			} else if (n instanceof ASTCatchNode) { 
				s += i+" Ct ("+n.getID()+"), ";
			} else if (n instanceof ASTTryNode) { 
				s += i+" Ty ("+n.getID()+"), ";
			} else if (n instanceof ASTFunctionNode) {
				s += i+" Fu ("+n.getID()+"), ";
			} else if (trues.contains(n)) {
				s += i+" tN ("+n.getID()+"), ";
			} else if (falses.contains(n)) {
				s += i+" fN ("+n.getID()+"), ";
			} else if (iexits.contains(n)) {
				s += i+" iX ("+n.getID()+"), ";
			} else if (loops.contains(n)) {
				s += i+" iL ("+n.getID()+"), ";
			} else {
				s += i+" ("+n.getID()+"), ";
			}
			// Starts a new line after every 13 entries.
			if ((i %13 == 0)) {
				s += "\n";
			}
		}
		s += "]";
		
		return s;
	}

}
