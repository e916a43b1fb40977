package sota.ast.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import sota.Logger;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.IConditionNode;

/**
 * Taking care of parsing binary coded execution log files
 * 
 */
public class LogReader {

	/**
	 * When true, every decoded word is logged with its bit pattern and meaning.
	 */
	protected static boolean VERBOSE = false;

	/**
	 * The stream, the last word, the path ID and the end flags are static, so all instances share
	 * them and two logs cannot be read at the same time.
	 */
	protected static FileInputStream input;

	protected static int intValue;

	protected static int pathID = -1;

	protected static boolean endOfFile = false;
	protected static boolean endOfLog = false;

	protected static Stack<ASTIterationNode> stackOfIterationNodes;

	/**
	 * Reads logfile and constructs or adds to the according TestLog-instance.
	 * 
	 * @param logfile Filename
	 * @param ast Reference to the AST this LogFile belongs to 
	 * @return TestLog-Instance if succeeded, null otherwise
	 */
	public TestLog readTestLogs(String logfile, ASTManager ast) {
		// Reset because the flag is static. A file read earlier would otherwise leave it true and
		// stop this read after the first header.
		endOfFile = false;
		try {
			input = new FileInputStream(logfile);
		} catch (FileNotFoundException e) {
			Logger.logln("\t LogFile " + logfile + " couldn't be found.");
			return null;
		}

		Logger.logln("\t Reading LogFile " + logfile + " ...");

		TestLog testLog = null;
		try {
			testLog = readLog(input, logfile, ast);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return testLog;
	}

	/**
	 * Main routine to read (coded) log. Could read multiple test cases in a row.
	 * 
	 * @param input stream of the log file
	 * @param log name of the log file
	 * @param ast Reference to the AST this log belongs to
	 * @return TestLog-Instance, or null if no test case of the current project was read
	 */
	protected static TestLog readLog(FileInputStream input, String log, ASTManager ast) {
		// A file holds test cases back to back. Each has three length-prefixed strings (project
		// name, description, iScheme) and then 4-byte words until a zero word or the end of the
		// file.
		TestLog testLog = null;
		TestCase testCase = null;
		ArrayList<String> list = new ArrayList<String>();

		String projectName;
		String description;
		String iScheme;

		int currId = 0;
		boolean skipIt = false;
		// iterate over all test cases
		do {
			// init pathList
			ArrayList<ArrayList<Integer>> pathList = new ArrayList<ArrayList<Integer>>();

			// read testcase header
			// read projectname
			try {
				intValue = read4Bytes();
				// a zero word at the very end leaves no further test case
				if (endOfFile) {
					break;
				}

				// security check --> stop if projectname.length > 100
				if (intValue > 100) {
					// A name length over 100 ends the read and returns the test cases built so
					// far.
					return testLog;
				}

				byte[] bytes = new byte[intValue];

				input.read(bytes);
				// The bytes are decoded with the platform default charset.
				projectName = new String(bytes);
				Logger.logln("\t\tProjectName = " + projectName);

				// check that test case belongs to current project
				skipIt = false;
				// A test case of another project is still read to the end so the stream stays
				// aligned, but none of its words are stored. The first such name goes into
				// badTestProjectName if it is empty, and every skipped test case adds its name to the bad
				// list.
				if (!projectName.equals(ast.getConfiguration().getName())) {
					if (ast.getConfiguration().badTestProjectName.equals("")) {
						ast.getConfiguration().badTestProjectName = projectName;
					}
					Logger.logln("\t Testcase " + log + " (" + currId +")" + " belongs to project " + projectName + ". Skipping ...");
					skipIt = true;
					list.add(projectName);
				}

				// read description
				intValue = read4Bytes();
				bytes = new byte[intValue];
				input.read(bytes);
				description = new String(bytes);
				Logger.logln("\t\tDescription = " + description);

				// read iScheme
				intValue = read4Bytes();
				bytes = new byte[intValue];
				input.read(bytes);
				iScheme = new String(bytes);
				Logger.logln("\t\tiScheme = " + iScheme);


				if (!skipIt) {
					// A name without an extension after its last backslash is taken whole.
					int nameEnd = log.lastIndexOf(".") > log.lastIndexOf("\\") ? log.lastIndexOf(".") : log.length();
					// create test log
					if (testLog == null) {
						// Created once, from the first matching test case. The name is the file
						// name between the last backslash and the last dot, so "C:\logs\run1.log"
						// gives "run1".
						testLog =
							new TestLog(
									log,
									projectName,
									log.substring(
											log.lastIndexOf("\\")+1,
											nameEnd
									),
									description,
									iScheme
							);
					}
					// create test case
					testCase =
						new TestCase(
								testLog.getListOfTestCases().size() + 1,	// rank
								log,
								projectName,
								log.substring(
										log.lastIndexOf("\\")+1,
										nameEnd
								),
								description,
								iScheme
						);
				}
			} catch (IOException e) {
				Logger.logln("LogReader: " + "IOError");
				return testLog;
			}

			/* init stack for tracing specific paths of loops to see if we ever revisit
			 * a node again for the second or third time (because a loop in C can be left
			 * by continue, break or return ==> multiple exits).
			 * 
			 * example:
			 * 
			 * for (int i = 0; i < 5; i++){	// (1)
			 *	if (i % 2 == 0){
			 *		continue;				// (2)
			 *	}
			 *	if (i == 3){
			 *		continue;				// (3)
			 *	}
			 *	else if (i == 4){
			 *		continue;				// (4)
			 *	}
			 * }
			 */
			stackOfIterationNodes = new Stack<ASTIterationNode>();

			// iterate over current test case
			do {
				// read value
				try {
					intValue = read4Bytes();
				} catch (IOException e) {
					Logger.logln("LogReader: " + "IOError");
					return testLog;
				}

				// if endOfFile --> return before reading further test cases 
				if (endOfFile){
					// read4Bytes also returns 0 at end of file, so this check must come before the
					// zero-word check.
					if (VERBOSE) {Logger.logln("EOF");}
					break;
				}

				// if value == 0 --> new Test Case
				if (intValue == 0){
					// A zero word ends the current test case, and the outer loop then reads the
					// next header.
					if (VERBOSE) {Logger.logln("0 -> break");}
					break;
				}

				if (!skipIt){
					// isPathID --> if value starts with bits equal to 00
					if (isPathId(intValue)){
						if (VERBOSE) {Logger.logln(intToString(intValue) + " PathID: " + clearHeader(intValue));}
						// start of new path
						pathID = clearHeader(intValue);
						// init/clean up list of path
						while (pathList.size() <= pathID){
							pathList.add(new ArrayList<Integer>());
						}
						continue;
					}
					// isNodeID --> if value starts with bits equal to 01
					else if (isNodeId(intValue)){
						if (VERBOSE) {Logger.logln(intToString(intValue) + " NodeID: " + clearHeader(intValue));}
						currId = clearHeader(intValue);
						pathList.get(pathID).add(currId);
						// Pops every loop whose construct does not contain the new node. A loop
						// that has been left is dropped, so entering it again counts as a first
						// visit.
						while (
								stackOfIterationNodes.size() > 0 &&
								!stackOfIterationNodes.peek().isWithinBranchConstruct(currId)
						){
							stackOfIterationNodes.pop();
						}
						continue;
					}
					// isBoolean --> if value starts with bits equal to 10
					else if (isBoolean(intValue)){
						if (VERBOSE) {Logger.logln(intToString(intValue) + " " + getNrBooleans(intValue) + " Boolean: " + intToBooleanString(intValue) + "\tCurrID: " + currId);}

						// The low 30 bits remain. Bits 24-29 hold the count and the values sit
						// from bit 0 upward. 0x83000005 becomes 0x03000005: 3 values, "101".
						intValue = clearHeader(intValue);
						// save list of conditions (contains type of condition: if,for,do..)
						if (ast.getNodeByID(currId) instanceof IConditionNode){
							// The truth vector belongs to the node of the last node-ID word.
							testCase.addTruthVector(
									currId,
									intToBooleanString(intValue)
							);
							// check if we need to add additional pseudo condition/path
							IConditionNode node = (IConditionNode) ast.getNodeByID(currId);
							// loops in C could have multiple ends
							// so, they need special treatment
							// e.g.:
							// (1) while(...){
							// (2)   if(...){
							// (3)     if(...){
							// (4)       continue;
							// (5)     }
							// (6)     return;
							// (7)   }
							// (8) }
							// results in the following two paths:
							// (1) (2) (3) (4) (1)
							// (1) (2) (3) (5) (7) (8)
							if (pathList.get(pathID).get(0) != 3){
								// Drops the most recently added node ID of the current path.
								if (VERBOSE) {Logger.logln("removing conditionNode: " + pathList.get(pathID).get(pathList.get(pathID).size()-1));}
								pathList.get(pathID).remove(pathList.get(pathID).size()-1);
							}
							else if (node instanceof ASTIterationNode){
								// check if we already encountered current condition-node
								if (stackOfIterationNodes.contains(node)){
									// remove it and follow the alternate path
									pathList.get(pathID).remove(pathList.get(pathID).size()-1);
								}
								else {
									// save current condition node for later comparision
									stackOfIterationNodes.push((ASTIterationNode)node);
								}
							}
						}
						else {
							// A boolean word with no condition node behind it skips the rest of
							// this test case and marks its project name as bad.
							System.out.println("\tCan't find owner of Booleans! (" + currId + "). Skipping TestCase.");
							list.add(projectName);
							skipIt = true;
						}
						continue;
					}
					else {
						Logger.logln("LogReader: " + "Header undefined!");
						// A word tagged 11 ends the whole file. The test case being read is not
						// added.
						return testLog;
					}
				}
			} while (!endOfFile && !endOfLog);

			endOfLog = false;

			// skipped test cases are not added
			if (!skipIt){
				// A path ID of 0 would be the all-zero terminator word, so slot 0 is never a path
				// and is not counted.
				Logger.logln("\t\t" + (pathList.size()-1) + " Paths read.");
				testCase.addListOfPaths(pathList);
				testLog.addTestCase(testCase);
			}
		} while (!endOfFile);

		if (testLog != null){
			// The bad list is kept only if at least one test case matched. A name can appear more
			// than once.
			testLog.addBadTestCases(list);
		}

		return testLog;
	}

	/**
	 * Converts 4byte array to int.
	 * 
	 * @param bytes Byte array (has to have length 4)
	 * @return int-value
	 */
	protected static int bytes2int(byte[] bytes) {
		// Little-endian: bytes[0] is least significant, so {0x01,0x00,0x00,0x80} gives 0x80000001.
		// Adding 256 turns a negative byte into 0-255. Without it, sign extension would set all
		// upper bits under |=.
		int value = 0;

		for (int k = 3;  k >= 0;  k--) {
			if (bytes[k] >= 0){
				value |= bytes[k];
			}
			else {
				value |= (256 + bytes[k]);				
			}

			if (k != 0){
				value <<= 8;
			}
		}

		return value;
	}

	protected static int read4Bytes() throws IOException{
		// At end of file, including in the middle of a word, this returns 0, drops the partial
		// bytes and sets endOfFile.
		byte[] bytes = new byte[4];
		int c;

		for (int i=0; i<4; i++){
			c = input.read();
			if (c == -1){
				endOfFile = true;
				return 0;
			}
			bytes[i] = (byte) c;
		}
		return bytes2int(bytes);
	}

	/**
	 * Returns given int-value as String (unsigned).
	 * 
	 * @param iVal
	 * @return String with binary representation of iVal
	 */
	protected static String intToString(int iVal){
		// Always 32 characters, most significant bit first. The unsigned shift fills with zeros,
		// so negative values print correctly.
		String sReturnValue = "";

		for (int i=0; i<32; i++){
			if ((iVal & 0x00000001) == 1){
				sReturnValue = "1" + sReturnValue;
			}
			else {
				sReturnValue = "0" + sReturnValue;
			}

			iVal >>>= 1;
		}

		return sReturnValue;
	}

	/**
	 * Returns given int-value (representing multiple Booleans) as String (unsigned).
	 * 
	 * @param booleans (must contain number of booleans in first byte and the booleans in the last 3 bytes)
	 * @return String with binary representation of booleans
	 */
	protected static String intToBooleanString(int booleans){
		// Least significant bit first, the reverse of intToString. A count up to 24 reads only
		// bits 0-23, below the count field.
		String sReturnValue = "";		
		int nrOfBooleans = getNrBooleans(booleans);
		
		for (int i=0; i<nrOfBooleans; i++){
			if ((booleans & 0x00000001) == 1){
				sReturnValue = sReturnValue + "1";
			}
			else {
				sReturnValue = sReturnValue + "0";
			}

			booleans >>>= 1;
		}

		return sReturnValue;
	}

	/**
	 * Returns given int-value (representing multiple Booleans) as array of booleans.
	 * 
	 * @param booleans
	 * @return array of booleans
	 */
	protected static boolean[] intToBooleanArray(int booleans){
		// Same bit order as intToBooleanString. A count of 0 gives an empty array.
		int nrOfBooleans = getNrBooleans(booleans);
		boolean[] returnValue = new boolean[nrOfBooleans];

		for (int i=0; i<nrOfBooleans; i++){
			if ((booleans & 0x00000001) == 1){
				returnValue[i] = true;
			}
			else {
				returnValue[i] = false;
			}

			booleans >>>= 1;
		}

		return returnValue;
	}

	/**
	 * header also defines number of booleans --> extract length of booleans
	 * 
	 * @param i int-value
	 * @return nrOfBooleans
	 */
	protected static int getNrBooleans(int i){
		i = clearHeader(i);

		// After clearHeader the count is 6 bits (bits 24-29), so at most 63.
		i >>>= 24;

		return i;
	}

	/**
	 * Sets bitmask for determine header/first two bits to zero.
	 *
	 * @param i int-value
	 * @return int-value without header bits
	 */
	protected static int clearHeader(int i){
		// create bitmask,
		// NOT 11000000 00000000 00000000 00000000 = 00111111 11111111 11111111 11111111
		i = i & 0x3FFFFFFF;
		return i;
	}

	/**
	 * PathID --> if value starts with bits equal to 00.
	 * 
	 * @param iVal
	 * @return true if iVal is a PathID
	 */
	protected static boolean isPathId(int iVal){
		// AND 11000000 00000000 00000000 00000000 --> 00000000 00000000 00000000 00000000
		if ((iVal & 0xC0000000) == 0x00000000){
			// A zero word also passes, but the reader treats it as a terminator before this test.
			return true;
		}
		return false;		
	}

	/**
	 * NodeID --> if value starts with bits equal to 01.
	 * 
	 * @param iVal
	 * @return true if iVal is a NodeID
	 */
	protected static boolean isNodeId(int iVal){
		// AND 11000000 00000000 00000000 00000000 --> 01000000 00000000 00000000 00000000
		if ((iVal & 0xC0000000) == 0x40000000){
			return true;
		}
		return false;
	}

	/**
	 * isBoolean --> if value starts with bits equal to 10.
	 * 
	 * @param iVal
	 * @return true if iVal holds booleans
	 */
	protected static boolean isBoolean(int iVal){
		// AND 11000000 00000000 00000000 00000000 --> 10000000 00000000 00000000 00000000
		if ((iVal & 0xC0000000) == 0x80000000){
			return true;
		}
		return false;
	}
}
