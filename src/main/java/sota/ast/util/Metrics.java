/*
 * Holds the raw counts and percentages of a coverage and metrics report. Callers fill the
 * counters, merge reports with sumUp, and then call computeCoverageMetrics to turn counts into
 * percentages. reset clears only the covered counts, so totals and complexities survive between
 * test runs.
 */
package sota.ast.util;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Represents the computed coverage info and metrics
 *
 */
public class Metrics {

	/**
	 * Function entries and exits are counted apart; feec combines them into one percentage.
	 */
	public int nrFunctions				= 0;
	public int nrEnteredFunctions		= 0;
	public int nrFunctionExits			= 0;
	public int nrReachedExits			= 0;
	
	public int nrStatements				= 0;
	public int nrCoveredStatements		= 0;

	public int nrBranches           	= 0;
	public int nrCoveredBranches    	= 0;
	
	public int nrAtoms            		= 0;	// = cl
	public int nrAtomEvaluations  		= 0;
	public int nrConditions       		= 0;	// = coupled clauses (cc)
	public int nrConditionEvaluations 	= 0;
	public int nrMcdcPairs        		= 0;
	public int nrAtomCombinations 		= 0;
	public int nrAtomCombinationEvaluations	= 0;
	
	public long nrModBIPaths            = 0;
	public long nrCoveredModBIPaths     = 0;
	
	public long nrBIPaths            	= 0;
	public long nrCoveredBIPaths     	= 0;
	
	/**
	 * Maps an id to its number of modified basis interval paths; the covered map keeps the
	 * distinct covered path numbers per id.
	 */
	public HashMap<Integer, Long> mapOfModBIPaths = new HashMap<Integer, Long>();
	public HashMap<Integer, HashSet<Long>> mapOfCoveredModBIPaths = new HashMap<Integer, HashSet<Long>>();
	public HashSet<Long> setOfCoveredBIPaths = new HashSet<Long>();

	public int nrLines          	= 0;
	public int cyclomaticComplexity = 0;
	public int essentialComplexity  = 0;
	public int nrConditionNodes     = 0;
	
	public int nrFiles            = 0;
	public int nrClasses          = 0;
	public int nrInnerClasses     = 0;

	public float feec		= 0;
	public float c0			= 0;
	public float c1			= 0;
	public float c2			= 0;
	public float c3			= 0;
	public float mbi		= 0;
	public float bi			= 0;
	public float mmdc		= 0;
	public float mcdc		= 0;

	/**
	 * Adds another report's counters into this one and keeps the larger complexity values.
	 * nrLines, nrFiles, nrClasses and the two covered-path collections are not merged. putAll lets
	 * m's entry win when both maps hold the same id.
	 */
	public void sumUp(Metrics m){
		nrFunctions			+= m.nrFunctions;
		nrEnteredFunctions	+= m.nrEnteredFunctions;
		nrFunctionExits		+= m.nrFunctionExits;
		nrReachedExits		+= m.nrReachedExits;

		nrStatements      	+= m.nrStatements;
		nrCoveredStatements	+= m.nrCoveredStatements;
		
		nrBranches			+= m.nrBranches;
		nrCoveredBranches 	+= m.nrCoveredBranches;
		
		nrModBIPaths			+= m.nrModBIPaths;
		mapOfModBIPaths.putAll(m.mapOfModBIPaths);
		nrCoveredModBIPaths		+= m.nrCoveredModBIPaths;
				
		nrBIPaths				+= m.nrBIPaths;
		nrCoveredBIPaths		+= m.nrCoveredBIPaths;
		
		nrAtoms					+= m.nrAtoms;
		nrAtomEvaluations		+= m.nrAtomEvaluations;
		nrConditions			+= m.nrConditions;
		nrConditionEvaluations 	+= m.nrConditionEvaluations;
		nrMcdcPairs				+= m.nrMcdcPairs;
		nrAtomCombinations		+= m.nrAtomCombinations;
		nrAtomCombinationEvaluations	+= m.nrAtomCombinationEvaluations;

		nrInnerClasses			+= m.nrInnerClasses;
		nrConditionNodes		+= m.nrConditionNodes;
		if (cyclomaticComplexity < m.cyclomaticComplexity){
			cyclomaticComplexity = m.cyclomaticComplexity;
		}
		if (essentialComplexity < m.essentialComplexity){
			essentialComplexity = m.essentialComplexity;
		}
	}
	
	/**
	 * Every percentage is computed only when its denominator count is above zero; otherwise the
	 * earlier value stays. The 100.0f factor makes the division float, so 2 of 3 statements gives
	 * 66.67 rather than 0.
	 */
	public void computeCoverageMetrics(){
		if (nrFunctions > 0){
			// With 3 functions, 4 exits, 2 entered and 3 reached: 100 * (2 + 3) / (3 + 4) = 71.4.
			feec = 100.0f * (nrEnteredFunctions + nrReachedExits) / (nrFunctions + nrFunctionExits);

		}
		if (nrStatements > 0){
			c0 = 100.0f * nrCoveredStatements / nrStatements;
		}
		if (nrBranches > 0){
			c1 = 100.0f * nrCoveredBranches / nrBranches;
		}
		if (nrAtoms > 0){
			// Each atom counts twice, for true and for false: 4 atoms with 6 evaluations give 100
			// * 6 / 8 = 75.
			c2 = 100.0f * nrAtomEvaluations / (nrAtoms * 2);
			mmdc = 100.0f * nrConditionEvaluations / (nrConditions * 2);
			mcdc = 100.0f * nrMcdcPairs / nrAtoms;
			c3 = 100.0f * nrAtomCombinationEvaluations / nrAtomCombinations;
		}
		if (nrModBIPaths > 0){
			// paths of a loop could be executed more than once with different IScope
			if (nrCoveredModBIPaths > nrModBIPaths){
				// Clamping first means 12 covered of 10 paths yields 100, not 120.
				nrCoveredModBIPaths = nrModBIPaths;
			}
			
			mbi = 100.0f * nrCoveredModBIPaths / nrModBIPaths;
		
			if (mbi > 100){
				mbi = 100;
			}
		}
		
		if (nrBIPaths > 0){
			if (nrCoveredBIPaths > nrBIPaths){
				nrCoveredBIPaths = nrBIPaths;
			}
			
			bi = 100.0f * nrCoveredBIPaths / nrBIPaths;
		
			if (bi > 100){
				bi = 100;
			}
		}
	}
	
	/**
	 * id must be present in the map, because the stored Long is unboxed to long.
	 */
	public long getNrModBIPaths(int id){
		return mapOfModBIPaths.get(id);
	}
	
	public long getNrCoveredModBIPaths(int id){
		if (mapOfCoveredModBIPaths.get(id) == null)
			return 0;
		
		return mapOfCoveredModBIPaths.get(id).size();
	}
	
	/**
	 * Recomputing from zeroed covered counts drops each percentage to 0 where its total is above
	 * zero.
	 */
	public void reset(){
		setOfCoveredBIPaths.clear();
		mapOfCoveredModBIPaths.clear();
		
		nrEnteredFunctions			= 0;
		nrReachedExits				= 0;
		
		nrCoveredStatements			= 0;

		nrCoveredBranches	   		= 0;

		nrAtomEvaluations  		= 0;

		nrConditionEvaluations  = 0;

		nrMcdcPairs        		= 0;
		
		nrAtomCombinationEvaluations = 0;

		nrCoveredModBIPaths         = 0;

		nrCoveredBIPaths  = 0;
		
		computeCoverageMetrics();
	}
}
