/*
 * Runs Ant with "clean build -f" on the configured build file, streams Ant's merged output into
 * the log, and records any failure as the configuration's exceptionMessage. Ant's path comes from
 * the preference store, and the process runs in Ant's own folder. A shared flag lets another
 * thread stop the build while output is being read.
 */
package sota.ast.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Scanner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

import sota.Logger;
import sota.app.Application;

/**
 * This class builds the analyzable project using ant.
 * 
 */
public class ProjectBuilder implements IRunnableWithProgress {
	/**
	 * canceled[0] is a shared cancel signal. An empty array never cancels.
	 */
	boolean[] canceled;

	public ProjectBuilder(boolean[] canceled) {
		super();
		this.canceled = canceled;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
	InterruptedException {
		File scriptFile = null;
		try {
			monitor.beginTask("Building Project", IProgressMonitor.UNKNOWN);

			Logger.logln("\t Building project ...");
			
			// A missing file at this path ends the run before any process starts.
			String antLocation = PlatformUI.getPreferenceStore().getString("GeneralAntLocation");
			
			scriptFile = new File(antLocation);
			if (!scriptFile.exists()) {
				Logger.logln("\t Ant not found at: " + antLocation);
				Application.getInstance().getConfiguration().exceptionMessage = "Failed to build project.\n\n"
					+"\t Ant not found at: " + antLocation;
				return;
			} 

			ProcessBuilder processBuilder = new ProcessBuilder(
					scriptFile.getAbsolutePath(), "clean", "build", "-f", Application.getInstance().getConfiguration().antBuildFile);
			// Relative paths in the build-file setting are resolved against Ant's folder.
			processBuilder.directory(scriptFile.getParentFile());
			// Merging stderr into stdout lets one Scanner read everything, so the process cannot
			// stall on an unread error stream.
			processBuilder.redirectErrorStream(true);

			// printing output
			Process process = processBuilder.start();

			Scanner scanner = new Scanner(process.getInputStream());
			while (scanner.hasNextLine()) {
				// Cancellation is checked only when a line arrives; it ends the process.
				if (canceled.length>0 && canceled[0]) {
					scanner.close();
					process.destroy();
					throw new InterruptedException();
				}
				Logger.logln(scanner.nextLine());
			}
			// After the output ends, the exit code is logged; a failed build leaves an error message.
			scanner.close();
			// end: printing output

			int exitCode = process.waitFor();
			Logger.logln(exitCode);
			if (exitCode != 0)
				Application.getInstance().getConfiguration().exceptionMessage = "Failed to build project with:\n\n"
					+ scriptFile.getAbsolutePath() + " clean build -f " + Application.getInstance().getConfiguration().antBuildFile
					+ ".\n\nAnt exited with code " + exitCode + ".";

		} catch (IOException e) {
			Logger.logln("ioexception: " + e.toString());
			// scriptFile is set by this point, since only start() and later calls can throw here.
			Application.getInstance().getConfiguration().exceptionMessage = 
				"Failed to build project with:\n\n"
				+ scriptFile.getAbsolutePath() + " clean build -f " + Application.getInstance().getConfiguration().antBuildFile + ".\n\n"
				+ e.getMessage();

		} catch (InterruptedException e) {
			// Both cancellation and an interrupted waitFor end here, logged but not rethrown and
			// without an error message.
			Logger.logln("interrupted exception: " + e.toString());
		} finally {
			monitor.done();
		}	
	}
}
