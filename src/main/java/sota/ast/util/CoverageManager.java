package sota.ast.util;

import java.util.HashSet;

import sota.ast.nodes.ASTCaseNode;
import sota.ast.nodes.ASTCatchNode;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IConditionNode;

public class CoverageManager {

	
	/**
	 * The order matters. Condition coverage is computed first because function totals read each
	 * condition node's metrics. Functions come before classes, and classes before files, because
	 * each level sums the one below. File totals sum class metrics only.
	 */
	public static Metrics computeCoverage(ASTManager ast) {
		// Compute condition coverage
		for ( ASTNode n : ast.getAllNodes() )
			if ( n instanceof IConditionNode )
				((IConditionNode)n).computeConditionCoverage();
		
		// Compute coverage metrics of each function
		for ( ASTFunctionNode fn : ast.getFunctionNodes() )
			computeCoverageOfFunction(fn);

		// Compute class metrics
		for ( ASTClassNode cn : ast.getClassNodes() ) {
			Metrics cm = new Metrics();
			for ( ASTFunctionNode fn : cn.getFunctionNodes() )
				cm.sumUp(fn.getMetrics());
			cm.nrClasses = cn.getClassNodes().size();
			cm.nrFunctions = cn.getFunctionNodes().size();
			// Line span as the end line minus the start line. A class at line 10 ending at line 25
			// gives 15.
			cm.nrLines = cn.getEndNode().getLineNr() - cn.getLineNr();
			cm.computeCoverageMetrics();
			cn.setMetrics(cm);
		}
		
		// Metrics for each file
		for ( FileNode fn : ast.getFileNodes() ) {
			Metrics fm = new Metrics();
			for ( ASTClassNode cn : fn.getClassNodes() )
				fm.sumUp(cn.getMetrics());
			fm.nrClasses = fn.getClassNodes().size();
			fm.nrFunctions = fn.getFunctionNodes().size();
			// A file's line count is the line number of its end node.
			fm.nrLines = fn.getEndNode().getLineNr();
			fm.computeCoverageMetrics();
			fn.setMetrics(fm);
		}
		
		// Global metrics
		Metrics projectMetric = new Metrics();
		for ( FileNode fn : ast.getFileNodes() ) {
			projectMetric.sumUp(fn.getMetrics());
			projectMetric.nrLines += fn.getMetrics().nrLines;
		}
		// Counts every class node that is not top-level across the whole project.
		projectMetric.nrInnerClasses = 0; 
		for ( ASTClassNode cn : ast.getClassNodes() )
			if ( !cn.isTopLevel() )
				projectMetric.nrInnerClasses++;
		projectMetric.nrFiles = ast.getFileNodes().size();
		projectMetric.nrClasses = ast.getClassNodes().size();
		projectMetric.nrFunctions = ast.getFunctionNodes().size();
		projectMetric.computeCoverageMetrics();
		
		ast.getConfiguration().setMetrics(projectMetric);
		
		return projectMetric;
	}
	
	
	
	/**
	 * Rebuilds a function's metrics and stores them on the function. Complexity and path data are
	 * carried over from the metrics it held before, so a repeated call keeps them.
	 */
	protected static Metrics computeCoverageOfFunction(ASTFunctionNode fn) {
		Metrics m = new Metrics();
		m.nrFunctions++;

		// Increase nr of covered function, if function has been entered
		if ( fn.getNrHits() > 0 )
			m.nrEnteredFunctions++;
		
		// Increase nr of function exits and reached function exits
		for ( ASTStatementNode exit : fn.getSetOfExitNodes() ) {
			m.nrFunctionExits++;
			if ( exit.getNrHits() > 0 )
				m.nrReachedExits++;
		}
			
		// Computes the metrics for each node nested by the browsed head node
		for ( ASTNode n = fn.getStartNode(); n != fn.getEndNode(); n=n.getNextNode() ) {
			// Check if node contains an inner class, if yes, skip this part
			if ( n instanceof ASTClassNode ) {
				++m.nrInnerClasses;
				// Jumps to the inner class's end node. The checks below still run on that end node
				// in this same pass.
				n = ((ASTClassNode)n).getEndNode();
			}
			
			
			// Statement nodes
			if ( n instanceof ASTStatementNode && !n.isVirtual() ) {
				++m.nrStatements;
				if ( ((ASTStatementNode)n).getNrHits() > 0 )
					++m.nrCoveredStatements;
				
				if ( n instanceof ASTIfNode ) {
					// An if always counts two branches, true and false. Each one is covered once
					// its node has a hit.
					m.nrBranches += 2;
					if ( ((ASTIfNode)n).getTrueNode().getNrHits() > 0 )
						++m.nrCoveredBranches;
					if ( ((ASTIfNode)n).getFalseNode().getNrHits() > 0 )
						++m.nrCoveredBranches;
				}
				
				// Switch nodes
				if ( n instanceof ASTSwitchNode )
					// Sum up metrics of the nested case nodes
					for ( ASTCaseNode cn : ((ASTSwitchNode)n).getListOfCases() ) {
						++m.nrBranches;
						// Each case is one branch, covered once it has been selected at least
						// once.
						if ( cn.getNrSelects() > 0 )
							++m.nrCoveredBranches;
					}
				
				// Try nodes
				if ( n instanceof ASTTryNode ){
					// One branch for finishing without an exception, plus one per catch that is
					// not a finally. A try with two catches and a finally gives 3 branches.
					++m.nrBranches;
					// try node itself - fault free execution of try block
					if ( ((ASTTryNode)n).getNrHitsWithoutException() > 0 )
						++m.nrCoveredBranches;
					// catch nodes
					for ( ASTCatchNode cn : ((ASTTryNode)n).getListOfCatches() )
						if ( !cn.isFinally() ) {
							++m.nrBranches;
							if ( cn.getNrHits() > 0 )
								++ m.nrCoveredBranches;
						}
				}
				
				// Iteration nodes
				if ( n instanceof ASTIterationNode ) {
					ASTIterationNode in = (ASTIterationNode) n;
					// Do-while nodes (2 branches and if the loop is executed at leat one time)
					if ( in.hasDoNode() ) {
						// A do-while counts two branches: repeating the loop, and reaching the
						// loop end.
						m.nrBranches += 2;
						if ( in.getNrMultipleLoops() > 0 )
							++m.nrCoveredBranches;
						if ( in.getEndNode().getNrHits() > 0 )
							++m.nrCoveredBranches;
					}
					// For, forEach and while nodes (1 or 2 branches)
					else {
						// One branch for entering the loop, plus one for its exit only if the end
						// node is reachable. A loop whose end is unreachable has 1 branch.
						m.nrBranches += 1 + (in.getEndNode().isReachable()?1:0);
						if ( in.getNrLoops() > 0 )
							++m.nrCoveredBranches;
						if ( in.getEndNode().getNrHits() > 0 )
							++m.nrCoveredBranches;
					}
				}
			}
			
			// For all nodes with conditions, sum the corresponding metrics
			if ( n instanceof IConditionNode && ((IConditionNode)n).getCondition() != null ) {
				// Only nodes whose condition is non-null are counted.
				Metrics temp = ((IConditionNode)n).getMetrics();
				++m.nrConditionNodes;
				m.nrAtoms += temp.nrAtoms;
				m.nrAtomEvaluations += temp.nrAtomEvaluations;
				m.nrConditions += temp.nrConditions;
				m.nrConditionEvaluations += temp.nrConditionEvaluations;
				m.nrMcdcPairs += temp.nrMcdcPairs;
				m.nrAtomCombinations += temp.nrAtomCombinations;
				m.nrAtomCombinationEvaluations += temp.nrAtomCombinationEvaluations;
			}
		}

		///////////////////////////////////////////////////
		// Add function metrics to metrics 'm'
		m.nrInnerClasses = fn.getClassNodes().size();
		m.nrLines = fn.getEndNode().getLineNr() - fn.getLineNr();
		m.cyclomaticComplexity = fn.getMetrics().cyclomaticComplexity;
		m.essentialComplexity = fn.getMetrics().essentialComplexity;
		m.nrBIPaths = fn.getMetrics().nrBIPaths;
		m.nrModBIPaths = fn.getMetrics().nrModBIPaths;
		m.mapOfModBIPaths.putAll(fn.getMetrics().mapOfModBIPaths);

		// Take over the covered modified BI paths and the covered BI path count
		m.mapOfCoveredModBIPaths.putAll(fn.getMetrics().mapOfCoveredModBIPaths);
		// Covered BI paths are counted as a set size. Covered modified paths are summed over all
		// map entries, so sets of sizes 2 and 3 give 5.
		m.nrCoveredBIPaths = fn.getMetrics().setOfCoveredBIPaths.size();
		
		// Add nr of covered paths for all nodes
		m.nrCoveredModBIPaths = 0;
		for ( HashSet<Long> set : fn.getMetrics().mapOfCoveredModBIPaths.values() )
			m.nrCoveredModBIPaths += set.size();
		// Compute Metrics
		m.computeCoverageMetrics();
		fn.setMetrics(m);

		return m;
	}
}
