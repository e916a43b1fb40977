package sota.gui.dialogs;

import java.io.File;
import java.util.TreeSet;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import sota.app.Application;
import sota.ast.util.ProjectConfig;
import sota.gui.provider.FileTreeContentProvider;
import sota.gui.provider.FileTreeLabelProvider;

/**
 * Wizardpage that lets the user check the source files of the project, in a tree that starts at
 * the project directory chosen on the first page.
 * 
 * @see WizardPage
 */
public class SecondWizardPage extends WizardPage {

	/**
	 * The ProjectConfig shared with the first page; the checked files go into it.
	 */
	private ProjectConfig config;

	private Text sourceDirText;
	private CheckboxTreeViewer cbtv;

	public SecondWizardPage(ProjectConfig config) {
		super("Second Page");
		this.config = config;
		setTitle("Select sources");
		setDescription("Please select source files to import.");
		setPageComplete(false);
	}

	/**
	 * Called by the first page on every change of its project directory. The files chosen so far
	 * are dropped; the tree is listed anew when this page is shown.
	 */
	public void setProjectDir(String projectDir) {
		config.srcDir = projectDir;
		config.setSetOfFileNames(new TreeSet<String>());
		setPageComplete(false);
		if (sourceDirText != null)
			sourceDirText.setText(projectDir);
	}

	/**
	 * Lists the source directory when it changed since the page was last shown; listing walks
	 * the whole directory tree, so it is not done on every keystroke of the first page.
	 */
	public void setVisible(boolean visible) {
		if (visible && !sourceDirText.getText().equals(cbtv.getInput())) {
			cbtv.setInput(sourceDirText.getText());
			updateFiles();
		}
		super.setVisible(visible);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data;
		composite.setLayout(new GridLayout(3, false));

		new Label(composite, SWT.NONE).setText("Source directory:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		sourceDirText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		sourceDirText.setLayoutData(data);
		sourceDirText.setText(config.projectDir);
		final Button sourceDirButton = new Button(composite, SWT.PUSH);
		sourceDirButton.setImage(Application.getInstance().getImageRegistry().get("folder"));

		cbtv = new CheckboxTreeViewer(composite, SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		data.heightHint = 300;
		cbtv.getTree().setLayoutData(data);
		cbtv.setContentProvider(new FileTreeContentProvider());
		cbtv.setLabelProvider(new FileTreeLabelProvider());
		cbtv.setInput(config.projectDir);
		cbtv.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking or unchecking a node applies the same state to its whole subtree.
				cbtv.setSubtreeChecked(event.getElement(), event.getChecked());
				updateFiles();
			}
		});

		final Button expandButton = new Button(composite, SWT.PUSH);
		expandButton.setText("Expand all");
		expandButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				cbtv.expandAll();
			}
		});
		final Button collapseButton = new Button(composite, SWT.PUSH);
		collapseButton.setText("Collapse all");
		collapseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				cbtv.collapseAll();
			}
		});

		sourceDirButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
				dlg.setFilterPath(sourceDirText.getText());
				dlg.setText("Source Directory:");
				dlg.setMessage("Select directory of sourcefiles");
				String dir = dlg.open();
				if (dir != null) {
					sourceDirText.setText(dir);
					cbtv.setInput(dir);
					config.srcDir = dir;
					updateFiles();
				}
			}
		});

		setControl(composite);
	}

	/**
	 * Stores the absolute paths of the checked regular files, which makes the project CONFIGURED.
	 */
	private void updateFiles() {
		TreeSet<String> setOfFileNames = new TreeSet<String>();
		for (Object o : cbtv.getCheckedElements())
			if (((File) o).isFile())
				setOfFileNames.add(((File) o).getAbsolutePath());
		config.setSetOfFileNames(setOfFileNames);
		setPageComplete(!setOfFileNames.isEmpty() && config.secondPageComplete());
	}
}
