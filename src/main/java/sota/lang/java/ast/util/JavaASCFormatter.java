/*
 * Builds fragments of Java source as strings, for an instrumenter to splice into a program. Every
 * fragment begins on a new line and is tagged with a block comment holding the ASC prefix. A
 * condition tree is flattened into boolean variables named by condition id and atom id. Its atoms
 * are assigned, then logged through the logger, then combined into the condition's result variable
 * at atom index 0. The variables used by the logging and if-statement fragments must be declared
 * by declarationOfBooleans. logId reads the variable that insertPIDInit declares, so both
 * declarations must appear earlier in the generated code.
 */
package sota.lang.java.ast.util;

import java.util.Vector;

import sota.ast.nodes.Condition;

public class JavaASCFormatter {
	
	private final static String NL = "\n";
	private final static String TAB = "\t";
	private final static String STARTCOMMENT = " /* ";
	private final static String ENDCOMMENT = " */ ";
	
	private final static String PREFIX = "ASC";	
	private final static String LOGFUNCTION = "ASCLogger.log";
	private final static String TSFUNCTION = "ASCLogger.getTimeStamp()";
	private final static String PATHIDVAR = "asc_path_id";
	private final static String BOOLVARHEAD = "asc_boolean_";
	
	private final static String INTRO0 = " /*************************************************************/\n";
	
	private final static String INTRO1 = "Instrumented source code created by SOTA v1.0";
	
	public static String insertIntro() {
		
		return INTRO0 + 
			comment(PREFIX + "      " + INTRO1 + "     ") + NL + 
			INTRO0;
	}
	
	public static String insertASCLoggerImport() {
		
		return 
			NL + 
			comment(PREFIX) + TAB +
			"import " + "sota.ASCLogger" + ";" + TAB +
			comment("Logger") + NL;
	}
	
	/**
	 * nrAtoms needs at least nrPrimaryConditions entries. With 2 conditions and counts [2,1], this
	 * declares asc_boolean_0_0, asc_boolean_0_1 and asc_boolean_1_0, each set to true.
	 */
	public static String declarationOfBooleans(int nrPrimaryConditions, Vector<Integer> nrAtoms) {
		
		String s = NL + 
			comment(PREFIX + "\t" + "BEGIN DECLARATION OF BOOLEANS");
		
		for(int i = 0; i < nrPrimaryConditions; i++) {
			for(int j = 0; j < nrAtoms.get(i).intValue(); j++)
				s += NL +
				comment(PREFIX) + TAB +
				"boolean " +
				BOOLVARHEAD + i + "_" + j + 
				" = true" + ";";
		}
		s += NL +
			comment(PREFIX + "\t" + "END DECLARATION OF BOOLEANS");
		
		return s + NL;
	}
	
	/**
	 * A null condition yields only a skip marker. Otherwise the block runs in this order: atom
	 * assignments, the owner id log, the atom logs, and for a non-atom a final assignment of the
	 * combined expression to the index-0 variable.
	 */
	public static String logCondition(int id, String suffix, Condition cond) {
		
		if(cond == null)
			return NL + comment(PREFIX + "\t" + "SKIPPING FOR-EACH-CONDITION");
		
		String s = "";
		
		s += NL + comment(PREFIX + "\t" + "BEGIN LOGGING CONDITION");
		String[] parts = logAtoms(cond);
		s += parts[0]; // The assignment-part of the conditions
		
		s += NL + comment(PREFIX + "\t" + "LOGGING OF CONDITIONS OWNER");
		s += logId(id,suffix);
		
		s += NL + comment(PREFIX + "\t" + "LOGGING OF ATOMS");
		s += parts[1]; // The logging-part of the atoms
		
		if(!cond.isAtom()) {
			s += NL + comment(PREFIX + "\t" + "FINAL CONDITION EVALUATION");
			s += NL + comment(PREFIX) + TAB + 
				getBooleanName(cond,0) + " = " + 
				conditionsToASCString(cond) + ";";
		}
		
		s += NL + comment(PREFIX + "\t" + "END LOGGING CONDITION")+ NL;
		
		return s;		
	}
	
	/**
	 * Walks the tree recursively and returns two parallel strings. Index 0 holds the assignments
	 * and index 1 holds the logger calls, so the caller can place them apart.
	 */
	private static String[] logAtoms (Condition cond) {
		
		String[] s = new String[2];
		s[0] = ""; // Assignment-part
		s[1] = ""; // Logging-part
		
		if(cond == null)
			return s;
		
		if(cond.isEmpty()) {
			
			String varName = getBooleanName(cond);
			
			s[0] += NL +
				comment(PREFIX) + TAB + 
				varName + " = " + "true"  + ";";
			
			s[1] += NL + comment(PREFIX + "\t" + "(No need to log true-Condition)");
			
		} else if(cond.isAtom()) {
			
			String varName = getBooleanName(cond);
			
			s[0] += NL +
				comment(PREFIX) + TAB + 
				varName + " = " + cond.getContent() + ";";
			
			s[1] += NL +
				comment(PREFIX) + TAB + 
				LOGFUNCTION + "(" + varName + ");";
			
		} else if(cond.isOperator()) {
			
			// A missing left operand marks a unary operator, so only the right side has atoms. The
			// operator text itself is emitted by conditionsToASCString.
			if(cond.getLeftCondition()==null)
				return logAtoms(cond.getRightCondition());
			else {
				// The right side's assignments are wrapped in an if on the left side's value, so
				// they run only when the generated code does not short-circuit. When the
				// short-circuit value is true, the guard is negated. The right side's logger calls
				// stay outside the if, so a skipped atom is logged with whatever value its
				// variable already holds.
				if(cond.hasShortCircuit()) {
					String[] parts = logAtoms(cond.getLeftCondition());
					s[0] += parts[0];
					s[1] += parts[1];
					
					if(cond.getShortCircuitValue()) {
						s[0] += NL +
						comment(PREFIX) + TAB + 
							"if( " + "! " + conditionsToASCString(cond.getLeftCondition()) + ") {";
					} else {
						s[0] += NL + comment(PREFIX) + TAB + "if( " + conditionsToASCString(cond.getLeftCondition()) + ") {";
					}
					
					parts = logAtoms(cond.getRightCondition());
					s[0] += parts[0] + "}";
					s[1] += parts[1];
					
				} else {
					String[] parts = logAtoms(cond.getLeftCondition());
					s[0] += parts[0];
					s[1] += parts[1];
					parts = logAtoms(cond.getRightCondition());
					s[0] += parts[0];
					s[1] += parts[1];
				}
			}
		}
		return s;
	}
	
	public static String insertForInit (String s) {
		return 
			NL + 
			comment(PREFIX) + TAB + s + ";" + TAB +
			comment("ForInit");
	}
	
	public static String insertForUpdate (String s) {
		return 
			NL + 
			comment(PREFIX) + TAB + s + ";" + TAB +
			comment("ForUpdate");
	}
	
	/**
	 * Places the condition's index-0 result variable between the borders. For example, "if(" and
	 * ") {" give "if(asc_boolean_3_0) {".
	 */
	public static String insertIfStatement(String leftBorder, Condition cond, String rightBorder, String comment) {
		String s = 
			NL + 
			comment(PREFIX) + TAB + leftBorder;
		
		s += getBooleanName(cond,0);
		
		s += rightBorder + TAB + comment(comment);
		
		return s;
	}
	
	/**
	 * Condition id 3 with atom 1 gives asc_boolean_3_1.
	 */
	public static String getBooleanName(Condition cond, int atomId) {
		return BOOLVARHEAD + cond.getConditionID() + "_" + atomId;
	}
	
	public static String getBooleanName(Condition cond) {
		return getBooleanName(cond, cond.getAtomID());
	}
	
	/**
	 * Creates a String that includes all atoms of a Condition separated by operators
	 * @return a String representation of the condition, binary operations enclosed in parentheses
	 */
	public static String conditionsToASCString(Condition cond) {
		// A binary node with content "&&" over atoms 2_1 and 2_2 gives "(asc_boolean_2_1 &&
		// asc_boolean_2_2)". A unary node is prefixed without parentheses. Any other kind of node
		// yields an empty string.
		if(cond.isEmpty())
			return "true";
		else if(cond.isAtom())
			return getBooleanName(cond);
		else if(cond.isOperator())
			if(cond.getLeftCondition()!=null)
				return 
				"(" + 
				conditionsToASCString(cond.getLeftCondition()) + " " +
				cond.getContent() + " " +
				conditionsToASCString(cond.getRightCondition()) +
				")";
			else
				return cond.getContent() + conditionsToASCString(cond.getRightCondition());
		else
			return "";
	}
	
	/**
	 * Logs the numeric owner id together with the path-id variable, so each logged event can be
	 * tied to one run of the instrumented method.
	 */
	public static String logId(int id, String comment) {
		return NL + 
			comment(PREFIX) + TAB + LOGFUNCTION + "(" + id + "," + PATHIDVAR + ");" + TAB +
			comment(comment) + NL;
			
	}
	
	public static String insert(String s) {
		return NL + comment(PREFIX) + TAB + s + NL;
	}
	
	public static String insert(String s, String comment) {
		return NL + comment(PREFIX) + TAB + s + TAB + comment(comment) + NL;
	}
	
	/**
	 * The path id is taken from the logger's timestamp function at run time.
	 */
	public static String insertPIDInit() {
		return NL + 
			comment(PREFIX) + TAB + 
			"int " + PATHIDVAR + " = " + TSFUNCTION + ";" +
			NL;
	}
	
	public static String insertComment(String comment) {
		return NL + comment(PREFIX + TAB + comment) + NL;
	}
	
	public static String startCompound() {
		return NL + comment(PREFIX) + TAB + "{";
	}
	
	public static String endCompound() {
		return NL + comment(PREFIX) + TAB + "}";
	}
	
	private static String comment(String s) {
		return STARTCOMMENT + s + ENDCOMMENT;
	}
}
