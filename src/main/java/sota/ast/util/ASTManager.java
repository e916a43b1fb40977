package sota.ast.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import sota.Logger;
import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.FileNode;
import sota.gui.GuiUpdateListener;
import sota.gui.ProjectChangeListener;
import sota.gui.graph.CFGBuilder;
import sota.gui.graph.GraphManager;
import sota.gui.provider.IProjectTreeView;
import sota.lang.IASTBuilder;
import sota.lang.LangClassProvider;
import sota.lang.LanguageSpecification;
import sota.lang.java.JavaLanguageSpecification;

/**
 * Holds the parsed AST of the current project together with its ProjectConfig. It drives loading,
 * parsing, instrumentation, backup and test-log reading, and tells listeners when the project or
 * the GUI state changes.
 */
public class ASTManager {

	/** Turn on/off verbose output */
	private boolean VERBOSE = false;
	private FileNode currFileNode;
	
	private List<ASTNode> listOfNodes;
	private TreeSet<FileNode> setOfFileNodes;
	private TreeSet<ASTClassNode> setOfClassNodes;
	private TreeSet<ASTClassNode> setOfTopLevelClassNodes;
	private TreeSet<ASTFunctionNode> setOfFunctionNodes;
	private TreeSet<ASTFunctionNode> setOfTopLevelFunctionNodes;

	private ProjectConfig config;
	
	private Vector<ProjectChangeListener> changeListeners;
	private Vector<GuiUpdateListener> guiUpdateListeners;
	private Vector<IProjectTreeView> projectTreeViews;

	
	/** stops monitor if cancelled button is pushed */
	private boolean[] canceled;
	
	
	public ASTManager(ProjectConfig c) {
		this.changeListeners = new Vector<ProjectChangeListener>();
		this.guiUpdateListeners = new Vector<GuiUpdateListener>();
		this.projectTreeViews = new Vector<IProjectTreeView>();
		// One slot shared by the dialog cancel handlers and the runnables. It is cleared before
		// each run, set on cancel, and checked before each file.
		this.canceled = new boolean[1];

		this.setOfFileNodes = new TreeSet<FileNode>();
		this.setOfClassNodes = new TreeSet<ASTClassNode>();
		this.setOfTopLevelClassNodes = new TreeSet<ASTClassNode>();
		this.setOfFunctionNodes = new TreeSet<ASTFunctionNode>();
		this.setOfTopLevelFunctionNodes = new TreeSet<ASTFunctionNode>();
		this.listOfNodes = new ArrayList<ASTNode>();

		this.config = c;

	}
	
	
	public ASTManager() {
		this(new ProjectConfig());
	}
	
	/**
	 * Reinitialize this ASTManager with new Project config
	 * @param c the new ProjectConfig
	 */
	public void reinit(ProjectConfig c) {
		// Captured before config is replaced, so the language specs survive when the new config
		// brings none.
		Map<String, LanguageSpecification> setOfLangSpec = config.setOfLangSpecs;

		this.setOfFileNodes = new TreeSet<FileNode>();
		this.setOfClassNodes = new TreeSet<ASTClassNode>();
		this.setOfTopLevelClassNodes = new TreeSet<ASTClassNode>();
		this.setOfTopLevelFunctionNodes = new TreeSet<ASTFunctionNode>();
		this.setOfFunctionNodes = new TreeSet<ASTFunctionNode>();
		this.listOfNodes = new ArrayList<ASTNode>();
		this.currFileNode = null;
		this.config = c;

		if (this.config.setOfLangSpecs == null
				|| this.config.setOfLangSpecs.isEmpty()) {
			this.config.setOfLangSpecs = setOfLangSpec;
		}
		this.fireToProjectChangeListeners();

	}

	/**
	 * reinits the ASTManager
	 */
	public void reinit() {
		// Keeps the language specs read at startup; everything else returns to ProjectConfig
		// defaults.
		Map<String, LanguageSpecification> setOfLangSpec = config.setOfLangSpecs;
		this.config = new ProjectConfig();
		config.setOfLangSpecs = setOfLangSpec;

		this.setOfFileNodes = new TreeSet<FileNode>();
		this.setOfClassNodes = new TreeSet<ASTClassNode>();
		this.setOfTopLevelClassNodes = new TreeSet<ASTClassNode>();
		this.setOfTopLevelFunctionNodes = new TreeSet<ASTFunctionNode>();
		this.setOfFunctionNodes = new TreeSet<ASTFunctionNode>();
		this.listOfNodes = new ArrayList<ASTNode>();
		this.config.currInstrumentationScheme = new IScheme("");
		this.currFileNode = null;

		this.fireToProjectChangeListeners();
	}

	/**
	 * Saves current project configuration
	 * 
	 * @return true iff the operation was successful
	 */
	public boolean saveProject() {
		Logger.logln("\t Saving project " + config.name);
		Element root = new Element("Project");
		Element name = new Element("Name");
		name.setText(config.getName());
		root.addContent(name);

		Element lang = new Element("Language");
		lang.setText(config.language);
		root.addContent(lang);

		Element prefix = new Element("Prefix");
		prefix.setText(config.prefix);
		root.addContent(prefix);

		Element backupExtension = new Element("BackupExtension");
		backupExtension.setText(config.backupExtension);
		root.addContent(backupExtension);

		Element projectDir = new Element("ProjectDir");
		projectDir.setText(config.projectDir);
		root.addContent(projectDir);

		Element execDir = new Element("ExecDir");
		execDir.setText(config.execDir);
		root.addContent(execDir);

		// Optional paths are written only if the file exists at save time, so a path that is
		// missing at that moment is dropped from the saved project.
		if (config.antLocation != null && new File(config.antLocation).exists()) {
			Element antLocation = new Element("AntLocation");
			antLocation.setText(config.antLocation);
			root.addContent(antLocation);
		}

		if (config.antBuildFile != null
				&& new File(config.antBuildFile).exists()) {
			Element antBuildFile = new Element("AntBuildFile");
			antBuildFile.setText(config.antBuildFile);
			root.addContent(antBuildFile);
		}

		if (config.runScript != null && new File(config.runScript).exists()) {
			Element runScript = new Element("RunScript");
			runScript.setText(config.runScript);
			root.addContent(runScript);
		}

		Element sources = new Element("SourceFiles");
		root.addContent(sources);

		for (String s : config.setOfFileNames) {
			Element file = new Element("File");
			file.setText(s);
			sources.addContent(file);
		}

		Element ischemes = new Element("ISchemes");
		root.addContent(ischemes);

		for (IScheme is : config.getListOfISchemes()) {

			// Global schemes are not saved because openProjectConfiguration always adds the three
			// standard ones after loading. Saving them would load them back as plain ISchemes.
			if (is instanceof GlobalInstrumentationScheme)
				continue;

			Element ischeme = new Element("IScheme");
			ischemes.addContent(ischeme);
			Element isName = new Element("Name");
			isName.setText(is.getName());
			ischeme.addContent(isName);

			Element isDesc = new Element("Description");
			isDesc.setText(is.getDescription());
			ischeme.addContent(isDesc);

			// Values from the level map index this array, so they must be 0 to 3; any other value
			// throws ArrayIndexOutOfBoundsException.
			Element lvl[] = new Element[4];
			lvl[0] = new Element("Level0");
			lvl[1] = new Element("Level1");
			lvl[2] = new Element("Level2");
			lvl[3] = new Element("Level3");

			for (String s : is.getLevelMap().keySet()) {
				Element structur = new Element("Structure");
				structur.setText(s);
				lvl[is.getLevelMap().get(s)].addContent(structur);
			}

			// Empty levels are left out, and the loader treats a missing LevelN element as no
			// structures at that level.
			if (lvl[0].getContentSize() > 0)
				ischeme.addContent(lvl[0]);
			if (lvl[1].getContentSize() > 0)
				ischeme.addContent(lvl[1]);
			if (lvl[2].getContentSize() > 0)
				ischeme.addContent(lvl[2]);
			if (lvl[3].getContentSize() > 0)
				ischeme.addContent(lvl[3]);
		}
		XMLOutputter outp = new XMLOutputter();
		outp.setFormat(Format.getPrettyFormat());
		// The file is named after the project and resolved against the working directory; for
		// example, name "demo" gives demo.project.
		try (FileOutputStream out = new FileOutputStream(new File(config.name + ".project"))) {
			outp.output(root, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Opens a project
	 * 
	 * @param file
	 *            - the file containing the project description
	 * @param recover
	 *            - if true than backed-up files are restored
	 * @return true iff successfull
	 */
	public boolean openProject(String file, boolean recover) {

		if (file == null || !(new File(file).exists())) {
			Logger.logln("No such file");
			return false;
		} else {
			Logger.log("\t Opening Project " + file + " ... ");
		}

		// Clears nodes and config from any earlier project before the new description is read, so
		// values absent from the file keep their defaults rather than old ones.
		reinit();

		if (openProjectConfiguration(file)) {
			Logger.logln("OK.");
		} else {
			Logger.logln("Failed.");
			return false;
		}

		if (recover) {
			// Restoring happens before parsing so the AST is built from the backed-up sources.
			restoreProject();
		}

		// Its result is not checked; this method returns true once the description has loaded.
		parseProject();
		fireToGuiUpdateListeners();
		return true;
	}

	/**
	 * Reads the project description and saves its values to the project
	 * configuration
	 * 
	 * @param file
	 *            - the project description file
	 * @return true iff successfull
	 */
	public boolean openProjectConfiguration(String file) {
		SAXBuilder builder = new SAXBuilder();
		Document doc = null;
		try {
			doc = builder.build(new File(file));
		} catch (JDOMException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		Element root = doc.getRootElement();
		config.name = root.getChildText("Name");
		config.language = root.getChildText("Language");
		config.prefix = root.getChildText("Prefix");
		config.backupExtension = root.getChildText("BackupExtension");
		config.projectDir = root.getChildText("ProjectDir");
		config.execDir = root.getChildText("ExecDir");

		// Optional elements overwrite the config only when present.
		if (root.getChild("AntLocation") != null) {
			config.antLocation = root.getChildText("AntLocation");
		}

		if (root.getChild("AntBuildFile") != null) {
			config.antBuildFile = root.getChildText("AntBuildFile");
		}

		if (root.getChild("RunScript") != null) {
			config.runScript = root.getChildText("RunScript");
		}

		// SourceFiles and ISchemes are required; without them getChild returns null and the loop
		// throws NullPointerException.
		Element sourceFiles = root.getChild("SourceFiles");
		for (Object o : sourceFiles.getChildren()) {
			if (!(o instanceof Element))
				continue;
			Element e = (Element) o;
			config.setOfFileNames.add(e.getText());
		}

		TreeSet<IScheme> setOfISchemes = config.getListOfISchemes();
		for (Object o : root.getChild("ISchemes").getChildren()) {
			if (!(o instanceof Element))
				continue;
			Element e = (Element) o;
			IScheme is = new IScheme(e.getChildText("Name"));
			if (e.getChild("Description") != null) {
				is.setDescription(e.getChildText("Description"));
			}
			if (e.getChild("Level0") != null) {
				for (Object o2 : e.getChild("Level0").getChildren()) {
					if (!(o2 instanceof Element))
						continue;
					is.addInstrumentationLevel(((Element) o2).getText(), 0);
				}
			}
			if (e.getChild("Level1") != null) {
				for (Object o2 : e.getChild("Level1").getChildren()) {
					if (!(o2 instanceof Element))
						continue;
					is.addInstrumentationLevel(((Element) o2).getText(), 1);
				}
			}
			if (e.getChild("Level2") != null) {
				for (Object o2 : e.getChild("Level2").getChildren()) {
					if (!(o2 instanceof Element))
						continue;
					is.addInstrumentationLevel(((Element) o2).getText(), 2);
				}
			}
			if (e.getChild("Level3") != null) {
				for (Object o2 : e.getChild("Level3").getChildren()) {
					if (!(o2 instanceof Element))
						continue;
					is.addInstrumentationLevel(((Element) o2).getText(), 3);
				}
			}
			setOfISchemes.add(is);
		}

		// CONFIGURED is the same status addFile sets; parseProject does nothing only at EMPTY.
		config.projectStatus = ProjectConfig.CONFIGURED;

		/** add standard-GlobalInstrumentationSchemes */
		setOfISchemes.add(new GlobalInstrumentationScheme(
				"Level 1 instrumentation", 1));
		setOfISchemes.add(new GlobalInstrumentationScheme(
				"Level 2 instrumentation", 2));
		setOfISchemes.add(new GlobalInstrumentationScheme(
				"Level 3 instrumentation", 3));

		return true;
	}

	/**
	 * Opens a project and parses it with a progress dialog in the given window
	 * 
	 * @param file
	 *            - the file containing the project description
	 * @param workbenchWindow
	 *            - the window used for the progress dialog
	 * @param recover
	 *            - if true than backed-up files are restored
	 * @return true iff successfull
	 */
	public boolean openProject(String file, IWorkbenchWindow workbenchWindow,
			boolean recover) {

		if (file == null || !(new File(file).exists())) {
			Logger.logln("No such file");
			return false;
		} else {
			Logger.log("\t Opening Project " + file + " ... ");
		}

		reinit();

		if (openProjectConfiguration(file)) {
			Logger.logln("OK.");
		} else {
			Logger.logln("Failed.");
			return false;
		}

		if (recover) {
			restoreProject();
		}

		parseProject(workbenchWindow);
		fireToGuiUpdateListeners();
		return true;
	}

	/**
	 * Reads language description files, parses them and saves it to the project
	 * configuration
	 * 
	 * @return true iff successfull
	 */
	public boolean readLanguageSpecs() {

		// Resolved against the working directory.
		File file = new File("language.spec");
		boolean specFound = false;

		Logger.logln("\t Checking LanguageSpecifiations:");

		SAXBuilder builder = new SAXBuilder();
		Document doc = null;
		try {
			// On a read or parse failure the builtin Java specification is used instead. On
			// success it is not added.
			doc = builder.build(file);
		} catch (JDOMException e) {
			Logger.logln("\t Failed to parse " + file.getName() + "!");
			Logger.logln(e.getMessage());
			/** fall back to the builtin Java specification */
			LanguageSpecification spec = new JavaLanguageSpecification();
			Logger.log("\t Using Builtin-Specification for Java ... ");
			if (spec.checkSpecification()) {
				Logger.logln("OK.");
				config.setOfLangSpecs.put(spec.name, spec);
				return true;
			} else
				Logger.logln("Failed.");
			return false;
		} catch (IOException e) {
			Logger.logln("\t Failed to read " + file.getName() + "!");
			Logger.logln(e.getMessage());
			/** fall back to the builtin Java specification */
			LanguageSpecification spec = new JavaLanguageSpecification();
			Logger.log("\t Using Builtin-Specification for Java ... ");
			if (spec.checkSpecification()) {
				Logger.logln("OK.");
				config.setOfLangSpecs.put(spec.name, spec);
				return true;
			} else
				Logger.logln("Failed.");
			return false;
		}
		Element root = doc.getRootElement();

		for (Element ls : (List<Element>) root.getChildren("LanguageSpecification")) {
			LanguageSpecification spec = new LanguageSpecification();
			spec.name = ls.getChildText("Name");
			Logger.log("\t\t " + spec.name + " ... ");
			// Extensions is required; a missing element throws NullPointerException.
			for (Element e : (List<Element>) ls.getChild("Extensions").getChildren()) {
				spec.extensions.add(e.getText());
			}
			spec.astBuilder = ls.getChildText("ASTBuilder");
			if (ls.getChild("LogReader") != null) {
				spec.logReader = ls.getChildText("LogReader");
			}
			if (ls.getChild("CFGBuilder") != null) {
				spec.cfgBuilder = ls.getChildText("CFGBuilder");
			}
			if (ls.getChild("PartitionScanner") != null) {
				spec.partitionScanner = ls.getChildText("PartitionScanner");
			}
			if (ls.getChild("SourceViewerConfiguration") != null) {
				spec.sourceViewerConfiguration = ls.getChildText("SourceViewerConfiguration");
			}
			if (ls.getChild("MetricsManager") != null) {
				spec.metricManager = ls.getChildText("MetricsManager");
			}
			if (ls.getChild("LogReader") != null) {
				spec.logReader = ls.getChildText("LogReader");
			}
			if (ls.getChild("TestLogManager") != null) {
				spec.testLogManager = ls.getChildText("TestLogManager");
			}

			if (spec.checkSpecification()) {
				Logger.logln("OK.");
				// A later specification with the same name replaces an earlier one.
				config.setOfLangSpecs.put(spec.name, spec);
				specFound = true;
			} else
				Logger.logln("Failed.");
		}

		// True if at least one specification passed its check; failing ones are logged and left
		// out.
		return specFound;
	}

	/**
	 * Compiles the project with ant
	 * 
	 * @param antBuildFile
	 *            - the ant build file used to compile the project
	 * @return true iff successfull
	 */
	public boolean compileProject(String antBuildFile) {
		// A null argument falls back to the configured build file.
		if (antBuildFile == null) {
			antBuildFile = config.antBuildFile;
		}
		Logger.logln("\t Building project ...");

		String antLocation = config.antLocation;

		if (antLocation != null && new File(antLocation).isFile()) {
			File scriptFile = null;
			try {

				scriptFile = new File(antLocation);
				if (!scriptFile.exists()) {
					Logger.logln("\t Ant not found at: " + antLocation);
					config.exceptionMessage = "Failed to build project.\n\n\t Ant not found at: "
							+ antLocation;
					return false;
				}

				ProcessBuilder processBuilder = new ProcessBuilder(scriptFile
						.getAbsolutePath(), "clean", "build", "-f", antBuildFile);

				// Ant runs in its own directory, so a relative build file path is resolved from
				// there, not from the project.
				processBuilder.directory(scriptFile.getParentFile());
				// Merging stderr into stdout lets the single read loop drain all output, so the
				// child cannot stall on a full error pipe.
				processBuilder.redirectErrorStream(true);

				Process process = processBuilder.start();

				Scanner scanner = new Scanner(process.getInputStream());
				while (scanner.hasNextLine()) {
					Logger.logln(scanner.nextLine());
				}
				scanner.close();
				// The exit code is logged; a failed build leaves an error message.
				int exitCode = process.waitFor();
				Logger.logln(exitCode);
				if (exitCode != 0) {
					config.exceptionMessage = "Failed to build project with:\n\n" + scriptFile.getAbsolutePath()
							+ " clean build -f " + antBuildFile + ".\n\nAnt exited with code " + exitCode + ".";
					return false;
				}

				return true;
			} catch (IOException e) {
				Logger.logln("ioexception: " + e.toString());
				if (Application.hasInstance()) {
					Application.getInstance().getConfiguration().exceptionMessage = "Failed to build project with:"
							+ "\n" + "\n" + scriptFile.getAbsolutePath()
							+ " clean build" + " -f " + antBuildFile + "."
							+ "\n" + "\n" + e.getMessage();
				}
				return false;
			} catch (InterruptedException e) {
				Logger.logln("interrupted exception: " + e.toString());
				return false;
			}
		} else {
			Logger.logln("Error: location of ant needed to compile!");
			return false;
		}
	}

	/**
	 * Runs project with the specified run script
	 * 
	 * @param runScript
	 *            - the runscript to execute the project
	 * @return ture iff successfull
	 */
	public boolean runProject(String runScript) {
		try {
			if (runScript == null || !(new File(runScript).isFile())) {
				Logger.logln("Error: runscript " + runScript
						+ " can't be found!");
				return false;
			}
			String[] arguments = { runScript, "1" };

			Logger.logln("\t Running project ...");

			ProcessBuilder processBuilder = new ProcessBuilder(arguments);

			// Runs in the script's directory; the result is true whatever exit code the script
			// returns.
			processBuilder.directory(new File(runScript).getParentFile());
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			Scanner scanner = new Scanner(process.getInputStream());
			while (scanner.hasNextLine())
				Logger.logln(scanner.nextLine());
			scanner.close();
			Logger.logln(process.waitFor());

			return true;

		} catch (IOException e) {
			Logger.logln("ioexception: " + e.toString());

			if (Application.hasInstance()) {
				Application.getInstance().getConfiguration().exceptionMessage = "Failed to run project with:"
						+ "\n"
						+ "\n"
						+ runScript
						+ "\n" + "\n" + e.getMessage();
			}

			return false;
		} catch (InterruptedException e) {
			Logger.logln("interrupted exception: " + e.toString());
			return false;
		}
	}

	/**
	 * Adds a file to the projectconfiguration
	 * 
	 * @param s
	 *            - the file to add
	 * @return the projectconfiguration
	 */
	public ProjectConfig addFile(String s) {
		// Once status reaches INSTRUMENTED or more, no file can be added and null is returned.
		if (config.projectStatus >= ProjectConfig.INSTRUMENTED)
			return null;
		// Adding to a parsed project drops its AST but keeps the same config, and CONFIGURED then
		// requires a new parse.
		if (config.projectStatus == ProjectConfig.PARSED) {
			this.reinit(config);
		}
		config.projectStatus = ProjectConfig.CONFIGURED;
		config.setOfFileNames.add(s);
		Logger.logln("\t Adding file " + s + ".");
		return config;
	}

	/**
	 * Returns the project configuration
	 */
	public ProjectConfig getConfiguration() {
		return config;
	}

	public boolean parseProject(IWorkbenchWindow window) {

		// Nothing is parsed at EMPTY.
		if (config.projectStatus == ProjectConfig.EMPTY)
			return false;

		try {

			canceled[0] = false;
			if (window == null) {
				int nrFilesParsed = 0;

				for (String s : config.setOfFileNames) {

					boolean success = false;
					Logger.logln("\t Parsing " + config.setOfFileNames.size()
							+ " files:");
					Logger.log("\t\t " + s + " ... ");
					try {
						Class<IASTBuilder> astBuilder = LangClassProvider
								.getASTBuilder(config);
						success = astBuilder.newInstance().buildAST(this, s);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (success) {
						Logger.logln("OK.");
					} else {
						Logger.logln("Failed.");
						config.setOfSkippedFiles.add(s);
					}
				}
				Logger.logln("\t " + nrFilesParsed + " TestLog"
						+ (nrFilesParsed != 1 ? "s" : "") + " read.");
			} else {
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(window
						.getShell()) {
					@Override
					protected void cancelPressed() {
						canceled[0] = true;
						super.cancelPressed();
					}
				};
				// Fork and cancelable are both true, so FileParser runs outside the UI thread.
				// Exceptions it throws arrive wrapped in InvocationTargetException.
				pmd.run(true, true, new FileParser(config.setOfFileNames, this));
				// A cancelled parse discards everything parsed so far and keeps the configuration.
				if (canceled[0]) {
					config.message = "Parsing canceled.";
					reinit(config);
					Logger.logln("\n\t Parsing canceled.");
					return false;
				} else {
					config.errorMessage = "Parsing successful."
							+ this.getFileNodes().size() + " Files parsed.";
				}
			}
		} catch (Exception e) {
			if (window == null) {
				Logger.logln(e.getMessage() + "\n" + e.toString());
			} else if (e instanceof InvocationTargetException) {
				MessageDialog.openError(window.getShell(), "Parseerror", e
						.getCause().getMessage());
				Logger.logln(e.getCause().toString());
				config.errorMessage = this.getFileNodes().size()
						+ "Error while parsing project.";
			} else {
				MessageDialog.openError(window.getShell(), "Parseerror", e
						.getMessage());
				Logger.logln(e.toString());
				Logger.logln(e.getStackTrace().toString());
				config.errorMessage = this.getFileNodes().size()
						+ "Error while parsing project.";
			}
			return false;
		}
		// remove files not correctly parsed from parser list
		for (String s : config.setOfSkippedFiles) {
			if (config.setOfFileNames.contains(s)) {
				config.setOfFileNames.remove(s);
			}
		}

		// PARSED after a successful parse, or LOGREAD when test logs were already loaded before this
		// parse.
		config.projectStatus = ProjectConfig.PARSED;

		// test logs are already loaded
		if (!config.getListOfTestLogs().isEmpty()) {
			config.projectStatus = ProjectConfig.LOGREAD;
		}

		if (!(config.setOfSkippedFiles.isEmpty()))
			System.out
					.println("\t Project parsed."
							+ (config.setOfSkippedFiles.isEmpty() ? ""
									: " Skipped "
											+ config.setOfSkippedFiles.size()
											+ " files."));
		else
			Logger.logln("\t Project parsed.");

		if (config.setOfSkippedFiles.size() > 0) {
			String fileList = "";
			for (String s : config.setOfSkippedFiles) {
				fileList += "\n " + s;
			}

			if (window != null) {
				MessageDialog.openInformation(window.getShell(), "ParseExceptions",
						"Skipped " + config.setOfSkippedFiles.size()
								+ " Files because of ParseExceptions." + fileList);
			}

			// Cleared so the next parse starts with no skipped files. Their names were already
			// dropped from setOfFileNames above, so they are not parsed again.
			config.setOfSkippedFiles.clear();
		}

		try {
			// The created instance is discarded; computeMetrics is called statically afterwards.
			LangClassProvider.getMetricManager(config).newInstance();
			MetricManager.computeMetrics(this);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		this.checkSourceStatus();
		// fireToProjectChangeListeners also notifies the GUI listeners, so they are notified twice
		// here.
		this.fireToProjectChangeListeners();
		this.fireToGuiUpdateListeners();
		return true;
	}

	/**
	 * Runs on the progress dialog's worker thread and shares the canceled array and config of the
	 * enclosing manager.
	 */
	public class FileParser implements IRunnableWithProgress {
		TreeSet<String> set;
		ASTManager ast;

		private FileParser(TreeSet<String> set, ASTManager ast) {
			this.set = set;
			this.ast = ast;
		}

		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			int nrFilesParsed = 0;
			int i = 0;
			int m = set.size();
			Logger.logln("\t Parsing " + set.size() + " files:");
			monitor.beginTask("Reading Files", set.size());
			for (String s : set) {
				boolean success = false;
				// Checked before each file, so a cancel takes effect between files, not within
				// one.
				if (canceled[0]) {
					return;
				}
				try {

					Logger.log("\t\t " + s + " ... ");
					Class<IASTBuilder> astBuilder = LangClassProvider
							.getASTBuilder(config);
					success = astBuilder.newInstance().buildAST(ast, s);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				if (success) {
					nrFilesParsed++;
					Logger.logln("OK.");
				} else {
					Logger.logln("Failed.");
					// Failed files are collected here and removed from the project by parseProject
					// after the dialog closes.
					config.setOfSkippedFiles.add(s);
				}
				monitor.worked(1);
				// The counter includes failed files; for example, the third of five files shows
				// "(3/5)".
				monitor.subTask(s + " (" + (++i) + "/" + m + ")");
			}
			monitor.done();
		}

	}

	/**
	 * Parses the project without a progress dialog
	 * 
	 * @return true iff successfull
	 */
	public boolean parseProject() {
		return parseProject(null);
	}

	/**
	 * Removes a FileNode from the Project (ASTRoot)
	 * 
	 * @param fn
	 *            - the FileNode to remove
	 */
	public void removeFileNode(FileNode fn) {
		Logger.logln("\t Removing " + fn.getFullName() + " from Project.");

		// Only the node sets are updated; listOfNodes keeps the removed nodes, so their IDs still
		// resolve.
		for (ASTClassNode cn : fn.getClassNodes()) {
			if (setOfTopLevelClassNodes.contains(cn))
				setOfTopLevelClassNodes.remove(cn);
			if (setOfClassNodes.contains(cn))
				setOfClassNodes.remove(cn);
		}
		for (ASTFunctionNode fcn : fn.getFunctionNodes()) {
			if (setOfTopLevelFunctionNodes.contains(fcn))
				setOfTopLevelFunctionNodes.remove(fcn);
			if (setOfFunctionNodes.contains(fcn))
				setOfFunctionNodes.remove(fcn);
		}

		if (setOfFileNodes.contains(fn))
			setOfFileNodes.remove(fn);

	}

	/**
	 * Instruments the files by creating the ASC-content and saving the
	 * instrumented files.
	 * 
	 * @return true iff successfull
	 */
	public boolean instrumentProject() {

		// backupProject is false when any file already carries the instrumentation marker, and
		// then nothing is instrumented. Files earlier in its loop may already have fresh backups
		// by then.
		if (!backupProject()) {
			Logger.logln("\t Instrumentation failed! Project is already instrumented!");
			return false;
		}

		Logger.logln("\t Instrumenting "+setOfFileNodes.size()+" Files ...");
		for (FileNode fn : setOfFileNodes) {
			Logger.log("\t\t "+fn.getFullName() + " ... ");
			if (!fn.isInstrumented() && !fn.isDirty()) {
				fn.createASCContentForScope(fn, config.getCurrentIScheme());
				try {
					// Overwrites the source file in place; the original survives only in the
					// backup written above.
					BufferedWriter out = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(fn
									.getFullName())));

					// Writes nodes from the start node up to but not including the end node, so
					// the end node's ASC content is never written.
					for (ASTNode n = fn.getStartNode(); n != fn.getEndNode(); n = n
							.getNextNode()) {
						String s = n.getASCContent();
						out.write(s, 0, s.length());
					}
					out.close();
				} catch (IOException e) {
					Logger.logln("IOException.");
					continue;
				}
				// Marking the node dirty makes a second call in the same session skip this file,
				// even before checkSourceStatus rereads the disk.
				fn.setDirty(true);
				fn.clearASCContent();
				Logger.logln("OK.");
			} else {
				Logger.logln("is already instrumented. Skipping file.");
			}
		}

		this.fireToProjectChangeListeners();

		return true;
	}

	/**
	 * Reads all log file of a set an builds the corresponding TestLogs
	 * 
	 * @param set
	 *            - a set of log file names
	 * @return true iff successfull
	 */
	public boolean readLog(TreeSet<String> set, IWorkbenchWindow window) {
		// Test logs need a parsed project, at PARSED or above.
		if (config.projectStatus < ProjectConfig.PARSED)
			return false;
		canceled[0] = false;
		try {
			// window must not be null; its shell parents both the progress and the error dialog.
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(window
					.getShell()) {
				@Override
				protected void cancelPressed() {
					canceled[0] = true;
					super.cancelPressed();
				}
			};
			pmd.run(true, true, new ASTLogReader(set, this));
		} catch (Exception e) {
			MessageDialog.openError(window.getShell(), "Error", e.getMessage());
			return false;
		}
		try {
			LangClassProvider.getTestLogManager(config).newInstance();
			TestLogManager.completeTestLogs(this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Application.getInstance().updateStatusLine(null, true);
		this.fireToGuiUpdateListeners();
		return true;
	}

	/**
	 * Reads all files of a set and builds the corresponding TestLogs. Nested
	 * class extending IRunnableWithProgress
	 */
	public class ASTLogReader implements IRunnableWithProgress {
		TreeSet<String> set;
		ASTManager ast;

		private ASTLogReader(TreeSet<String> set, ASTManager ast) {
			this.set = set;
			this.ast = ast;
		}

		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			int nrTestsRead = 0;
			int i = 0;
			int m = set.size();
			monitor.beginTask("Reading Logfiles", set.size());
			for (String s : set) {
				if (canceled[0]) {
					return;
				}
				TestLog testLog = null;
				try {
					Class<LogReader> logReader = (Class<LogReader>) Class
							.forName(LangClassProvider.getLogReader(config));
					// Reset before each log so state from the previous file does not carry over.
					ast.getConfiguration().badTestProjectName = "";
					testLog = logReader.newInstance().readTestLogs(s, ast);
					// A null result records the file as bad and is not counted.
					if (testLog != null) {
						config.addTestLog(testLog);
						nrTestsRead++;
					} else
						config.addBadTestFile(s, new File(s));

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				monitor.worked(1);
				monitor.subTask(s + " (" + (++i) + "/" + m + ")");
			}
			monitor.done();
			Logger.logln("\t " + nrTestsRead + " TestLog"
					+ (nrTestsRead != 1 ? "s" : "") + " read.");

		}

	}

	/**
	 * Reads all log file of a set an builds the corresponding TestLogs
	 * 
	 * @param set
	 *            - a set of log file names
	 * @return true iff successfull
	 */
	public boolean readLog(TreeSet<String> set) {
		// Same as the dialog variant but runs on the calling thread with no cancel.
		if (config.projectStatus < ProjectConfig.PARSED)
			return false;

		int nrTestsRead = 0;

		for (String s : set) {
			TestLog testLog = null;
			try {
				@SuppressWarnings("unchecked")
				Class<LogReader> logReader = (Class<LogReader>) Class
						.forName(LangClassProvider.getLogReader(config));
				testLog = logReader.newInstance().readTestLogs(s, this);
				if (testLog != null) {
					config.addTestLog(testLog);
					nrTestsRead++;
				} else
					config.addBadTestFile(s, new File(s));

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		Logger.logln("\t " + nrTestsRead + " TestLog"
				+ (nrTestsRead != 1 ? "s" : "") + " read.");

		try {
			LangClassProvider.getTestLogManager(config).newInstance();
			TestLogManager.completeTestLogs(this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		this.fireToGuiUpdateListeners();
		return true;
	}

	/**
	 * Applies the execution information and covering of a TestLog to the
	 * ASTRoot
	 * 
	 * @param t
	 *            - the TestLog used to cover the ASTRoot
	 */
	public void applyTestCase(TestCase t) {
		TestLogManager.applyTestCase(this, t);
	}

	public void computeCoverage() {
		try {
			LangClassProvider.getMetricManager(config).newInstance();
			config.setMetrics(MetricManager.computeCoverage(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets hits and covered flags for all ASTNodes
	 */
	public void resetHits() {
		TestLogManager.resetHits(this);
	}

	/**
	 * Adds a new IScheme to the Project
	 * 
	 * @param scheme
	 *            - the new IScheme
	 */
	public void addInstrumentationScheme(IScheme scheme) {
		config.addIScheme(scheme);
		// Every added scheme is written straight to the project file.
		this.saveProject();
		this.fireToGuiUpdateListeners();
	}

	/**
	 * Builds the CFG of the given function
	 */
	public DirectedGraph buildCFG(ASTFunctionNode fn, GraphManager gcm) {
		try {

			LangClassProvider.getCFGBuilder(config).newInstance();
			return CFGBuilder.buildCFG(fn, gcm);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty graph on failure, so callers never receive null.
			return new DirectedGraph();
		}
	}

	public void showCoverage(boolean b) {
		config.showCoverage(b);
		fireToGuiUpdateListeners();
	}

	public boolean showCoverage() {
		return config.showCoverage();
	}

	/**
	 * @return Returns the setOfFileNodes.
	 */
	public TreeSet<FileNode> getFileNodes() {
		return setOfFileNodes;
	}

	/**
	 * @return Returns the setOfClassNodes.
	 */
	public TreeSet<ASTClassNode> getClassNodes() {
		return setOfClassNodes;
	}

	/**
	 * @return Returns the setOfTopLevelClassNodes.
	 */
	public TreeSet<ASTClassNode> getTopLevelClassNodes() {
		return setOfTopLevelClassNodes;
	}

	/**
	 * @return Returns the setOfFunctionNodes.
	 */
	public TreeSet<ASTFunctionNode> getFunctionNodes() {
		return setOfFunctionNodes;
	}

	/**
	 * @return Returns the setOfTopLevelFunctionNodes.
	 */
	public TreeSet<ASTFunctionNode> getTopLevelFunctionNodes() {
		return setOfTopLevelFunctionNodes;
	}

	/**
	 * @return Returns the metrics.
	 */
	public Metrics getProjectMetrics() {
		return config.getMetrics();
	}

	public ASTNode getNodeByID(int id) {
		// IDs match list indices. A negative ID is not caught here and throws
		// IndexOutOfBoundsException from the list.
		if (id >= listOfNodes.size()) {
			Logger.logln("Error@ASTManager.getNodeByID() - " + id
					+ " not in List");
			return null;
		}
		return listOfNodes.get(id);

	}

	public List<ASTNode> getAllNodes() {
		return listOfNodes;
	}
	
	

	/**
	 * Returns the last node of the current scope
	 * @return the last node of the current scope
	 */
	public ASTNode getLastNode() {
		// Valid only while a file node is current, that is after addFileNode and until reinit.
		return currFileNode.getLastNode();
	}

	/**
	 * @return Returns the projectStatus.
	 */
	public int getProjectStatus() {
		return config.projectStatus;
	}

	/**
	 * @return the status of the files of the project
	 */
	public int getSourceStatus() {
		return config.sourceStatus;
	}

	/**
	 * @return the status of the parsed files of the project
	 */
	public int getParsedSourceStatus() {
		return config.parsedSourceStatus;
	}

	/**
	 * Parser use this function to accumulate code
	 * 
	 * @param n
	 *            - the ASTNode to add
	 */
	public void append(ASTNode n) {
		// addFileNode must have been called first; with no current file node this throws
		// NullPointerException.
		currFileNode.append(n);
		// Inserts at index n.getID(), so node IDs must run 0, 1, 2, ... in append order. An ID
		// above the current size throws IndexOutOfBoundsException, and getNodeByID relies on the
		// index equalling the ID. Since reinit empties this list, IDs must restart at 0 for every
		// new parse.
		listOfNodes.add(n.getID(), n);
		if (n instanceof ASTClassNode) {
			if (VERBOSE) {
				Logger.logln("ASTManager.addClassNode: "
						+ ((ASTClassNode) n).getName());
			}
			setOfClassNodes.add((ASTClassNode) n);
			if (((ASTClassNode) n).isTopLevel()) {
				setOfTopLevelClassNodes.add((ASTClassNode) n);
			}
			currFileNode.addClassNode((ASTClassNode) n);
		} else if (n instanceof ASTFunctionNode) {
			if (VERBOSE) {
				Logger.logln("ASTManager.addFunctionNode: "
						+ ((ASTFunctionNode) n).getName());
			}
			setOfFunctionNodes.add((ASTFunctionNode) n);
			// First-level functions are counted as top-level as well.
			if (((ASTFunctionNode) n).isTopLevel()
					|| ((ASTFunctionNode) n).isFirstLevelFunction()) {
				setOfTopLevelFunctionNodes.add((ASTFunctionNode) n);
			}
			currFileNode.addFunctionNode((ASTFunctionNode) n);
		}
	}

	/**
	 * Adds a FileNode to the project and makes it the current one
	 * 
	 * @param fn
	 *            - the FileNode to add
	 */
	public void addFileNode(FileNode fn) {
		if (VERBOSE) {
			Logger.logln("ASTManager.addFileNode: " + fn.getName());
		}
		// The set is ordered by compareTo, so a file node equal to one already present is not
		// added but still becomes the current one.
		setOfFileNodes.add(fn);
		currFileNode = fn;
	}

	/**
	 * Backups all files of the project and saves them with a specified backup
	 * extension
	 * 
	 * @return true iff successfull
	 */
	public boolean backupProject() {
		boolean success = true;
		Logger.logln("\t Backing up " + config.setOfFileNames.size()
				+ " Files:");
		for (String file : config.setOfFileNames) {
			// The non-short-circuit & means every file is still attempted after one fails, and the
			// result is false if any single backup failed.
			success = success & backupFile(file);
		}
		if (!success)
			Logger
					.logln("\t No full backup! Some files were instrumented!");
		return success;
	}

	/**
	 * Restores the content of all files of the project from a backup
	 * 
	 * @return true iff successfull
	 */
	public boolean restoreProject() {
		boolean b = true;

		Logger.logln("\t Restoring " + setOfFileNodes.size() + " Files:");
		for (String file : config.setOfFileNames) {
			// restoreFile is evaluated before b and joined with &, so every file is restored even
			// after an earlier failure.
			b = restoreFile(file) & b;
		}

		this.checkSourceStatus();
		return b;
	}

	/**
	 * Backups a specified file
	 * 
	 * @param fileName
	 *            - the file that should be backed up
	 * @return true iff successfull
	 */
	public boolean backupFile(String fileName) {

		Logger.log("\t\t " + fileName + " ... ");

		// Refusing instrumented files keeps an existing backup from being replaced by instrumented
		// content.
		if (isInstrumented(fileName)) {
			Logger.logln("is instrumented! No backup.");
			return false;
		}
		// The backup is the file name plus "." and the extension; for example, Foo.java with
		// extension bak becomes Foo.java.bak.
		try (FileInputStream in = new FileInputStream(fileName);
				FileOutputStream out = new FileOutputStream(fileName + "." + config.backupExtension)) {

			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of file, which ends the copy; a 10000-byte file is copied in
			// reads of 4096, 4096 and 1808 bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Logger.logln("IOException");
			Logger.logln(e.toString());
			return false;
		}

		Logger.logln("OK.");

		return true;
	}

	/**
	 * Restores a specified file from a backup
	 * 
	 * @param fileName
	 *            - the file that should be restored
	 * @return true iff successfull
	 */
	public boolean restoreFile(String fileName) {
		Logger.log("\t\t " + fileName + "." + config.backupExtension
				+ " -> " + fileName + " ... ");
		// A missing backup throws before the output is opened, so the source file is left
		// untouched.
		try (FileInputStream in = new FileInputStream(fileName + "." + config.backupExtension);
				FileOutputStream out = new FileOutputStream(fileName)) {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Logger.logln("Failed.");
			e.printStackTrace();
			return false;
		}

		Logger.logln("OK.");
		return true;
	}

	/**
	 * Checks if a file has already been instrumented
	 * 
	 * @param file
	 *            - the file that should be checked for instrumentation
	 * @return true iff a line from the first 3 shows that this file is already
	 *         instrumented
	 */
	public static boolean isInstrumented(String file) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			for (int i = 0; i < 3; i++) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				// This marker test must match the one in checkSourceStatus. Only the first three
				// lines are examined, and the leading space is part of the marker. An unreadable
				// file counts as not instrumented here.
				if (line.startsWith(" /* ASC")) {
					in.close();
					return true;
				}
			}
			in.close();
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * checks the status of all source files and saves the information to the
	 * projectConfiguration
	 * 
	 * @return true iff any source files are dirty
	 */
	public boolean checkSourceStatus() {
		String file;
		boolean projectIsDirty = false;
		boolean hasParsedDirty = false;
		for (FileNode fn : setOfFileNodes) {
			file = fn.getFullName();
			boolean fileIsDirty = false;

			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				for (int i = 0; i < 3; i++) {
					String s = in.readLine();
					if (s == null) {
						break;
					}

					if (s.startsWith(" /* ASC")) {
						projectIsDirty = true;
						fileIsDirty = true;
					}
				}
				fn.setDirty(fileIsDirty);
				if (fn.isInstrumented()) {
					hasParsedDirty = true;
				}
				in.close();
			} catch (IOException e) {
				Logger.logln("IOException@ASTManager.checkStatus");
				projectIsDirty = true;
				fn.setDirty(true);
			}
		}
		// sourceStatus is DIRTY when any file carries the marker. parsedSourceStatus is DIRTY only if, in
		// addition, some file node reports isParsedDirty.
		if (projectIsDirty) {
			config.sourceStatus = ProjectConfig.DIRTY;
			if (hasParsedDirty) {
				config.parsedSourceStatus = ProjectConfig.DIRTY;
			} else {
				config.parsedSourceStatus = ProjectConfig.CLEAN;
			}
		} else {
			config.sourceStatus = ProjectConfig.CLEAN;
			config.parsedSourceStatus = ProjectConfig.CLEAN;
		}
		if (Application.hasInstance()) {
			Application.getInstance().updateStatusLine(null, false);
		}

		return projectIsDirty;
	}

	/**
	 * Adding the same listener twice has no effect.
	 */
	public synchronized void addProjectChangeListener(ProjectChangeListener l) {
		if (!changeListeners.contains(l))
			changeListeners.add(l);
	}

	public synchronized void removeProjectChangeListener(ProjectChangeListener l) {
		changeListeners.remove(l);
	}

	/**
	 * Change listeners are notified first, then GUI listeners.
	 */
	public synchronized void fireToProjectChangeListeners() {
		for (ProjectChangeListener l : changeListeners) {
			l.projectChanged(this);
		}
		this.fireToGuiUpdateListeners();
	}

	public synchronized void addGuiUpdateListener(GuiUpdateListener l) {
		if (!guiUpdateListeners.contains(l))
			guiUpdateListeners.add(l);
	}

	public synchronized void removeGuiUpdateListener(GuiUpdateListener l) {
		guiUpdateListeners.remove(l);
	}

	public synchronized void fireToGuiUpdateListeners() {
		for (GuiUpdateListener l : guiUpdateListeners) {
			l.guiUpdate(this);
		}
	}

	public synchronized void addProjectTreeView(IProjectTreeView view) {
		if (!projectTreeViews.contains(view)) {
			projectTreeViews.add(view);
		}
	}

	public synchronized void removeProjectTreeView(IProjectTreeView view) {
		projectTreeViews.remove(view);
	}

	public synchronized void select(Object o) {
		for (IProjectTreeView view : projectTreeViews) {
			view.select(o);
		}
		this.fireToGuiUpdateListeners();
	}

	// DEBUG FUNCTIONS

	public void printNodes() {
		for (FileNode fn : setOfFileNodes) {
			fn.printNodes();
		}
	}

	public void printFunctions() {
		Logger.logln("\n Parsed Classes and Functions:");
		for (FileNode fn : setOfFileNodes) {
			Logger.logln("\t File: " + fn.getName());
			fn.printFunctions(2);
		}
	}

	public void printCFG() {
		for (FileNode fn : setOfFileNodes) {
			fn.printCFG();
		}
	}

	public void printConditions() {
		for (FileNode fn : setOfFileNodes) {
			fn.printConditions();
		}
	}

	public void print() {
		for (FileNode fn : setOfFileNodes) {
			fn.print();
		}
	}

}
