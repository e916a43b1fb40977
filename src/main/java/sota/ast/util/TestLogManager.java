/*
 * Replays recorded execution paths of test logs onto the AST to count how often statements, switch
 * cases, loops and try blocks were reached, then stores those counts in each test case, and can
 * add stored counts back onto the AST. completeTestLogs drives it: for each unfinished test case
 * it clears the counters, replays every path with applyFullTestLogPath or
 * applyEssentialTestLogPath, and copies the counters into the test case through collectHitList.
 * Essential paths hold only nodes chosen by a branch, so propagateHits fills in the straight-line
 * nodes between them. Both replays share two static stacks tracking the loops currently open.
 */
package sota.ast.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.TreeSet;

import sota.Logger;
import sota.ast.nodes.ASTBranchNode;
import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTJumpNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IConditionNode;
import sota.ast.nodes.IStatementNode;

public class TestLogManager {
	/**
	 * Loops entered but not yet left during the current replay, innermost on top; kept at the same
	 * depth as stackOfLoopCounters, whose entry at each position counts iterations of the loop at
	 * that position. Both are recreated at the start of every path.
	 */
	protected static Stack<ASTIterationNode> stackOfIterationNodes;
	protected static Stack<Integer> stackOfLoopCounters;

	protected static final boolean VERBOSE=false;
	
	/**
	 * Executes the paths of all test logs on the AST.
	 */
	public static void completeTestLogs(ASTManager ast){ 
		// Complete each tests cases in the list of test cases of each test log.
		for(TestLog testLog: ast.getConfiguration().getListOfTestLogs()){
			for(TestCase testCase: testLog.getListOfTestCases()){
				// Ignore if the test case is already complete (i.e. contains all data and not just the paths).
				if (testCase.isCompleted()) continue;
				
				// Apply the paths of the test log on the AST.
				resetHits(ast);
				// Counters were just cleared, so after all paths of this test case are replayed
				// they hold only this test case's counts, which collectHitList then copies.
				for(ArrayList<Integer> list: testCase.getListOfPaths()){
					// The first element is the log type and the second the first node ID, so a
					// shorter list holds no node.
					if (list.size()<2) continue;
					// Type 3 marks a full path log.
					if(list.get(0)!=3){
						applyEssentialTestLogPath(ast, list);
					}
					else {
						applyFullTestLogPath(ast, list);
					}
				}
				collectHitList(ast, testCase);
				
				testCase.setCompleted(true);
			}
		}
		resetHits(ast);		// Reset the hits.
		// Runs once, after every test case holds its own data.
		BIPathManager.createCoveredBIPathsSet(ast);
		ModBIPathManager.createCoveredModBIPathsSet(ast);
		// With no test logs the project status is left unchanged.
		if (ast.getConfiguration().getListOfTestLogs().size()>0) ast.getConfiguration().projectStatus=ProjectConfig.LOGREAD; 
	}
	
	/**
	 * Replays a full path, where every executed node ID appears in order from index 1. A loop is
	 * pushed with count 0 when its iteration node first appears, and each later visit of its loop
	 * node adds one; when one of its exit nodes or a node outside its construct arrives, it is
	 * popped and classified. Example: the loop node seen twice before leaving gives 2, a multiple
	 * loop; never seen gives 0, a skip.
	 */
	protected static void applyFullTestLogPath(ASTManager ast, ArrayList<Integer> list) {
		stackOfIterationNodes=new Stack<ASTIterationNode>();
		stackOfLoopCounters=new Stack<Integer>();
		ASTNode node=ast.getNodeByID(list.get(1));
		ASTFunctionNode functionNode=node.getFunctionNode();
		functionNode.incNrHits();	
		for(int i=1; i<list.size(); i++) {
			node=ast.getNodeByID(list.get(i));
			if (node instanceof ASTStatementNode) {
				((ASTStatementNode)node).incNrHits();
			}
			// A switch's selected case is the next ID in the path.
			if (node instanceof ASTSwitchNode) {
				ASTNode temp=ast.getNodeByID(list.get(i+1));
				if(temp instanceof ASTCaseNode){
					((ASTCaseNode)temp).incNrSelects();
				}
			}
			else if (node instanceof ASTIterationNode) {
				ASTIterationNode iterationNode=(ASTIterationNode)node;
				// An already open loop is not pushed again, so it keeps a single stack entry while
				// iterating.
				if(!stackOfIterationNodes.contains(iterationNode)){
					stackOfLoopCounters.push(0);
					stackOfIterationNodes.push(iterationNode);
				}
			}
			
			// Scans ahead from the try's position: meeting its finally node, an ID at or above its
			// end node's ID, or the end of the path counts a run without exception, while meeting
			// one of its catch nodes first leaves that count unchanged.
			if ( node instanceof ASTTryNode){
				ASTTryNode tryNode=((ASTTryNode)node);
				int pos=i;
				search:
				while(true){
					if (pos>=list.size()){
						// Reached end of the log.
						tryNode.incNrHitsWithoutException();
						break;
					}
					if (tryNode.hasFinally() && tryNode.getFinallyNode().getID()==list.get(pos)){
						// Reached finally.
						tryNode.incNrHitsWithoutException();
						break;
					}
					if (tryNode.getEndNode().getID()<=list.get(pos)) {
						// Reached end of try/catch construct.
						tryNode.incNrHitsWithoutException();
						break;
					}
					// Reached a catch node: an exception was thrown.
					for(ASTCatchNode catchNode: tryNode.getListOfCatches()){
						// The labelled break leaves the whole scan, skipping the without-exception
						// count.
						if (catchNode.getID()==list.get(pos)) break search;
					}
					pos++;
				}
			}
			else{
				// Loop through stack or loop nodes to determine if node is within a new loop, within a previous loop,
				// or outside any loops.
				while(!stackOfIterationNodes.isEmpty()){
					// Reaching the loop node of the innermost open loop means another iteration
					// began.
					if (stackOfIterationNodes.peek().getLoopNode()==node) {
						int loopCount=stackOfLoopCounters.pop();
						stackOfLoopCounters.push(loopCount+1);
						break;
					}
					else if( stackOfIterationNodes.peek().getSetOfExitNodes().contains(node) ||
							!stackOfIterationNodes.peek().isWithinBranchConstruct(node.getID())){
						// expecting an exit node, and node is indeed an exit node.
						int loopCount=stackOfLoopCounters.pop();
						ASTIterationNode iterationNode=stackOfIterationNodes.pop();
						// Popping continues, so a single node can close several nested loops at
						// once.
						if (loopCount==0) iterationNode.incNrSkips();
						else if (loopCount==1) iterationNode.incNrSingleLoops();
						else iterationNode.incNrMultipleLoops();
					}
					else{
						// It is neither inside the current iteration node, nor exiting --> new loop has been found.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Replays an essential path, which lists only nodes reached through their controlling branch
	 * node. Before each logged node, propagateHits walks straight-line code from the current
	 * position up to that branch node, then the branch and logged node are counted. Unlike the
	 * full replay, a loop counter starts at 1, since its first logged body node proves one
	 * iteration.
	 */
	protected static void applyEssentialTestLogPath(ASTManager ast, ArrayList<Integer> list) {
		stackOfIterationNodes=new Stack<ASTIterationNode>();
		stackOfLoopCounters=new Stack<Integer>();
		ASTNode node=ast.getNodeByID(list.get(1));
		ASTFunctionNode functionNode=node.getFunctionNode();
		functionNode.incNrHits();

		for(int index=2; index<=list.size(); index++) { // Start at 2, because the first two elements of the log hold the log type and the top-level node ID.
			ASTNode temp=null;
			if (index<list.size()) temp=ast.getNodeByID(list.get(index));
			if( (temp instanceof ASTStatementNode) ){
				ASTStatementNode indexNode=(ASTStatementNode)temp;
				ASTBranchNode branchNode=indexNode.getControlingBranchNode();
				if (branchNode==null){ // null implies that this is eiter the functionNode or an ASTExitNode.
					// Only the function's exit nodes may lack a controlling branch; any other such
					// node is reported through Logger and skipped.
					if(!functionNode.getSetOfExitNodes().contains(ast.getNodeByID(list.get(index)))){
						Logger.logln("Error@TestLogManager: no controlingBranchNode for LogNode "+list.get(index)+" (index: "+index+")");
					}
				}
				else{
					node=propagateHits(node, branchNode);
					// A null from propagateHits ends the replay of this path early.
					if (node==null) return;
					// An open loop's header is counted once per entry, not per iteration.
					if(!stackOfIterationNodes.contains(branchNode)) branchNode.incNrHits();
					indexNode.incNrHits();
					if(branchNode instanceof ASTSwitchNode){
						if(indexNode instanceof ASTCaseNode) ((ASTCaseNode)indexNode).incNrSelects();
					}
					else if(branchNode instanceof ASTIterationNode){
						// Each further logged node under an open loop counts one more iteration.
						if(stackOfIterationNodes.contains(branchNode)) stackOfLoopCounters.push(stackOfLoopCounters.pop()+1);
						else{
							stackOfIterationNodes.push((ASTIterationNode)branchNode);
							stackOfLoopCounters.push(new Integer(1));
						}
					}
					else if(!(branchNode instanceof ASTTryNode)){// ASTTryNodes are skipped for further processing.
						// A branch outside the innermost open loop's construct means those loops
						// were left; they are popped and classified by count.
						while(!stackOfIterationNodes.empty() && !stackOfIterationNodes.peek().isWithinBranchConstruct(node.getID()) ){
							ASTIterationNode iterationNode=stackOfIterationNodes.pop();
							int loopCount=stackOfLoopCounters.pop();
							if (loopCount==1) iterationNode.incNrSingleLoops();
							else if(loopCount>1) iterationNode.incNrMultipleLoops();
							else iterationNode.incNrSkips();
						}
					}
					// The next walk starts from the statement after the logged node.
					node=indexNode.getNextNode();
				}
			}
		}
		// After the last logged node, the remaining code is walked to the function's end node,
		// which is counted if reached.
		node=propagateHits(node, null);
		if (node==node.getFunctionNode().getEndNode()) ((ASTStatementNode)node).incNrHits();
	}

	/**
	 * Follows getNextNode from node, counting statement hits, until it reaches endNode, the
	 * function's end node or null, and returns that node; it also stops at a do node. Non-finally
	 * catch nodes are passed over to the finally or end of their try, jumps follow their target,
	 * and a loop that is not open is counted as skipped and its body bypassed. Leaving an open
	 * loop's construct pops and classifies it.
	 */
	protected static ASTNode propagateHits(ASTNode node, ASTNode endNode) {
		while(true){
			// Ending conditions: node==endNode, node==functionEndNode, node==null.
			if (node==endNode) return node;
			if (node==null || node==node.getFunctionNode().getEndNode()) return node;
			if((node instanceof ASTCatchNode)&&!((ASTCatchNode)node).isFinally()){
				ASTTryNode tryNode=((ASTCatchNode)node).getTryNode();
				node=tryNode.hasFinally() ? tryNode.getFinallyNode() : tryNode.getEndNode();
				continue;
			}
			else if(node instanceof ASTStatementNode){
				// An open loop's node is not counted again on each iteration.
				if(!(node instanceof ASTIterationNode) || !stackOfIterationNodes.contains(node)) ((ASTStatementNode)node).incNrHits();
				if(((ASTStatementNode)node).isSepareted()) {
					// Separated statement: continue at its end.
					node=((ASTStatementNode)node).getEndOfStatement();
					continue;
				}
			}
			if (node instanceof ASTJumpNode){
				// Continue execution at the target of the jump.
				node=((ASTJumpNode)node).getTargetNode();
			}
			else if (node instanceof ASTTryNode){
				ASTTryNode tryNode=(ASTTryNode)node;
				// Reaching a try by straight-line flow counts as a run without exception.
				tryNode.incNrHitsWithoutException();
				node=node.getNextNode();
			}
			else if(node instanceof ASTIterationNode){
				if(!stackOfIterationNodes.contains(node)) ((ASTIterationNode)node).incNrSkips();
				node=((ASTIterationNode)node).getEndNode();
			}
			else{
				// The walk stops at a do node and hands it back to the caller.
				if(node instanceof ASTDoNode) return node;
				// Check if we are leaving an loop.
				while(!stackOfIterationNodes.empty() && !stackOfIterationNodes.peek().isWithinBranchConstruct(node.getID()) ){
					ASTIterationNode iterationNode=stackOfIterationNodes.pop();
					int loopCount=stackOfLoopCounters.pop();
					if (loopCount==1) iterationNode.incNrSingleLoops();
					else if(loopCount>1) iterationNode.incNrMultipleLoops();
					else iterationNode.incNrSkips();
				}
				node=node.getNextNode();
			}
		}
	}

	/**
	 * Copies the counters left by the replay into testCase, walking each function along
	 * getNextNode from its function node to its end node. Hits go into one map keyed by node ID,
	 * while selections, loop counts and try counts are added individually; only values above zero
	 * are stored.
	 */
	protected static void collectHitList(ASTManager ast, TestCase testCase) {
		HashMap<Integer, Integer> hitMap=new HashMap<Integer, Integer>();
		for(ASTFunctionNode fn: ast.getFunctionNodes()) {
			ASTNode node=fn;
			while(true){
				if (node==fn.getEndNode()) break;
				if (node instanceof IStatementNode && ((IStatementNode)node).getNrHits()>0) hitMap.put(node.getID(), ((IStatementNode)node).getNrHits());
				if (node instanceof ASTCaseNode && ((ASTCaseNode)node).getNrSelects()>0) testCase.addSelection(node.getID(), ((ASTCaseNode)node).getNrSelects() );
				if (node instanceof ASTIterationNode) {
					if (((ASTIterationNode)node).getNrSkips()>0) testCase.addIterationSkip(node.getID(), ((ASTIterationNode)node).getNrSkips());
					if (((ASTIterationNode)node).getNrSingleLoops()>0) testCase.addIterationSingleLoop(node.getID(), ((ASTIterationNode)node).getNrSingleLoops());
					if (((ASTIterationNode)node).getNrMultipleLoops()>0) testCase.addIterationDoubleLoop(node.getID(), ((ASTIterationNode)node).getNrMultipleLoops());
				}
				if (node instanceof ASTTryNode && ((ASTTryNode)node).getNrHitsWithoutException()>0) testCase.addTryWithoutException(node.getID(), ((ASTTryNode)node).getNrHitsWithoutException());
				node=node.getNextNode();
			}
			// The end node ends the walk before being read, so it is handled here, and its hit
			// count is set back to 0.
			if (node instanceof IStatementNode && ((IStatementNode)node).getNrHits()>0) {
				hitMap.put(node.getID(), ((IStatementNode)node).getNrHits());
				((IStatementNode)node).setNrHits(0);
			}
		}
		testCase.addHitMap(hitMap);
	}

	/**
	 * Adds a stored test case's data onto the AST counters instead of replacing them, so applying
	 * several test cases sums their counts; calling resetHits first gives the counts of only the
	 * applied cases. Most maps skip IDs whose node is not of the expected type.
	 */
	public static void applyTestCase(ASTManager ast, TestCase testCase) {
		// Apply TestCase to AST.
		for(Integer id: testCase.getMapOfCoveredBIPaths().keySet()){
			if (ast.getNodeByID(id) instanceof ASTFunctionNode){
				((ASTFunctionNode)ast.getNodeByID(id)).getMetrics().setOfCoveredBIPaths.addAll(testCase.getMapOfCoveredBIPaths().get(id));
			}
		}
		for(Integer id: testCase.getMapOfCoveredModBIPaths().keySet()){
			ASTFunctionNode fn=ast.getNodeByID(id).getFunctionNode();
			// A covered set is created for an ID on first use, then merged into.
			if (!fn.getMetrics().mapOfCoveredModBIPaths.containsKey(id)){
				fn.getMetrics().mapOfCoveredModBIPaths.put(id, new HashSet<Long>());
			}
			fn.getMetrics().mapOfCoveredModBIPaths.get(id).addAll(testCase.getMapOfCoveredModBIPaths().get(id));
		}
		for(Integer id: testCase.getHitMap().keySet()){
			if (ast.getNodeByID(id) instanceof IStatementNode){
				((IStatementNode)ast.getNodeByID(id)).incNrHits(testCase.getHitMap().get(id));
			}
		}
		for(Integer id: testCase.getTvMap().keySet()){
			((IConditionNode)ast.getNodeByID(id)).fillConditions((TreeSet) testCase.getTvMap().get(id));
		}
		for(Integer id: testCase.getSelectionMap().keySet()){
			if (ast.getNodeByID(id) instanceof ASTCaseNode){
				((ASTCaseNode)ast.getNodeByID(id)).incNrSelects(testCase.getSelection(id));
			}
		}
		for(Integer id: testCase.getIterationSkipsMap().keySet()){
			if (ast.getNodeByID(id) instanceof ASTIterationNode){
				((ASTIterationNode)ast.getNodeByID(id)).incNrSkips(testCase.getIterationSkipsMap().get(id));
			}
		}
		for(Integer id: testCase.getIterationSingleLoopsMap().keySet()){
			if (ast.getNodeByID(id) instanceof ASTIterationNode){
				((ASTIterationNode)ast.getNodeByID(id)).incNrSingleLoops(testCase.getIterationSingleLoopsMap().get(id));
			}
		}
		for(Integer id: testCase.getIterationDoubleLoopsMap().keySet()){
			if (ast.getNodeByID(id) instanceof ASTIterationNode){
				((ASTIterationNode)ast.getNodeByID(id)).incNrMultipleLoops(testCase.getIterationDoubleLoopsMap().get(id));
			}
		}
		for(Integer id: testCase.getTryWithoutExceptionMap().keySet()){
			if (ast.getNodeByID(id) instanceof ASTTryNode){
				ASTTryNode tn = (ASTTryNode)ast.getNodeByID(id);
				// Stored try counts are summed onto the node's current value.
				tn.setNrHitsWithoutException(tn.getNrHitsWithoutException() + testCase.getTryWithoutExceptionMap().get(id));
			}
		}
	}
	/**
	 * Clears the hit counters of every file node, so each replay and the later reapplication start
	 * from zero.
	 */
	public static void resetHits(ASTManager ast){
		for(FileNode fn: ast.getFileNodes()) fn.resetHits();
	}
}
