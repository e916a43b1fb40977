package sota.gui.dialogs;

import org.eclipse.jface.wizard.Wizard;

import sota.app.Application;
import sota.ast.util.ProjectConfig;

/**
 * Wizard for a new project: the first page takes the project's properties, the second its source
 * files. Both fill one new ProjectConfig, which the AST manager takes over on Finish; on Cancel
 * the current project stays as it is.
 */
public class NewProjectWizard extends Wizard {

	private ProjectConfig config = new ProjectConfig();

	public NewProjectWizard() {
		super();
		setWindowTitle("New Project");
	}

	public void addPages() {
		// The first page hands its project directory to the page right after it.
		addPage(new FirstWizardPage(config));
		addPage(new SecondWizardPage(config));
	}

	public boolean canFinish() {
		return config.isComplete() && config.secondPageComplete()
				&& !config.setOfFileNames.isEmpty();
	}

	public boolean performFinish() {
		Application.getInstance().getASTManager().reinit(config);
		return true;
	}
}
