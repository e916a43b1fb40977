/*
 * Counts modified BI paths for a function and for each of its loops by walking the AST between
 * structural nodes. It also turns the node traces recorded by test cases into bit-encoded path
 * values that mark which of those paths were covered. computeNrModBIPaths drives a recursive walk,
 * computeModBIPaths, which builds a ModBIPathInfo summary per node range and merges summaries with
 * parallel, sequential and exception joins before writing the totals into the function's metrics.
 * currFunctionNode is shared static state set by computeNrModBIPaths and read when a throw is met,
 * so counting must start from that method. For coverage, each trace is encoded as a function path
 * until it enters a loop body; loop iterations are then encoded separately under each loop's ID.
 */
package sota.ast.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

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

/*
 * Modified BI path counting for functions and loops, and the collection
 * of the modified BI paths covered by test cases.
 */

public class ModBIPathManager {
	
	/**
	 * Enables printing each function's ID and path totals in computeNrModBIPaths.
	 */
	protected static boolean INFO = false;
	
	/**
	 * Traces every computeModBIPaths call and every join, with the ModBIPathInfo contents before
	 * and after.
	 */
	protected static boolean VERBOSE = false;
	/**
	 * VERBOSE2 traces the conversion of a test trace decision by decision; VERBOSE3 prints the bit
	 * pattern before and after each added decision.
	 */
	protected static boolean VERBOSE2 = false;
	protected static boolean VERBOSE3 = false;
	
	/**
	 * Brackets createCoveredModBIPathsSet with start and end messages.
	 */
	protected static boolean VERBOSE_COVER = false;
	
	/**
	 * The function being counted. It is set by computeNrModBIPaths before the walk starts and read
	 * in computeModBIPaths, so a throw closes its paths at this function's end node wherever the
	 * throw sits.
	 */
	protected static ASTFunctionNode currFunctionNode = null;

    /**
     * Path-count summary of one node range. nrPaths counts the paths that leave the range normally
     * at its end. Paths that leave early by a jump are kept apart, keyed by target node ID, until
     * a join reaches that node. The loop maps collect the per-loop counts found inside the range.
     */
    protected static class ModBIPathInfo {
		/**
		 * Starts at 1 because an empty range has exactly one path, which is also the neutral value
		 * for the multiplying sequential join.
		 */
		public long nrPaths = 1;
		/**
		 * Filled by non-continue jumps whose target lies outside the walked range, and by throws,
		 * which are keyed by the function's end node.
		 */
		public HashMap<Integer, Long> closedPaths = new HashMap<Integer, Long>(); //K - end node, V - number of paths up to that point.
		/**
		 * Holds continue jumps that leave the range. A loop consumes the entry under its own ID as
		 * paths that return to its head.
		 */
		public HashMap<Integer, Long> continuedPaths = new HashMap<Integer, Long>(); //K - while node, V - number of paths up to that point.
		/**
		 * Maps a loop ID to the number of paths through one iteration of a while-type loop.
		 */
		protected HashMap<Integer, Long> singleLoopMap = new HashMap<Integer, Long>();
		/**
		 * Maps a loop ID to the number of two-iteration paths; computeNrModBIPaths adds this to
		 * any single-iteration entry with the same key.
		 */
		protected HashMap<Integer, Long> multipleLoopMap = new HashMap<Integer, Long>();

		/**
		 * Debug dump of all counters and maps, used by the VERBOSE traces.
		 */
		public String stringValue() {
			return new StringBuilder("\n Path (").append(nrPaths).append(")").append(
				"\n\tclosedPaths: ").append(closedPaths).append(
				"\n\tcontinuedPaths: ").append(continuedPaths).append(
				"\n\tsingleLoopMap: ").append(singleLoopMap).append(
				"\n\tmultipleLoopMap: ").append(multipleLoopMap).append("\n").toString();
		}
	}
	/**
	 * Coverage encoding being built for one trace; decisions are packed into path starting from
	 * the lowest bit.
	 */
	protected static class ModBIPath {
		/**
		 * Bits of the decisions taken so far; an encoding with no decisions stays 0.
		 */
		long path = 0;
		/**
		 * Bit offset where the next decision is written, which is the sum of the widths added so
		 * far.
		 */
		int nrDecisions = 0;
		/**
		 * Cleared once the trace enters a loop body as a loop path; from then on the trace is
		 * recorded only through loop encodings, not under the function ID.
		 */
		boolean isStillFunctionPath = true;
	}

    /**
     * Counts the function's modified BI paths and stores them in its metrics. One entry goes under
     * the function ID for paths through the body, one goes under each loop ID, and the sum of all
     * entries goes into nrModBIPaths.
     */
    public static void computeNrModBIPaths(ASTFunctionNode fn) {
		// Must be set before the walk, because throws are closed at this function's end node.
		currFunctionNode = fn;
        ModBIPathInfo pi = computeModBIPaths(fn.getEntryNode(), fn.getEndNode());
		// Returns and throws reach the function end as closed paths under its ID; they are
		// complete function paths and are added to the normal exits. Example: 3 paths falling off
		// the end plus closed {end: 2} gives 5.
		if (pi.closedPaths.containsKey(fn.getEndNode().getID())) {
			pi.nrPaths += pi.closedPaths.remove(fn.getEndNode().getID());
		}
		if (INFO) {
			System.out.println(fn.getIDString() + "\n" + pi.nrPaths);
		}
		// Anything left in these maps is a jump whose target no join reached; it is only reported,
		// not counted.
		if (!pi.closedPaths.isEmpty()) {
			System.out.println("closedPath not empty!\n" + pi.closedPaths);
		}
		if (!pi.continuedPaths.isEmpty()) {
			System.out.println("continuedPaths not empty!\n" + pi.continuedPaths);
		}

		// The function-level count is stored before loop counts are added to nrPaths, so this
		// entry holds body paths only.
		fn.getMetrics().mapOfModBIPaths.put(fn.getID(), pi.nrPaths);
		// Each while-type loop's single-iteration count is stored under the loop ID and added to
		// the total.
		for (Integer i : pi.singleLoopMap.keySet()) {
			fn.getMetrics().mapOfModBIPaths.put(i, pi.singleLoopMap.get(i));
			pi.nrPaths += pi.singleLoopMap.get(i);
		}
		// A while loop's two-iteration count shares the key of its single-iteration entry and is
		// summed into it; a do-while loop has only this entry. Example: a while body holding one
		// if gives single 2 and multiple 4, stored as 6 and adding 6 to the total.
		for (Integer i : pi.multipleLoopMap.keySet()) {
			if (fn.getMetrics().mapOfModBIPaths.containsKey(i)) {
				fn.getMetrics().mapOfModBIPaths.put(i, fn.getMetrics().mapOfModBIPaths.remove(i) + pi.multipleLoopMap.get(i));
			} else {
				fn.getMetrics().mapOfModBIPaths.put(i, pi.multipleLoopMap.get(i));
			}
			pi.nrPaths += pi.multipleLoopMap.get(i);
		}
		fn.getMetrics().nrModBIPaths = pi.nrPaths;
        if (INFO) {
			System.out.println(pi.nrPaths);
		}
    }

    /**
     * Counts the paths from start up to, but not including, end. It follows getNextNode, hands
     * each structured construct to recursive calls over its sub-ranges, then jumps to the
     * construct's end node. It returns a new summary; the joins it calls mutate and return their
     * first argument.
     */
    protected static ModBIPathInfo computeModBIPaths(ASTNode start, ASTNode end) {
		if (VERBOSE) {
			System.out.println("----- computeModBIPaths " + start.getID() + " -> " + end.getID() + " -----");
		}
        ModBIPathInfo pi = new ModBIPathInfo();
        ASTNode endNode = null;
        ASTNode n = start;
		// The walk stops at end by identity, so end must lie on the chain of next nodes and
		// construct end nodes that starts at start.
		while (n != end) {
			if (n instanceof ASTIfNode) {
				endNode = ((ASTIfNode) n).getEndNode();

				// The true branch ends where the else part starts, and the false branch runs to
				// the if's end. The branch counts are added because the branches are alternatives,
				// and the sum then multiplies the paths so far. Example: 2 paths before an if
				// whose branches have 1 and 2 paths gives 2 * 3 = 6.
				ModBIPathInfo truePath = computeModBIPaths(((ASTIfNode) n).getTrueNode(), ((ASTIfNode) n).getElseNode());
				ModBIPathInfo falsePaths = computeModBIPaths(((ASTIfNode) n).getFalseNode(), endNode);
				pi = joinSequentialModBIPaths(pi, joinParallelModBIPaths(truePath, falsePaths), endNode);

				n = endNode;
			} else if (n instanceof ASTIterationNode && !((ASTIterationNode) n).hasDoNode()) {
				// A while-type loop, as opposed to a do-while's condition, does not multiply
				// pi.nrPaths. At function level the loop counts as skipped, and its iterations are
				// counted only in the loop maps.
				endNode = ((ASTIterationNode) n).getEndNode();

				//Process loop
				ModBIPathInfo loopPaths = computeModBIPaths(((ASTIterationNode) n).getLoopNode(), endNode);

				long nrClosedPaths = 0;
				long nrContinuedPaths = 0;
				// Continue jumps that target this loop return to its head and can start another
				// iteration, so they count the same as normal body ends.
				if (loopPaths.continuedPaths.containsKey(n.getID())) {
					nrContinuedPaths = loopPaths.continuedPaths.remove(n.getID());
				}
				// Every other early exit, closed or continued to an outer target, ends the
				// iteration without repeating it. These are summed as nrClosedPaths and are not
				// passed on to pi.
				for (Long l : loopPaths.closedPaths.values()) {
					nrClosedPaths = nrClosedPaths + l;
				}
				for (Long l : loopPaths.continuedPaths.values()) {
					nrClosedPaths = nrClosedPaths + l;
				}
				
				//Update map
				pi.singleLoopMap.put(n.getID(), loopPaths.nrPaths + nrContinuedPaths + nrClosedPaths);
				// single counts every way through one iteration; multiple counts the repeating
				// ways times every way through the next iteration. Example: a body whose if breaks
				// on one branch gives nrPaths 1 and closed {end: 1}, so single = 2 and multiple =
				// 1 * 2 = 2.
				pi.multipleLoopMap.put(n.getID(), (loopPaths.nrPaths + nrContinuedPaths) * (loopPaths.nrPaths + nrContinuedPaths + nrClosedPaths));
				// Loops nested in the body keep their own entries in pi.
				transferLoopMaps(pi, loopPaths);

				n = endNode;
			} else if (n instanceof ASTDoNode) {
				// The do-while's repeat condition is a separate iteration node, and its ID keys
				// this loop's entry.
				endNode = ((ASTDoNode) n).getEndNode();
				ASTIterationNode iterationNode = ((ASTDoNode) n).getIterationNode();

				//Process loop
				ModBIPathInfo loopPaths = computeModBIPaths(((ASTDoNode) n).getLoopNode(), endNode); //last is outside

				long nrClosedPaths = 0;
				long nrContinuedPathsToIterationNode = 0;
				// Continue jumps go to the iteration node, which is the repeat test, so they count
				// as repeating paths.
				if (loopPaths.continuedPaths.containsKey(iterationNode.getID())) {
					nrContinuedPathsToIterationNode = loopPaths.continuedPaths.remove(iterationNode.getID());
				}
				// Early exits end the iteration. Only multipleLoopMap is filled, because one pass
				// of the body is already part of the enclosing path count.
				for (Long l : loopPaths.closedPaths.values()) {
					nrClosedPaths = nrClosedPaths + l;
				}
				for (Long l : loopPaths.continuedPaths.values()) {
					nrClosedPaths = nrClosedPaths + l;
				}

				//Update map
				pi.multipleLoopMap.put(iterationNode.getID(), 
					(loopPaths.nrPaths + nrContinuedPathsToIterationNode) * (loopPaths.nrPaths + nrContinuedPathsToIterationNode + nrClosedPaths));

				//Join paths
				pi = joinSequentialModBIPaths(pi, loopPaths, endNode);

				// The body runs at least once, so its paths, including its early exits, were
				// joined sequentially into pi just above.
				n = endNode;
			} else if (n instanceof ASTSwitchNode) {
				// Each case is walked from its case node to the switch end, so fall-through into
				// later cases is part of that case's walk. The cases are alternatives, so their
				// counts are added.
				endNode = ((ASTSwitchNode) n).getEndNode();
				ModBIPathInfo summedPaths = null;
				for (ASTCaseNode cn : ((ASTSwitchNode) n).getListOfCases()) {
					ModBIPathInfo tempPaths = computeModBIPaths(cn, cn.getSwitchNode().getEndNode());//ASTBranchNode of case is a switch node!
					if (summedPaths == null) {
						summedPaths = tempPaths;
					} else {
						summedPaths = joinParallelModBIPaths(summedPaths, tempPaths);
					}
				}

				//Account for possibility of fall-through if there is NO default label
				if (!((ASTSwitchNode) n).hasDefault()) {
					// Without a default, the value can match no case, which adds one path that
					// skips the switch body. Example: 3 single-path cases with no default give 4.
					summedPaths.nrPaths += 1;
				}

				pi = joinSequentialModBIPaths(pi, summedPaths, endNode);
				n = endNode;
			} else if (n instanceof ASTTryNode) {
				// The try block and each non-finally catch are alternatives. A finally block is
				// joined with joinExceptionModBIPaths, so its paths also multiply the early exits
				// of the try block and the catches.
				ASTTryNode tn = (ASTTryNode) n;
				endNode = tn.getEndNode();
				// The try block starts at the node after the try node.
				ModBIPathInfo tempPaths = computeModBIPaths(n.getNextNode(), tn.getEndOfTryBlock());
				for (ASTCatchNode cn : tn.getListOfCatches()) {
					if (!cn.isFinally()) {
						tempPaths = joinParallelModBIPaths(tempPaths, computeModBIPaths(cn.getNextNode(), cn.getEndOfCatchBlock()));
					}
				}
				if (tn.hasFinally()) {
					tempPaths = joinExceptionModBIPaths(tempPaths, 
						computeModBIPaths(tn.getFinallyNode().getNextNode(), tn.getFinallyNode().getEndOfCatchBlock()) , endNode);
				}
				pi = joinSequentialModBIPaths(pi, tempPaths, tn.getEndNode());
				n = tn.getEndNode();
			} else if (n instanceof ASTJumpNode && !n.isVirtual()) {
				// A virtual jump is not handled here; it falls to the final else and is walked as
				// a plain node.
				ASTJumpNode jn = ((ASTJumpNode) n);
				ASTNode tn = ((ASTJumpNode) n).getTargetNode();

				// IDs are compared as positions. A target strictly between start and end is
				// reached within this walk, so the walk continues from the target and the nodes
				// skipped over are not counted.
				if (tn.getID() < end.getID() && tn.getID() > start.getID()) {//jump target lies inside the current range
					n = ((ASTJumpNode) n).getTargetNode();
				} else {
					// Continue paths are kept per target loop, for that loop to consume.
					if (jn.isContinue()) {
						if (pi.continuedPaths.containsKey(tn.getID())) {
							pi.continuedPaths.put(tn.getID(), pi.continuedPaths.remove(tn.getID()) + pi.nrPaths);
						} else {
							pi.continuedPaths.put(tn.getID(), pi.nrPaths);
						}
					} else if (jn.isThrow()) {
						// A throw is closed under the function's end node regardless of its
						// target, so it counts as a complete function path once
						// computeNrModBIPaths folds it in.
						if (pi.closedPaths.containsKey(currFunctionNode.getEndNode().getID())) {
							pi.closedPaths.put(currFunctionNode.getEndNode().getID(), 
								pi.closedPaths.remove(currFunctionNode.getEndNode().getID()) + pi.nrPaths);
						} else {
							pi.closedPaths.put(currFunctionNode.getEndNode().getID(), pi.nrPaths);
						}
					} else {
						// Other jumps are closed at their target; the sequential join that ends at
						// that node adds them back as normal paths.
						if (pi.closedPaths.containsKey(tn.getID())) {
							pi.closedPaths.put(tn.getID(), pi.closedPaths.remove(tn.getID()) + pi.nrPaths);
						} else {
							pi.closedPaths.put(tn.getID(), pi.nrPaths);
						}
					}
					// All paths that reach the jump leave here, so none continue to end and the
					// rest of the range is not walked.
					pi.nrPaths = 0;
					return pi; // the paths leave the current range here
				}
			} else if (n instanceof ASTCompoundNode && !((ASTCompoundNode) n).isVirtual() && ((ASTCompoundNode) n).isStartNode() 
				&& ((ASTCompoundNode) n).getEndNode().getID() < end.getID()) {

				// Only a real block that ends before end is walked separately, so that jumps to
				// its end node are resolved by the join at endNode.
				endNode = ((ASTCompoundNode) n).getEndNode();

				pi = joinSequentialModBIPaths(pi, computeModBIPaths(n.getNextNode(), endNode), endNode);
				
				n = endNode;
			} else if (n instanceof ASTStatementNode && ((ASTStatementNode) n).isSepareted()) {
				//let's just skip entire expression statement.
				n = ((ASTStatementNode) n).getEndOfStatement();
			} else {
				// Plain nodes have one successor and add no paths.
				n = n.getNextNode();
			}
        }
		return pi;
    }

    /**
     * Combines two alternative ranges by adding path counts and per-target exit counts. It mutates
     * and returns first; second's maps are only read. Example: {nrPaths 2, closed {7: 1}} and
     * {nrPaths 1, closed {7: 2}} give {3, closed {7: 3}}.
     */
    protected static ModBIPathInfo joinParallelModBIPaths(ModBIPathInfo first, ModBIPathInfo second) {
		if (VERBOSE) {
			System.out.println("----- joinParallelModBIPaths -----" + first.stringValue() + " + " + second.stringValue());
		}
		//join closed and continued maps
		for (Integer i : second.closedPaths.keySet()) {
			if (first.closedPaths.containsKey(i)) {
				first.closedPaths.put(i, first.closedPaths.remove(i) + second.closedPaths.get(i));
			} else {
				first.closedPaths.put(i, second.closedPaths.get(i));
			}
		}
		for (Integer i : second.continuedPaths.keySet()) {
			if (first.continuedPaths.containsKey(i)) {
				first.continuedPaths.put(i, first.continuedPaths.remove(i) + second.continuedPaths.get(i));
			} else {
				first.continuedPaths.put(i, second.continuedPaths.get(i));
			}
		}
		// Loop entries are copied only for keys that first lacks.
		transferLoopMaps(first, second);

		first.nrPaths = first.nrPaths + second.nrPaths;
		if (VERBOSE) {
			System.out.println(" = " + first.stringValue());
		}
		return first;
    }

    /**
     * Appends tail after head. Every head path can continue into every tail path, so the counts
     * multiply. Both arguments are mutated and head is returned.
     */
    protected static ModBIPathInfo joinSequentialModBIPaths(ModBIPathInfo head, ModBIPathInfo tail, ASTNode endNode) {
		if (VERBOSE) {
			System.out.println("----- joinSequentialPaths -----" + head.stringValue() + " -> " + tail.stringValue());
		}
		//paths of the tail closed at the end node continue after it
		if (!tail.closedPaths.isEmpty() && tail.closedPaths.keySet().contains(endNode.getID())) {
			// Tail paths closed at endNode, such as breaks to the construct's end, continue
			// normally after it. Example: a tail with 1 normal path and closed {endNode: 1}
			// becomes 2.
			tail.nrPaths += tail.closedPaths.remove(endNode.getID());
		}


		// Head's own exits stay as they are. Tail's exits are reached only after some head path,
		// so each is multiplied by head.nrPaths; for example, head 2 with tail closed {9: 1} adds
		// 2 to head's entry for 9.
		for (Integer i : tail.closedPaths.keySet()) {
			if (head.closedPaths.containsKey(i)) {
				head.closedPaths.put(i, head.closedPaths.remove(i) + (head.nrPaths * tail.closedPaths.get(i)));
			} else {
				head.closedPaths.put(i, head.nrPaths * tail.closedPaths.get(i));
			}
		}
		for (Integer i : tail.continuedPaths.keySet()) {
			if (head.continuedPaths.containsKey(i)) {
				head.continuedPaths.put(i, head.continuedPaths.remove(i) + (head.nrPaths * tail.continuedPaths.get(i)));
			} else {
				head.continuedPaths.put(i, head.nrPaths * tail.continuedPaths.get(i));
			}
		}
		transferLoopMaps(head, tail);
		// Example: 2 head paths followed by 3 tail paths give 6.
		head.nrPaths = head.nrPaths * tail.nrPaths;
		if (VERBOSE) {
			System.out.println(" =  " + head.stringValue());
		}
		return head;
    }

	/**
	 * Joins a finally block. Every early exit of the try and catch part also passes through the
	 * finally block, so each closed and continued count is multiplied by the finally's path count
	 * before the normal sequential join. Example: head {3, closed {R: 1}} with a 2-path finally
	 * gives closed {R: 2} and nrPaths 6.
	 */
	protected static ModBIPathInfo joinExceptionModBIPaths(ModBIPathInfo head, ModBIPathInfo tail, ASTNode endNode) {
		if (VERBOSE) {
			System.out.println("----- joinExceptionPaths -----" + head.stringValue() + " -> " + tail.stringValue());
		}

		// New maps replace head's maps, rather than head's being updated while they are iterated.
		HashMap<Integer, Long> temp = new HashMap<Integer, Long>();
		for (Integer i : head.closedPaths.keySet()) {
			temp.put(i, head.closedPaths.get(i) * tail.nrPaths);
		}
		head.closedPaths = temp;
		temp = new HashMap<Integer, Long>();
		for (Integer i : head.continuedPaths.keySet()) {
			temp.put(i, head.continuedPaths.get(i) * tail.nrPaths);
		}
		head.continuedPaths = temp;
		transferLoopMaps(head, tail);
		return joinSequentialModBIPaths(head, tail, endNode);
	}

	/**
	 * Copies the loop entries of second that first lacks into first; for a key present in both,
	 * first's value is kept. Returns first.
	 */
	protected static ModBIPathInfo transferLoopMaps(ModBIPathInfo first, ModBIPathInfo second) {
		for (Integer i : second.singleLoopMap.keySet()) {
			if (!first.singleLoopMap.containsKey(i)) {
				first.singleLoopMap.put(i, second.singleLoopMap.get(i));
			}
		}
		for (Integer i : second.multipleLoopMap.keySet()) {
			if (!first.multipleLoopMap.containsKey(i)) {
				first.multipleLoopMap.put(i, second.multipleLoopMap.get(i));
			}
		}
		return first;
	}

	/**
	 * Entry point for coverage. Each non-empty trace of each test case in each test log is turned
	 * into covered path encodings, which are stored on its test case.
	 */
	public static void createCoveredModBIPathsSet(ASTManager ast) {
		if (VERBOSE_COVER) {
			System.out.println("Begin Creating ModBIPathsSets.");
		}
		for (TestLog t : ast.getConfiguration().getListOfTestLogs()) {
			for (TestCase tc : t.getListOfTestCases()) {
				for (ArrayList<Integer> list : tc.getListOfPaths()) {
					if (list.size() == 0) continue;
					createCoveredModBIPathsSetForFunction(ast, tc, list);
				}
			}
		}
		if (VERBOSE_COVER) {
			System.out.println("End of Creating ModBIPathsSets.");
		}
	}

	/**
	 * Encodes one trace of node IDs as a modified BI path of its function. Entry 1 names a node
	 * whose function is used, and encoding starts at entry 2. Each node with a controlling branch
	 * adds that branch's decision, after zero decisions for switches passed over since the last
	 * decision. Once the trace enters a loop body as a loop path, loops are encoded by
	 * createCoveredModBIPathsSetForIteration and the function path is not recorded.
	 */
	protected static void createCoveredModBIPathsSetForFunction(ASTManager ast, TestCase testCase, ArrayList<Integer> list) {
		// A trace needs at least the two header entries before any node can be read.
		if (list.size() < 2) return;
		ASTFunctionNode fn = ast.getNodeByID(list.get(1)).getFunctionNode();
		ModBIPath modbiPath = new ModBIPath();
		// The passing-over walk for the first decision starts at the function entry.
		ASTNode lastDecision = fn.getEntryNode();
		if (VERBOSE2) System.out.println("\n Convert to BIPaths");
		if (VERBOSE2) System.out.println(list);
		if (VERBOSE2) System.out.println(pathToString(list));
		for (int i = 2; i < list.size(); i++) {//the first two entries are skipped
			ASTNode in = ast.getNodeByID(list.get(i));
			// Only nodes directly controlled by a branch construct carry a decision; all other
			// nodes are skipped.
			if (in.getControlingBranchNode() != null) {
				ASTBranchNode bn = in.getControlingBranchNode();
				ASTDoNode doNode = null;
				// For a do-while, the passing-over walk also stops at its do node, since the loop
				// is reached from that side.
				if (bn instanceof ASTIterationNode && ((ASTIterationNode) bn).hasDoNode()) {//do-while
					doNode = ((ASTIterationNode) bn).getDoNode();
				}
				// Walks statically from the previous decision towards bn, moving the way
				// computeModBIPaths does: jumps are followed, catch blocks exit to the finally or
				// the try end, and loops are stepped over.
				if (lastDecision != null) {
					ASTNode n = lastDecision;
                    //add the decisions passed over since the last decision
					while (n != bn && n != null && n != doNode) {
						if (n instanceof ASTJumpNode) {
							n = ((ASTJumpNode) n).getTargetNode();
						} else if (n instanceof ASTStatementNode && ((ASTStatementNode) n).isSepareted()) {
							n = ((ASTStatementNode) n).getEndOfStatement();
						} else if (n instanceof ASTCatchNode && !((ASTCatchNode) n).isFinally()) {
							if (((ASTCatchNode) n).getTryNode().hasFinally()) {
								n = ((ASTCatchNode) n).getTryNode().getFinallyNode();
							} else {
								n = ((ASTCatchNode) n).getTryNode().getEndNode();
							}
						} else if (n instanceof ASTSwitchNode) {
                            //Branching case
				            int nrBranches = ((ASTSwitchNode) n).getListOfCases().size() + (((ASTSwitchNode) n).hasDefault() ? 0 : 1);
				            // A switch met on the way to bn had none of its cases in the trace, so
				            // it records decision 0 in the same bit width used when a case is
				            // taken. Example: 3 cases with no default give 4 branches and
				            // ceil(log2 4) = 2 bits.
				            if (VERBOSE2) Logger.logln("Switch: 0 / " + nrBranches);
                            int width = (int) Math.ceil(Math.log(nrBranches) / Math.log(2.0));
                            addDecisionToModBIPath(modbiPath, 0, width);
							n = ((ASTSwitchNode) n).getEndNode();
						} else if (n instanceof ASTIterationNode) {
                            //loops are skipped here, their iterations are handled separately
							n = ((ASTIterationNode) n).getEndNode();
						} else {
							n = n.getNextNode();
						}
                    }
				}

				// Later decisions start their passing-over walk from this construct.
				lastDecision = bn;
                // After the function path is abandoned, only further loop entries are processed,
                // and each is encoded as its own loop path.
                if (!modbiPath.isStillFunctionPath) {
                    if (bn instanceof ASTIterationNode) {
					    i = createCoveredModBIPathsSetForIteration(ast, testCase, list, i);
                    }
                } else {
                    if (bn instanceof ASTIfNode) {
                        ASTIfNode ifn = (ASTIfNode) bn;
                        // The true branch is 0 and the false branch is 1, one bit each.
                        if (in == ifn.getTrueNode()) {
					        if (VERBOSE2) Logger.logln("If-True " + in.getID());
                            addDecisionToModBIPath(modbiPath, 0, 1);
                            continue;
                        } else if (in == ifn.getFalseNode()) {
					        if (VERBOSE2) Logger.logln("If-False " + in.getID());
                            addDecisionToModBIPath(modbiPath, 1, 1);
                            continue;
                        }
                    }
                    // Cases are numbered from 1 in list order, and 0 means no case matched.
                    // Example: with 3 cases and no default, taking the second case writes 2 into 2
                    // bits.
                    if (bn instanceof ASTSwitchNode) {//in is an ASTCaseNode
                        ASTSwitchNode sn = (ASTSwitchNode) bn;
				        int nrBranches = sn.getListOfCases().size() + (sn.hasDefault() ? 0 : 1);
				        int decision = 0; // add 0 for fall through
                        int nrCases = 0;
				        for (ASTCaseNode cn : sn.getListOfCases()) {
                            nrCases++;
						    if (cn == in) {
							    decision = nrCases;
                                break;
						    }
					    }
				        if (VERBOSE2) Logger.logln("Switch: " + decision + " / " + nrBranches);
                        int width = (int) Math.ceil(Math.log(nrBranches) / Math.log(2.0));
				        addDecisionToModBIPath(modbiPath, decision, width);
				        continue;
                    }
                    // Catches are numbered from 1 in list order, 0 means no catch ran, and a
                    // finally node keeps 0. The branch count is the list size plus one when there
                    // is no finally; for example, 2 catches without a finally give 3 branches and
                    // 2 bits.
                    if (bn instanceof ASTTryNode) {
					    ASTTryNode tn = (ASTTryNode) bn;
                        ArrayList<ASTCatchNode> listOfCatches = tn.getListOfCatches();
				        int nrBranches = listOfCatches.size() + (tn.hasFinally() ? 0 : 1);
				        int decision = 0; // add 0 for fall through
					    int nrCatches = 0;
					    for (ASTCatchNode cn : listOfCatches) {
						    nrCatches++;
						    if (cn == in) {
							    if (!cn.isFinally()) {
								    decision = nrCatches;
							    }
						    }
					    }
					    if (VERBOSE2) Logger.logln("Try: " + decision + " / " + nrBranches);
                        int width = (int) Math.ceil(Math.log(nrBranches) / Math.log(2.0));
					    addDecisionToModBIPath(modbiPath, decision, width);
                        continue;
                    }
                    if (bn instanceof ASTIterationNode) {
					    ASTIterationNode in2 = (ASTIterationNode) bn;
					    // A do-while body already ran once as part of the function path. It
					    // becomes a loop path only if its loop node appears again in the trace
					    // before the trace leaves the loop construct.
					    if (in2.hasDoNode()) {
                            for (int j = i + 1; j < list.size(); j++) {
                                if (ast.getNodeByID(list.get(j)) == in2.getLoopNode()) {
                                    modbiPath.isStillFunctionPath = false;//the loop body is entered again
                                }
                                if (!in2.isWithinBranchConstruct(list.get(j))) {
                                   break;
                                }
                            }
                        } else { //while
                            // Entering a while-type loop body always makes this a loop path, which
                            // matches computeModBIPaths, where such loops add nothing to the
                            // function count.
                            modbiPath.isStillFunctionPath = false;
                        }
					    if (!modbiPath.isStillFunctionPath) {
                            // The returned index is the last entry the loop trace used, and the for
                            // loop then moves past it.
                            i = createCoveredModBIPathsSetForIteration(ast, testCase, list, i);
                            continue;
                        }
                    }
                }
            }
		}
		// A trace that entered a loop body is recorded only through its loop encodings.
		if (modbiPath.isStillFunctionPath) {
			testCase.addCoveredModBIPath(fn.getID(), modbiPath.path);
		}
	}

    /**
     * Encodes the iterations of the loop that controls the node at start and records the encoding
     * under that loop's ID. It returns the index of the last trace entry it used. If the node at
     * start is not controlled by a loop, nothing is recorded and start is returned.
     */
    protected static int createCoveredModBIPathsSetForIteration(ASTManager ast, TestCase testCase, ArrayList<Integer> list, int start) {
		ASTNode in = ast.getNodeByID(list.get(start));
        ModBIPath modBIPath = new ModBIPath();
        // Starts as null, so the first decision inside the loop adds no passed-over switches.
        ASTNode lastDecision = null;
		int loopCounter = 0;
		int i = start;
		if (in.getControlingBranchNode() instanceof ASTIterationNode) {
			ASTIterationNode in2 = (ASTIterationNode) in.getControlingBranchNode();
			for (; i < list.size(); i++) {
				in = ast.getNodeByID(list.get(i));
				if (in.getControlingBranchNode() != null) {
					// Each new entry into the loop body counts a pass and adds bit 1. A third pass
					// ends the encoding with the index left on that entry, so at most two
					// iterations are encoded; for example, two passes give bits 11.
					if (in.getControlingBranchNode() == in2) {
						if (++loopCounter <= 2) addDecisionToModBIPath(modBIPath, 1, 1);
                        else break;
					} else {
						// The first node outside the loop construct ends the trace; the index is left
						// on the entry before it, so the caller reads that node next.
						if (!in2.isWithinBranchConstruct(in.getID())) {
							i--;
							break;
						}
                        // The decision encoding below follows the same rules as the function-level
                        // one.
                        ASTBranchNode bn = in.getControlingBranchNode();
                        ASTDoNode doNode = null;
                        if (bn instanceof ASTIterationNode && ((ASTIterationNode) bn).hasDoNode()) {//do-while
                            doNode = ((ASTIterationNode) bn).getDoNode();
                        }
                        if (lastDecision != null) {
                            ASTNode n = lastDecision;
                            //add the decisions passed over since the last decision
                            while (n != bn && n != null && n != doNode) {
                                if (n instanceof ASTJumpNode) {
                                    n = ((ASTJumpNode) n).getTargetNode();
                                } else if (n instanceof ASTStatementNode && ((ASTStatementNode) n).isSepareted()) {
                                    n = ((ASTStatementNode) n).getEndOfStatement();
                                } else if (n instanceof ASTCatchNode && !((ASTCatchNode) n).isFinally()) {
                                    if (((ASTCatchNode) n).getTryNode().hasFinally()) {
                                        n = ((ASTCatchNode) n).getTryNode().getFinallyNode();
                                    } else {
                                        n = ((ASTCatchNode) n).getTryNode().getEndNode();
                                    }
                                } else if (n instanceof ASTSwitchNode) {
                                    //Branching case
                                    int nrBranches = ((ASTSwitchNode) n).getListOfCases().size() + (((ASTSwitchNode) n).hasDefault() ? 0 : 1);
                                    if (VERBOSE2) Logger.logln("Switch: 0 / " + nrBranches);
                                    int width = (int) Math.ceil(Math.log(nrBranches) / Math.log(2.0));
                                    addDecisionToModBIPath(modBIPath, 0, width);
                                    n = ((ASTSwitchNode) n).getEndNode();
                                } else if (n instanceof ASTIterationNode) {
                                    //loops are skipped here, their iterations are handled separately
                                    n = ((ASTIterationNode) n).getEndNode();
                                } else {
                                    n = n.getNextNode();
                                }
                            }
                        }
                        lastDecision = bn;
					    if (bn instanceof ASTIfNode) {
						    ASTIfNode ifn = (ASTIfNode) bn;
                            if (in == ifn.getTrueNode()) {
					            if (VERBOSE2) Logger.logln("If-True " + in.getID());
                                addDecisionToModBIPath(modBIPath, 0, 1);
                                continue;
                            } else if (in == ifn.getFalseNode()) {
					            if (VERBOSE2) Logger.logln("If-False " + in.getID());
                                addDecisionToModBIPath(modBIPath, 1, 1);
                                continue;
                            }
					    }
                        if (bn instanceof ASTSwitchNode) {//in is an ASTCaseNode
                            ASTSwitchNode sn = (ASTSwitchNode) bn;
				            int nrBranches = sn.getListOfCases().size() + (sn.hasDefault() ? 0 : 1);
				            int decision = 0; // add 0 for fall through
                            int nrCases = 0;
				            for (ASTCaseNode cn : sn.getListOfCases()) {
                                nrCases++;
						        if (cn == in) {
							        decision = nrCases;
                                    break;
						        }
					        }
				            if (VERBOSE2) Logger.logln("Switch: " + decision + " / " + nrBranches);
                            int width = (int) Math.ceil(Math.log(nrBranches) / Math.log(2.0));
				            addDecisionToModBIPath(modBIPath, decision, width);
				            continue;
                        }
                        if (bn instanceof ASTTryNode) {
					        ASTTryNode tn = (ASTTryNode) bn;
                            ArrayList<ASTCatchNode> listOfCatches = tn.getListOfCatches();
				            int nrBranches = listOfCatches.size() + (tn.hasFinally() ? 0 : 1);
				            int decision = 0; // add 0 for fall through
					        int nrCatches = 0;
					        for (ASTCatchNode cn : listOfCatches) {
						        nrCatches++;
						        if (cn == in) {
							        if (!cn.isFinally()) {
								        decision = nrCatches;
							        }
						        }
					        }
					        if (VERBOSE2) Logger.logln("Try: " + decision + " / " + nrBranches);
                            int width = (int) Math.ceil(Math.log(nrBranches) / Math.log(2.0));
					        addDecisionToModBIPath(modBIPath, decision, width);
                            continue;
                        } else if (bn instanceof ASTIterationNode) {
							// A nested loop is encoded on its own. Since it consumed trace
							// entries, the passing-over walk restarts from nothing.
							i = createCoveredModBIPathsSetForIteration(ast, testCase, list, i);//nested loop
							lastDecision = null;
                            continue;
						}
                    }
                }
            }
			// loopCounter counts passes, so a do-while needs at least two passes, because its
			// first pass belongs to the function path.
			if (in2.hasDoNode() && loopCounter < 2) {
				//a do-while loop that was not repeated records no loop path
				return i;
			}
			// Adds this loop's encoding to the test case under the loop's ID.
			testCase.addCoveredModBIPath(in2.getID(), modBIPath.path);
			return i;
		}		
		return start;
	}

	/**
	 * Writes decision value i at the next free bit offset and reserves width bits for it. Example:
	 * after If-True (0, width 1), a switch decision of 2 with width 2 gives path 2 << 1 = 4 and
	 * nrDecisions 3.
	 */
	protected static void addDecisionToModBIPath(ModBIPath modBIPath, int i, int width) {
		if (VERBOSE3) {
			printModBIPath(modBIPath);
		}
		modBIPath.path = modBIPath.path | ((long) i << modBIPath.nrDecisions);
		if (VERBOSE3) {
			String s = "";
			for (int j = 0; j < modBIPath.nrDecisions; j++) {
				if (j % 8 == 0) s = s + " ";
				s = s + " ";
			}
			System.out.println(s + "<- adding: " + i);
			printModBIPath(modBIPath);
		}
		modBIPath.nrDecisions += width;
	}

	/**
	 * Prints all 64 bits lowest first, in groups of 8, so the leftmost digit is the first
	 * decision.
	 */
	protected static void printModBIPath(ModBIPath p) {
		long z = 1;
		int c = 0;
		for (int j = 0; j < 64; j++) {
			if (c % 8 == 0) System.out.print(" ");
			System.out.print(((p.path & z) == 0 ? "0" : "1"));
			z <<= 1;
			c++;
		}
		System.out.println();
	}

	//debug output of a path
	protected static String pathToString(ArrayList<Integer> l) {
		// Builds a debug label list for a trace by indexing the application's node list by ID,
		// which treats node IDs as list positions. Branch targets, loop bodies and loop exits are
		// labelled only after their construct appeared earlier in the trace, and nodes that match
		// no label are left out.
		List<ASTNode> al = Application.getInstance().getASTManager().getAllNodes();
		HashSet<ASTNode> trues = new HashSet<ASTNode>();
		HashSet<ASTNode> falses = new HashSet<ASTNode>();
		HashSet<ASTNode> loops = new HashSet<ASTNode>();
		HashSet<ASTNode> iexits = new HashSet<ASTNode>();
		String s = "[";
		for (Integer i : l) {
			ASTNode n = al.get(i);
			if (n instanceof ASTIterationNode) {
				s = s + "It (" + i + "), ";
				loops.add(((ASTIterationNode) n).getLoopNode());
				iexits.addAll(((ASTIterationNode) n).getSetOfExitNodes());
			} else if (n instanceof ASTIfNode) {
				s = s + "If (" + i + "), ";
				trues.add(((ASTIfNode) n).getTrueNode());
				falses.add(((ASTIfNode) n).getFalseNode());
			} else if (n instanceof ASTSwitchNode) {
				s = s + "Sw (" + i + "), ";
			} else if (n instanceof ASTCaseNode) {
				s = s + "Cs (" + i + "), ";
			} else if (n instanceof ASTCatchNode) {
				s = s + "Ct (" + i + "), ";
			} else if (n instanceof ASTTryNode) {
				s = s + "Ty (" + i + "), ";
			} else if (n instanceof ASTFunctionNode) {
				s = s + "Fu (" + i + "), ";
			} else if (trues.contains(n)) {
				s = s + "tr (" + i + "), ";
			} else if (falses.contains(n)) {
				s = s + "fa (" + i + "), ";
			} else if (iexits.contains(n)) {
				s = s + "x (" + i + "), ";
			} else if (loops.contains(n)) {
				s = s + "l (" + i + "), ";
			}
		}
		return s + "]";
	}

}
