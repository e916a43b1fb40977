package sota.ast.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Scanner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import sota.Logger;
import sota.app.Application;

/**
 * Runs the project.
 */
public class ProjectRunner implements IRunnableWithProgress {
	/** The cancel flag array passed in by the caller. */
	private boolean[] canceled;
	
	/**
	 * Creates the project runner.
	 * @param canceled the cancel flag array.
	 */
	public ProjectRunner(boolean[] canceled) {
		this.canceled = canceled;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		/** Perform ProjectRunning task.  */
		Process p = null;
		try {
			ProjectConfig config = Application.getInstance().getConfiguration();
			monitor.beginTask("Running Project", IProgressMonitor.UNKNOWN);
			
			/** Run the instrumented project. */
		    String[] run = new String[] {config.runScript, config.runArgs};

		    Logger.logln("\t Running project ...");
	        // The command is the run script followed by runArgs as one single argument, so spaces
	        // inside runArgs are not split into separate arguments.
	        ProcessBuilder pb = new ProcessBuilder(run);
	        // The script runs from its own folder. When runScript has no parent path,
	        // ProcessBuilder uses the current working directory.
	        pb.directory((new File(Application.getInstance().getConfiguration().runScript)).getParentFile());
	        // Error output joins the output read below, so a full error pipe cannot stall the script.
	        pb.redirectErrorStream(true);
	        p = pb.start();
	        Scanner s = new Scanner(p.getInputStream());
	        while (s.hasNextLine()) {
	            Logger.logln(s.nextLine());
	        }
	        s.close();
	        
	        // The exit code is logged only after the process has closed its output.
	        Logger.logln(p.waitFor());
	        
		} catch (IOException e) {
			Logger.logln("ioexception: " + e.toString());
			// This message is kept on the configuration for later display. An interruption ends the
			// script and is passed on to the caller.
			Application.getInstance().getConfiguration().exceptionMessage ="Failed"
					+ " to run project with:\n\n" 
					+ Application.getInstance().getConfiguration().runScript 
					 + "\n\n" + e.getMessage();
		} catch (InterruptedException e) {
			Logger.logln("interrupted exception: " + e.toString());
			if (p != null)
				p.destroy();
			throw e;
		} finally {
			// The monitor is always closed, whatever the outcome.
			monitor.done();
		}
	}

}
