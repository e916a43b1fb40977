/*
 * Opens the Read Testlogs dialog without blocking and presses OK at once, so only what the dialog
 * selects by itself reaches the configuration.
 */
package sota.gui.dialogs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import sota.TestSupport;
import sota.ast.util.ProjectConfig;

/**
 * Tasks > Read Testlogs and the end of Stop Test: the chosen logs go to the configuration.
 */
public class ReadLogsDialogTest {

	@Test
	public void logOfTheStoppedTestIsOfferedAndHandedOn() throws Exception {
		TestSupport.display();
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "logs").toFile();
		// Two logs and one text file, all empty; with the test name second, only second.log is
		// expected to be handed on, as an absolute path.
		for (String name : new String[] { "first.log", "second.log", "notes.txt" })
			Files.write(new File(dir, name).toPath(), new byte[0]);
		ProjectConfig config = TestSupport.application().getConfiguration();
		config.execDir = dir.getPath();
		config.testName = "second";

		Shell shell = new Shell();
		ReadLogsDialog dialog = new ReadLogsDialog(shell);
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.okPressed();
		assertEquals(new TreeSet<String>(Arrays.asList(new File(dir, "second.log").getAbsolutePath())),
				config.getListOfTestFiles());

		shell.dispose();
	}
}
