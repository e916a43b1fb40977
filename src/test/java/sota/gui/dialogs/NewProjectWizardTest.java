/*
 * Drives the New Project wizard inside a real WizardDialog by typing into the first page's text
 * fields and checking the second page's tree, then checks what Finish leaves in the application's
 * configuration. The second page's completeness also depends on the first page: clearing the
 * directory there makes the second page incomplete once the tree listener runs again.
 */
package sota.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import sota.TestSupport;
import sota.app.Application;
import sota.ast.util.ProjectConfig;

/**
 * Project > New Project: the wizard's two pages fill a new configuration that the AST manager
 * takes over on Finish.
 */
public class NewProjectWizardTest {

	@Test
	public void wizardPagesConfigureTheNewProject() throws Exception {
		TestSupport.display();
		// A project directory with one Java source and one text file; only the source is expected
		// to end up in the file set.
		File dir = Files.createTempDirectory("wizard").toFile();
		new File(dir, "src").mkdir();
		Files.write(new File(dir, "src/Main.java").toPath(), "class Main {}".getBytes());
		Files.write(new File(dir, "notes.txt").toPath(), "not a source".getBytes());

		Shell shell = new Shell();
		NewProjectWizard wizard = new NewProjectWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		try {
			// The name and project directory fields are found by their position among the first
			// page's children, so a change in that page's layout order breaks these casts.
			Composite first = (Composite) wizard.getPages()[0].getControl();
			// name, project directory (which fills the execution directory)
			((Text) first.getChildren()[1]).setText("wizard");
			((Text) first.getChildren()[4]).setText(dir.getPath());
			// Only the first page is filled, so the wizard cannot finish yet.
			assertFalse(wizard.canFinish());
			// an emptied name does not complete the first page
			((Text) first.getChildren()[1]).setText("");
			assertFalse(wizard.getPages()[0].isPageComplete());
			((Text) first.getChildren()[1]).setText("wizard");

			// Next: the second page lists the project directory; check the whole root
			dialog.showPage(wizard.getPages()[1]);
			Tree tree = findTree((Composite) wizard.getPages()[1].getControl());
			assertEquals(1, tree.getItemCount());
			tree.getItem(0).setChecked(true);
			// setChecked sends no selection event, so the check is reported to the tree's
			// listeners by hand.
			Event check = new Event();
			check.item = tree.getItem(0);
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);

			assertTrue(wizard.canFinish());
			// an emptied project directory does not complete the second page
			((Text) first.getChildren()[4]).setText("");
			// The same check event is sent again so that the second page looks at the emptied
			// directory.
			tree.notifyListeners(SWT.Selection, check);
			assertFalse(wizard.getPages()[1].isPageComplete());
			((Text) first.getChildren()[4]).setText(dir.getPath());
			tree.notifyListeners(SWT.Selection, check);

			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
			ProjectConfig config = Application.getInstance().getASTManager().getConfiguration();
			// The AST manager and the application hand out the very same configuration object.
			assertSame(config, Application.getInstance().getConfiguration());
			assertEquals("wizard", config.getName());
			assertEquals(dir.getPath(), config.execDir);
			assertEquals(ProjectConfig.CONFIGURED, config.projectStatus);
			assertEquals(1, config.setOfFileNames.size());
			assertEquals(new File(dir, "src/Main.java").getAbsolutePath(), config.setOfFileNames.first());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	private static Tree findTree(Composite composite) {
		for (Control c : composite.getChildren())
			if (c instanceof Tree)
				return (Tree) c;
		return null;
	}
}
