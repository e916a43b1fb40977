package sota;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Diese Klasse uebernimmt das Logging.
 * Sie protokolliert zusammengehoerende Daten der Komponenten und speichert
 * diese in log-Dateien ab.
 */
public class ASCLogger {
	/**
	 * VERBOSE echoes every logged value to the console; INFO only controls the initialisation
	 * messages.
	 */
	private static boolean VERBOSE = false;
	private static boolean INFO = true;
	private static FileOutputStream os = null;
	private static String iniFile = "ASCLogger.ini";
	private static String projectName = "";
	private static String testName = "";
	private static String testDesc = "";
	private static String iSchemeName = "";
	private static int timeStamp = 0;
	private static int nrBooleans = 0;
	private static int booleans = 0;
	private static boolean fileExists = false;
	/**
	 * Once set, every later write is skipped, so a log file that could not be created is never
	 * retried.
	 */
	private static boolean badFileName = false;
	private static final int PROJECT = 0;
	private static final int TESTCASE = 1;
	private static final int ISCHEME = 2;
	private static final int DESC = 3;

	/**
	 * Liest die Projektinformationen aus der Ini-Datei ein und oeffnet das Testlog.
	 */
	private static void init() {		
		// Starts at PROJECT, so a quoted value that comes before any keyword is taken as the
		// project name.
		int attribute = 0;
		fileExists = false;
		if (INFO) {
			System.out.println("\n ASCLogger initialisation");
			System.out.println("\t Reading "+iniFile+" from "+(new File("")).getAbsolutePath());
		}
		FileReader iniReader = null;
		try {
				// Open inifile and tokenize it to get the required information
				iniReader = new FileReader(iniFile);
				StreamTokenizer in = new StreamTokenizer(iniReader);
				// Keywords arrive as words and values as double-quoted strings; a later value for
				// the same keyword overwrites the earlier one.
				while(in.nextToken() != StreamTokenizer.TT_EOF) {
					switch(in.ttype) {
						case StreamTokenizer.TT_WORD:  // Read Attributes
						// Keywords match case-insensitively; an unknown word leaves the current
						// attribute unchanged.
						if(in.sval.equalsIgnoreCase("project")) {
							attribute = PROJECT;
						} else if(in.sval.equalsIgnoreCase("testcase")) {
							attribute = TESTCASE;
						} else if(in.sval.equalsIgnoreCase("ischeme")) {
							attribute = ISCHEME;
						} else if(in.sval.equalsIgnoreCase("description")) {
							attribute = DESC;
						}
						break;
 						case '"':   // read the values
							switch(attribute) {
								case PROJECT:
									projectName = in.sval;
								break;
								case TESTCASE:
									testName = in.sval;
								break;
								case ISCHEME:
									iSchemeName = in.sval;
								break;
								case DESC:
									testDesc = in.sval;
								break;
								default:
							}
						break;
						case StreamTokenizer.TT_NUMBER: break; //dont' read numbers
						case StreamTokenizer.TT_EOL: break;
						default: break;
					}
				}
				// Description may stay empty; the other three are required. The test case name
				// becomes the log file name, e.g. "run1" gives run1.log.
				if(projectName.equals("") || testName.equals("") || iSchemeName.equals("")) {
					if (INFO) System.out.println("\n\t Ini-File corrupt!");
					return;
				} else {
					if (INFO) {
						System.out.println("\t\t Project:  "+projectName);
						System.out.println("\t\t Testname: "+testName);
						System.out.println("\t\t Description: "+testDesc);
						System.out.println("\t\t IScheme:  "+iSchemeName);
					 System.out.println("\t Opening Testlog "+(new File(testName+".log").getAbsoluteFile()));
					}
			     try {
			       // open testlog
			       if(new File(testName+".log").exists())	{
			       	System.out.println("\t Testlog exists! Appending new log data...");
			       	fileExists = true;
			       }
 			       os = new FileOutputStream(testName+".log", true); //append
			     }
	 			catch(FileNotFoundException fe) {
	 				badFileName = true;
	 				System.out.println("\n\t "+(new File(testName+".log").getAbsoluteFile())+" couldn't be created!");
	 				fe.printStackTrace();
	 				// os stays null on every early return, so the next write runs init again.
	 				return; // No testlog, couldn't to log!
	 			}
				}
      } catch(IOException ioe) {
       	ioe.printStackTrace();
				if (INFO) System.out.println("\n\t Failed to read "+iniFile+"!");
			return; // No richtige project info, couldn't to log!
      } finally {
				if (iniReader != null) try { iniReader.close(); } catch (IOException e) { }
      }

			///// write new Testcase information
			if(fileExists) // add endmarker to logs
				log(0);
			// Header: each string is a 4-byte length followed by its bytes in the default charset.
			// The 0 word before it separates this run from the previous one. The test name is not
			// written.
			log(projectName.getBytes().length);
			log(projectName.getBytes());
			log(testDesc.getBytes().length);
			log(testDesc.getBytes());
			log(iSchemeName.getBytes().length);
			log(iSchemeName.getBytes());
	}

	/**
	 * Ueberlaed fuer Testzwecke
	 */
	private static void init(String logFile) {
		// Truncates the file and writes no project header.
		try {
       os = new FileOutputStream(logFile);
		}
		catch(FileNotFoundException fe) {
			System.out.println("ASCLogger  File "+logFile+" couldn't be created.");
			return;
		}
	}

	/**
	 * Gibt einen TimeStamp zurueck
	 *
	 */
	public static int getTimeStamp () {
		// Pre-increment, so the first stamp is 1.
		return ++timeStamp;
	}

	/**
	 * Loggt einen Integer
	 *
	 */
	public static void log (int i) {
		if(VERBOSE) System.out.println(i);
		log(int2byte(i));
	}

	/**
	 * Loggt eine Zeile, d.h. Komponentennr und den Timestamp.
	 *
	 */
	public static void log (int compNr, int timeStamp) {
		if(VERBOSE) System.out.println("Log("+compNr+", "+timeStamp+")");
		// Pending flags are flushed first so they come before this record.
		if(nrBooleans != 0) logBooleans(); // calls init
		if(VERBOSE) System.out.println(compNr+" ("+timeStamp+")");
		// A record is a timestamp word, then a component word. Bit 30 marks the component word,
		// e.g. compNr 5 becomes 0x40000005, so compNr must stay below 2^30.
		log(int2byte(timeStamp));
		compNr = compNr | (1<<30); // Kennzeichnung fuer Komponentennr
		log(int2byte(compNr));
	}


	/**
	 * Loggt ein Boolean, d.h. speichert dies intern.
	 *
	 */
	public static void log (boolean b) {
		if(VERBOSE) System.out.println("new Boolean "+b+" ("+(nrBooleans+1)+". Boolean)");
		if(b) {
			// Flag n goes to bit n. Bits 24 and up later carry the count, so one word holds at
			// most 24 flags.
			booleans = booleans | (1<<nrBooleans);
		}
		nrBooleans++;
	}

	/**
	 * Loggt die Booleans, die vorher mit log(boolean b)
	 * gesammelt wurden.
	 *
	 */
	public static void logBooleans () {
		if(VERBOSE) System.out.println("LogBooleans "+nrBooleans+" ("+booleans+")");
		// Word layout: bit 31 marks a boolean word, bits 24-30 hold the count, bits 0-23 the
		// flags. Example: true, false, true gives 0x83000005; with nothing pending it writes
		// 0x80000000.
		booleans = booleans | (nrBooleans<<24);
		booleans = booleans | (1<<31);
		log(int2byte(booleans));
		// Reset so the next group starts again at bit 0.
		booleans = 0;
		nrBooleans = 0;
	}

	private static void log(byte [] b) {
		// Opens the log lazily on the first write. Init's header writes arrive with os already
		// set, so they don't re-enter init. Write errors are ignored.
		if(badFileName) return;
		if(os == null) { // no logfile init
			init();
		}
		if(os == null) return; // init failed, nothing to log to
		try {
			os.write(b);
		} catch(IOException e) {}
	}

	private static byte [] int2byte (int i) {
		// Little-endian: 0x01020304 becomes the bytes 04 03 02 01. The unsigned shift converts
		// negative marker words the same way.
		byte [] b = new byte[4];
		for(int j = 0;j<4;j++) {
			b[j] = (byte) (i & 0xFF);
			i = i >>> 8;
		}
		return b;
	}

	public static void main(String[] args) {
		init("test.log");
		// "0" and "1" queue a flag; anything else writes the record (1, 15). Leftover flags are
		// flushed after the loop.
		for(int i = 0;i<args.length;i++) {
			if(args[i].equals("0")) log(false);
			else if(args[i].equals("1")) log(true);
			else log(1,15);
		}
		logBooleans();
	}
	
	protected void finalize() throws Throwable {
		// The flag buffer is static, so finalizing any instance writes the flags still pending.
		if(nrBooleans != 0) logBooleans(); // calls init
		super.finalize();
	}

}
