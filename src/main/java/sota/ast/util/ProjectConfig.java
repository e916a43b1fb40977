package sota.ast.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import sota.Logger;
import sota.gui.graph.ZoomManager;
import sota.lang.LanguageSpecification;

/**
 * This class represents a Project.
 * It details properties of interest to SOTA, and serves as a collection of
 * directories, options, files and settings that are used to drive different 
 * instrumentation schemes, viewers, etc.  
 */
public class ProjectConfig {

	/** 
	 * Project status codes.
	 */
	public static final int EMPTY       = 0; 
	public static final int CONFIGURED  = 1;
	public static final int PARSED      = 2; 
	public static final int INSTRUMENTED= 3; 
	public static final int LOGREAD     = 4;
	
	/**
	 * These values overlap the status codes above: CLEAN equals EMPTY and DIRTY equals CONFIGURED.
	 * Read sourceStatus and parsedSourceStatus only against CLEAN and DIRTY.
	 */
	public static final int CLEAN = 0;
	public static final int DIRTY = 1;
	
	/** The status of this project. */
	public int projectStatus = EMPTY;
	/** Stores whether the sources of this project have changed.  */
	public int sourceStatus = CLEAN;
	/** Stores whether the parsed sources of this project have changed. */
	public int parsedSourceStatus = CLEAN;
	
	/** The list of language specifications. */
	public Map<String, LanguageSpecification> setOfLangSpecs;
	
	/** The name of this Project. */
	public String name = "";
	/** The name of the language being considered by this project. */
	public String language = "";
	
	/** The Prefix for all the instrument calls. */
	public String prefix = "asc"; 
	/** The Backup Extension of files when copy is made. */
	public String backupExtension = "backup";
	
	/** Project Location. */
	public String projectDir = "";
	/** Location of Executable. */
	public String execDir = "";
	/** Source Location. */
	public String srcDir = "";
	
	/** Public list of all the Instrumentation schemes published by SOTA.*/
	public TreeSet<IScheme> setOfISchemes;
	/** The Desired Instrumentation Scheme. */
	public IScheme currInstrumentationScheme;

	/** The list of source file names. */
	public TreeSet<String>
		setOfFileNames;

	/** The Ant Location. */
	public String antLocation = "";
	/** The Ant Build File Name. */
	public String antBuildFile = "";
	/** The Run Script. */
	public String runScript   = "";
	/** The computed metrics for this ProjectConfig. */
	public Metrics metrics;
	/** The list of skipped files. */
	public TreeSet<String>
		setOfSkippedFiles = null;
	
	/** Whether or not this is configured for a newTest. */
	public boolean newTest = false;
	/** The name of the test. */
	public String testName = "";
	/** The description of the test. */
	public String testDesc = "";
	/** The run arguments for the test. */
	public String runArgs  = "";
	/** The name of instrumentation scheme. */
	public String iSchemeName = "";
	
	/** The Test Logs in this project. */
	private HashMap<String, TestLog>
		mapOfTestLogs;
	/** Insets these Logs that the Log Reading System could not resolve. */
	private HashMap<String, File>
		mapOfBadTestFiles;
	/** Insets for the Log Reading System could not resolve test logs by projects. */
	private HashMap<String, String> mapOfBadTestFileProjects;
	
	/** The current List of Test Files selected.  */
	private TreeSet<String>
		setOfLogFiles;
	
	/** Flag that indicates whether or not to show the coverage info data. */
	public boolean showCoverage = true;
	
	/** Rerun the Project with new Test Settings. */
	public boolean rerunProject = false; 
	/** Build the Project with new Test Settings. */
	public boolean buildProject = false;
	/** Run the Project with new Test Settings (Show the coverage data). */
	public boolean runProject   = false;

	/** Selected Test Cases, for viewing the coverage data (live). */
	public TreeSet<TestCase>
		listOfSelectedTestCases = new TreeSet<TestCase>();
	/** Selected BadTestFiles, for viewing the coverage data (live). */
	public ArrayList<String>
		listOfSelectedBadTestFiles = new ArrayList<String>();
	/** Selected TestLogs, for viewing the coverage data (live). */
	public TreeSet<TestLog>
		listOfSelectedTestLogs = new TreeSet<TestLog>();
	
	/** Whether or not the source view is pinned. */
	private boolean pinSourceView = true;
	/** Whether or not to show the Path Number Result. */
	private boolean showPathNumbers = false;
	/** Text Editor Zoom Manager. */
	private ZoomManager zoomManager = new ZoomManager();
	
	
	/** The node selection in the ScopeView. */
	private Object scopeNodeSelection = null;
	
	/** Some Information stored for the RunTimeError handling. */
	/** The Exception Message (Obtained after running). */
	public String exceptionMessage = null;
	/** The Error Message (Obtained after running). */
	public String errorMessage = null;
	
	/** A Message to store some information for the build. */
	public String message = null;
	/** Flag that indicates the success or failure of a build. */
	public boolean buildSuccessFlag = false;
	
	/** Project name of the first foreign test case in the log being read; recorded for bad test files when not empty. */
	public String badTestProjectName = "";
	
	/**
	 * Creates an empty configuration.
	 */
	public ProjectConfig() {
		/** Initialize the Status to EMPTY. */
		projectStatus = EMPTY;
		/** Initialize the List of Instrumentation Schemes. */
		setOfISchemes   = new TreeSet<IScheme>();
		/** Initialize the List of Test Logs (Results). */
		mapOfTestLogs   = new HashMap<String, TestLog>();
		/** Insets these Logs that the Log Reading System could not resolve. */
		mapOfBadTestFiles = new HashMap<String, File>();
		/** Insets these Log to Project mappings that the Log Reading System could not resolve. */
		mapOfBadTestFileProjects = new HashMap<String, String>();
		/** Initialize the List of Test Log Files. */
		setOfLogFiles   = new TreeSet<String>();
		/** Initialize the List of File Names. */
		setOfFileNames  = new TreeSet<String>();
		
		/** Initialize the Statistics table to Empty. */
		setOfSkippedFiles = new TreeSet<String>();
		metrics           = new Metrics();
		
		/** Initialize the ZoomManager. */
		zoomManager = new ZoomManager();
		/** Initialize the Language Specifications hash-map. */
		setOfLangSpecs = new HashMap<String, LanguageSpecification>();
	}
	
	/**
	 * The Constructor needs a name, and a language for this
	 * Configuration.
	 * @param name the project name.
	 * @param language the language of the source files.
	 * @param projectDir the location of the project.
	 */
	public ProjectConfig(String name, String language, String projectDir) {
		// projectDir is reused as execDir and srcDir, so sources are collected from the whole
		// project directory.
		this(name, language, projectDir, projectDir, projectDir);
	}
	/**
	 * The Constructor needs a name, and a language for this
	 * Configuration.
	 * @param name the project name.
	 * @param language the language of the source files.
	 * @param projectDir the location of the project.
	 * @param execDir the location of the executable.
	 */
	public ProjectConfig(String name, String language, String projectDir, String execDir) {
		// srcDir defaults to projectDir.
		this(name, language, projectDir, execDir, projectDir);
	}
	/**
	 * The Constructor needs a name, and a language for this
	 * Configuration.
	 * @param name the project name.
	 * @param language the language of the source files.
	 * @param projectDir the location of the project.
	 * @param execDir the location of the executable.
	 * @param srcDir the location of sources.
	 */
	public ProjectConfig(String name, String language, String projectDir, String execDir, String srcDir) {
		/** Now record the current name and language. */
		this.name     = name;
		this.language = language;
		/** Record the project directory, exec directory and source directory. */
		this.projectDir = projectDir;
		this.execDir    = execDir;
		// srcDir is scanned on disk further down, so the file set reflects the tree at
		// construction time. This form ends with status CONFIGURED, while the no-argument form
		// stays EMPTY with no files.
		this.srcDir     = srcDir;
		
		/** Initialize the Status to EMPTY. */
		projectStatus = EMPTY;
		/** Initialize the List of Instrumentation Schemes. */
		setOfISchemes   = new TreeSet<IScheme>();
		/** Initialize the List of Test Logs (Results). */
		mapOfTestLogs   = new HashMap<String, TestLog>();
		/** Insets these Logs that the Log Reading System could not resolve. */
		mapOfBadTestFiles = new HashMap<String, File>();
		/** Insets these Log to Project mappings that the Log Reading System could not resolve. */
		mapOfBadTestFileProjects = new HashMap<String, String>();
		/** Initialize the List of Test Log Files. */
		setOfLogFiles   = new TreeSet<String>();
		/** Initialize the List of File Names. */
		setOfFileNames  = getSources(srcDir);
		
		/** Initialize the Statistics table to Empty. */
		setOfSkippedFiles = new TreeSet<String>();
		metrics           = new Metrics();
		
		/** Initialize the ZoomManager. */
		zoomManager = new ZoomManager();
		
		/** Initialize the Language Specifications hash-map. */
		setOfLangSpecs = new HashMap<String, LanguageSpecification>();
		
		/** Set the project status to configured. */
		this.projectStatus = ProjectConfig.CONFIGURED;
	}
	
	/**
	 * Checks if this configurations is completed.
	 * @return true iff the project contains all the information required.
	 */
	public boolean isComplete() {
		// execDir and projectDir must exist on disk when this is called. The result can therefore
		// change without any field of this object changing.
		if (!"".equals(this.name) && 
			!"".equals(this.language) && 
			!"".equals(this.backupExtension) && 
			!"".equals(this.prefix) &&
			new File(this.execDir).exists() &&
			new File(this.projectDir).exists()){ 
			return true;
		}
		return false;
	} 
	
	/**
	 * Checks if the configuration for the first configuration page 
	 * is filled out properly.
	 * 
	 * @return true iff the project for the first page is complete.
	 * @invariant this will return false if the <code>isComplete</code>
	 *            returns false.
	 */
	public boolean firstPageComplete() {
		// This checks the same six conditions as isComplete, in a different order. Keep the two
		// lists in step so the stated invariant keeps holding.
		if (!"".equals(this.name) && 
				!"".equals(this.language) && 
				!"".equals(this.backupExtension) && 
				!"".equals(this.prefix) &&
				new File(this.projectDir).exists() &&
				new File(this.execDir).exists()) {
				return true;
			} 
			return false;
	}
	
	/**
	 * Checks if the configuration for the second configuration page 
	 * is filled out properly.
	 * @return true iff the project for the second page is complete.
	 */
	public boolean secondPageComplete() {
		// Ensure that the selected project directory is valid.
		if (!"".equals(this.projectDir)) {
			// Only the project directory string is checked here. It does not have to exist on
			// disk, unlike in isComplete.
			return true;
		}
			return false;
	}
	
	/**  
	 * The setter method for the list of file names.
	 * @param setOfFileNames the set of all the file names to consider.
	 * @pre Must not be <CODE>null</CODE>     
	 * @post The field <CODE>setOfFileNames</CODE> will get updated.  
	 */
	public void setSetOfFileNames(TreeSet<String> setOfFileNames) {
		// The caller's set is kept by reference, so later changes to it show up here. The status
		// below is set to CONFIGURED even if the project had already reached PARSED or a later
		// stage.
		this.setOfFileNames = setOfFileNames;
		/** After an update to the list, we must state that the project is configured. */
		this.projectStatus = ProjectConfig.CONFIGURED;
	}
	
	/**
     * Gets the list(entire) of the possible instrumentation schemes available.
     * @return a Collection of all the possible instrumentation schemes.
     */
    public TreeSet<IScheme> getListOfISchemes() {
        return (setOfISchemes);
    }

    /**
     * Sets the list(entire) of the possible instrumentation schemes available.
     * @param listOfISchemes a Collection of all the possible instrumentation schemes.
     */
    public void setListOfISchemes(TreeSet<IScheme> listOfISchemes) {
        this.setOfISchemes = listOfISchemes;
    }
    
    /**
     * Adds an Instrumentation Scheme. 
     * @param scheme the instrumentation scheme to add.
     * 
     */
    public void addIScheme(IScheme scheme) {
    	setOfISchemes.add(scheme);
    }
	
	/**
	 * The setter method for the current instrumentation scheme.
	 * @param scheme the current instrumentation scheme.
	 * @post The field <CODE>currInstrumentationScheme</CODE> will get updated.  
	 */
	public void setCurrentInstrumentationScheme(IScheme scheme) {
		currInstrumentationScheme = scheme; 
	}
	/**
	 * Iterates through the listOfISchemes and sets the scheme whose name 
	 * matches the parameter <b>name</b>. A null or empty name clears the
	 * current scheme.
	 * @param name the name of the <code>IScheme</code> instance to use. 
	 * @return true if the <code>IScheme</code> was successfully set, else
	 *         returns false.
	 */
	public boolean setCurrentInstrumentationScheme(String name) {
		if (name == null || name.length() == 0) {
			currInstrumentationScheme = null;
			return true;
		}
		// The first match in the set's sort order wins if two schemes share a name. When nothing
		// matches, false is returned and the current scheme is left unchanged.
		for (IScheme s : setOfISchemes) {
			if (name.equals(s.getName())) {
				currInstrumentationScheme = s;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Iterates through the listOfISchemes and returns the scheme whose name 
	 * matches the parameter <b>name</b>.
	 * @param name the name of the <code>IScheme</code> instance to get  
	 * @return the IScheme instance if one was found, else
	 *         returns null.
	 */
	public IScheme getIScheme(String name) {
		// A null or empty name gives null here; it does not clear the current scheme.
		if (name == null || name.length() == 0) {
			return null;
		}
		for (IScheme s : setOfISchemes) {
			if (name.equals(s.getName())) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * The getter method for the current instrumentation scheme.
	 *  
	 * @return The field <CODE>currInstrumentationScheme</CODE>.  
	 */
	public IScheme getCurrentIScheme() {
		return this.currInstrumentationScheme;
	}

	/**
	 * The getter method for the name of the project configuration.
	 *  
	 * @return The name of this configuration.  
	 */ 
	public String getName() {
		return this.name;
	}

	
	/**
	 * Performs all the necessary assignments to allow the project to run in <ProjectRun>.
	 * @param testName the name of the test.
	 * @param testDesc the description of the test.
	 * @param scheme the name of the instrumentation scheme to use for the test.
	 * @param rerun   whether or not the project should be rerun.
	 * @param build   whether or not the project should be built.
	 * @param run     whether or not the project should be run (show coverage).
	 * @param runArgs the command line options for running the test.
	 */
	public void setNewTest(String testName, String testDesc, String scheme, boolean rerun, 
							boolean build, boolean run, String runArgs) {
		this.testName = testName;
		this.testDesc = testDesc;
		// Only the scheme name is stored. It is not resolved into currInstrumentationScheme here,
		// and newTest is always set to true.
		this.iSchemeName = scheme;
		this.newTest = true;
		this.rerunProject = rerun;
		this.buildProject = build;
		this.runProject   = run;
		this.runArgs      = runArgs;
	}
	
	/**
	 * Returns the aggregate list of TestLogs.
	 * @return the list of TestLogs.
	 */
	public TreeSet<TestLog> getListOfTestLogs() {
		// A fresh set is built on each call, so changes to it do not touch the stored logs. Logs
		// that compare equal collapse into one entry.
		return new TreeSet<TestLog>(mapOfTestLogs.values());
	}
	
	/**
	 * Returns the list of BadTestLogs.
	 * @return the list of BadTestLogs.
	 */
	public ArrayList<String> getListOfBadTestFiles() {
		// Only the names are returned, in hash order, as a new list.
		return new ArrayList<String>(mapOfBadTestFiles.keySet());
	}
	
	/**
	 * Returns the list of BadTestLog entries by project.
	 * @return the list of BadTestLog entries by project.
	 */
	public HashMap<String, String> getMapOfBadTestFileProjects() {
		// The live map is returned, so edits by the caller change this configuration.
		return mapOfBadTestFileProjects;
	}
	
	/**
	 * Adds a test file to the current list of test files.
	 * @param f the test file name.
	 */
	public void addTestFile(String f) {
		setOfLogFiles.add(f);
	}
	
	/**
	 * Returns the current list of test files.
	 * @return the current list of test files.
	 */
	public TreeSet<String> getListOfTestFiles() {
		// The live set is returned, so edits by the caller change this configuration.
		return setOfLogFiles;
	}
	
	/** Return whether to show the coverage or not! */
	public boolean showCoverage() {
		// Coverage is shown only when the flag is set and at least one test log is loaded. With no
		// logs this returns false even if showCoverage is true.
		if (showCoverage && mapOfTestLogs != null && mapOfTestLogs.size() > 0) {
			return true;
		}
		return false;
	}
	
	/** Sets showCoverage! */
	public void showCoverage(boolean flag) {
		showCoverage = flag;
	}
	
	/** Inverts showCoverage! */
	public void invertCoverage() {
		showCoverage = !showCoverage;
	}
	
	/** Adds a test file that the Log Reading System could not resolve. */
	public void addBadTestFile(String testname, File testlog) {
		// The project name is read from badTestProjectName at the moment of the call. When badTestProjectName is
		// empty, a project recorded for this name by an earlier call stays in place, while the
		// file entry is still replaced.
		mapOfBadTestFiles.put(testname, testlog);
		if (!"".equals(badTestProjectName)) {
			mapOfBadTestFileProjects.put(testname, badTestProjectName);
		}
	}
	
	/** Removes a test log from the list of test logs that could not be resolved. */
	public void removeBadTestFile(String testname) {
		// Removing a name that is not present does nothing.
		if (mapOfBadTestFiles.containsKey(testname)) {
			mapOfBadTestFiles.remove(testname);
		}
		if (mapOfBadTestFileProjects.containsKey(testname)) {
			mapOfBadTestFileProjects.remove(testname);
		}
	}
	
	/** Adds a test log to the current list of test logs. */
	public void addTestLog(TestLog t) {
		// A null log is ignored.
		if (t == null) {
			return;
		}
		// A log with the same name replaces the stored one, so names act as unique keys. The log
		// is stored before its invocation maps are computed, so a failure there leaves it
		// registered.
		if (mapOfTestLogs.containsKey(t.getName())) {
			mapOfTestLogs.remove(t.getName());
		}
		mapOfTestLogs.put(t.getName(), t);
		/** Compute the invokation map for the test log. */
		t.computeInvokationMap();
		// Invocation maps are recomputed on every add, for the log itself and for each of its test
		// cases.
		for (TestCase tc : t.getListOfTestCases()) {
			tc.computeInvokationMap();
		}
	}
	
	/** Removes a test log from the current list of test logs. */
	public void removeTestLog(TestLog t) {
		// Removal goes by name, so any stored log with the same name is dropped, not only this
		// instance. A null argument throws a NullPointerException here, unlike addTestLog, which
		// ignores null.
		if (mapOfTestLogs.containsKey(t.getName())) {
			mapOfTestLogs.remove(t.getName());
		}
	}
	
	public Metrics getMetrics() {
		return metrics;
	}
	
	public void setMetrics(Metrics m) {
		metrics = m;
	}
	
	public void invertPinSourceView() {
		pinSourceView = !pinSourceView;
	}
	
	/** Return whether the current file is pinned or not! */
	public boolean getPinSourceView() {
		return pinSourceView;
	}
	
	public void setPinSourceView(boolean pane) {
		pinSourceView = pane;
	}
	
	/** Sets the show path numbers flag. */
	public void showPathNumbers(boolean flag) {
		showPathNumbers = flag;
	}
	
	/** Gets the show path numbers flag. */
	public boolean showPathNumbers() {
		return showPathNumbers;
	}
	
	/** Returns the zoom manager for this project. */
	public ZoomManager getZoomManager() {
		return zoomManager;
	}
	
	/** Sets the scope node selection. */
	public void setScopeNodeSelection(Object selection) {
		scopeNodeSelection = selection;
	}
	
	/** Gets the scope node selection. */
	public Object getScopeNodeSelection() {
		return scopeNodeSelection;
	}
	
	public LanguageSpecification getLangSpecification(String name) {
		// Returns null when no specification is registered under this name.
		return setOfLangSpecs.get(name);
	}

	public Collection<LanguageSpecification> getLangSpecs() {
		// This is the map's live values view, not a copy.
		return setOfLangSpecs.values();
	}
	
	/**
	 * Gets only the java files associated in a given directory.
	 * @param srcDir the source directory.
	 * @return the list of files that are java files.
	 */
	public static TreeSet<String> getSources(String srcDir) {
		TreeSet<String> fSet = new TreeSet<String>();
		/** Get Source Files. */
		File topdir = new File(srcDir);
		// A path that names a single file is taken as is, even without a .java suffix. A path that
		// is neither a file nor a directory, such as a missing one, yields an empty set.
		if (topdir.isFile()) {
			fSet.add(topdir.getAbsolutePath());
			return fSet;
		}
		
		if (topdir.isDirectory()) {
			for (File f : topdir.listFiles()) {
				// Inside directories the suffix test is case sensitive, so a name ending in
				// ".JAVA" is skipped. Results are absolute paths, and the TreeSet keeps them
				// sorted and free of duplicates.
				if (f.isFile() && f.getName().endsWith(".java")) {
					fSet.add(f.getAbsolutePath());
				} else if (f.isDirectory()) {
					// Subdirectories are walked recursively to any depth.
					fSet.addAll(getSources(f.getAbsolutePath()));
				}
			}
			return fSet;
		}
	
		return fSet;
	}
	/**
	 * Prints this configuration.
	 */
	public void print() {
		Logger.logln("Name: " + this.name);
		Logger.logln("Language: " + this.language);
		Logger.logln("newTest: " + (this.newTest ? "X" : "-"));
		Logger.logln("buildProject: " + (this.buildProject ? "X" : "-"));
		Logger.logln("runProject: " + (this.runProject ? "X" : "-"));
		Logger.logln("rerunProject: " + (this.rerunProject ? "X" : "-"));
		Logger.logln("ProjectStatus: " + (this.projectStatus));
		Logger.logln("SourceStatus: " + (this.sourceStatus));
		Logger.logln("ProjectDir: " + this.projectDir);
		Logger.logln("ExecDir: " + this.execDir);
		Logger.logln("BackUpExtension: " + this.backupExtension);
		Logger.logln("ASCPrefix: " + this.prefix);
		Logger.logln("InstrumentationSchemes:");
		for (IScheme s : this.setOfISchemes) {
			Logger.logln("\t" + s.getName());
		}
		Logger.log("Files:");
		for (String s : this.setOfFileNames) {
			Logger.logln("\t" + s);
		}
		for (LanguageSpecification l : this.setOfLangSpecs.values()) {
			Logger.logln(l.name);
			Logger.logln(l.astBuilder);
		}
	}
}
