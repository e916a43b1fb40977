/*
 * Collects the settings for a new project on the first wizard page and writes each one into a
 * shared ProjectConfig as soon as its widget changes. Each listener then calls setPageComplete
 * with config.firstPageComplete(), so the config decides when the wizard may move on. The project
 * directory field also pushes its value to the following SecondWizardPage. Until the user has
 * touched the execution directory, it also copies itself into that field. The constructor sets
 * defaults before createControl runs, and createControl then replaces the language with the first
 * combo entry.
 */
package sota.gui.dialogs;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import sota.app.Application;
import sota.ast.util.ProjectConfig;
import sota.lang.LanguageSpecification;

/**
 * Wizardpage that takes the information for project creation
 * 
 * @see WizardPage
 */
public class FirstWizardPage extends WizardPage {

	/**
	 * Shared with the wizard; this page fills name, projectDir, srcDir, execDir, language,
	 * antBuildFile and runScript, and the constructor sets prefix and backupExtension.
	 */
	private ProjectConfig config;
	
	//is true if field execution directory has been selected
	private boolean execDirHasBeenSelected=false;


	/**
	 * Defaults go into the config here, before any widget exists, so firstPageComplete can already
	 * judge them when createControl finishes.
	 */
	public FirstWizardPage(ProjectConfig config) {
		super("First Page");
		this.config = config;
		setTitle("Project configuration");
		setDescription("Please enter properties of the project.");
		
		//set default values
		config.language="Java";		
		config.prefix="asc";
		config.backupExtension="backup";
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data;
		
		// Three cells per row: a label, an input, then a browse button or a blank spacer label;
		// the project name row uses the spacer.
		GridLayout layout=new GridLayout(3, false);
		composite.setLayout(layout);

		// name of project, line 1
		Label projectNameDescription = new Label(composite, SWT.NONE);
		projectNameDescription.setText("Project name:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		final Text projectName = new Text(composite, SWT.SINGLE|SWT.BORDER);
		projectName.setLayoutData(data);
		projectName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored on every keystroke, including the empty text left after clearing the
				// field.
				config.name = projectName.getText();
				setPageComplete(config.firstPageComplete());				
			}
		});
		//spacing
		new Label(composite, SWT.NONE).setText("");

		// Location of project directory
		//label
		Label projectdirDescription = new Label(composite, SWT.NONE);
		projectdirDescription.setText("Project directory:");
		//input field
		data = new GridData(GridData.FILL_HORIZONTAL);
		final Text projectDirText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		projectDirText.setLayoutData(data);
		//button
		final Button projectDirButton = new Button(composite, SWT.PUSH);		
		projectDirButton.setImage(Application.getInstance().getImageRegistry().get("folder"));

		// Location of execution directory
		//label
		Label execDirDescription = new Label(composite, SWT.NONE);
		execDirDescription.setText("Execution directory:");
		//input field
		data = new GridData(GridData.FILL_HORIZONTAL);
		final Text execDirText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// The execution directory field and its button start disabled and are enabled once a
		// project directory is entered.
		execDirText.setEnabled(false);
		execDirText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				config.execDir=execDirText.getText();
				setPageComplete(config.firstPageComplete());				
				
			}
		});
		// Focusing the field counts as choosing it: from then on, project directory edits no
		// longer overwrite it. This can only happen after the field has been enabled.
		execDirText.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				execDirHasBeenSelected=true;									
			}
			public void focusLost(FocusEvent e){}
		});
		execDirText.setLayoutData(data);
		//button
		final Button execDirButton = new Button(composite, SWT.PUSH);		
		execDirButton.setEnabled(false);
		execDirButton.setImage(Application.getInstance().getImageRegistry().get("folder"));
		execDirButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				DirectoryDialog dlg=new DirectoryDialog(Display.getCurrent().getActiveShell());				
				
				execDirHasBeenSelected=true;
				
				// The browser opens at the current execution directory, or at the project
				// directory text when this field is empty.
				if(execDirText.getText()==null || execDirText.getText().length()==0){
					dlg.setFilterPath(projectDirText.getText());
				}else{
					dlg.setFilterPath(execDirText.getText());
				}
				dlg.setText("Execution Directory:");
				dlg.setMessage("Select directory of program execution");
				String dir=dlg.open();
				if(dir!=null){					
					// setText fires the modify listener above, which stores the path in
					// config.execDir.
					execDirText.setText(dir);
					setPageComplete(config.firstPageComplete());
				}								
			}
		});
			
		
		
		
		//add the listener for the directory-location button
		projectDirButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg=new DirectoryDialog(Display.getCurrent().getActiveShell());

				// A directory chosen here is also written to config.srcDir; typing into the field
				// updates only projectDir, so srcDir is set only on this path.
				dlg.setFilterPath(projectDirText.getText());
				dlg.setText("Project Directory:");
				dlg.setMessage("Select directory for this project");
				String dir=dlg.open();
				if(dir!=null){
					// setText fires the project directory modify listener, so projectDir, the next
					// page and possibly the execution directory are updated before the lines below
					// run.
					projectDirText.setText(dir);
					
					if(!execDirButton.isEnabled()){
						execDirText.setText(dir);
						execDirButton.setEnabled(true);
						execDirText.setEnabled(true);
					}
					
					config.srcDir=dir;				
					setPageComplete(config.firstPageComplete());
				}
			}
		});
		projectDirText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				config.projectDir = projectDirText.getText();
				// make sure, that the next page gets the latest value of the
				// project directory
				((SecondWizardPage) getNextPage()).setProjectDir(config.projectDir);
				
				// Until execDirHasBeenSelected turns true, each change is mirrored into the
				// execution directory, and through its listener into config.execDir. Typing
				// /work/app sets both to /work/app; once the user has focused or browsed that
				// field, later edits here leave it as it was. The cast above requires the page
				// after this one to be a SecondWizardPage.
				if(!execDirHasBeenSelected){
					execDirText.setEnabled(true);
					execDirButton.setEnabled(true);
					execDirText.setText(config.projectDir);
				}
				
				setPageComplete(config.firstPageComplete());
			}
		});
		
		//-----------------------------------------------------------
		
		new Label(composite, SWT.NONE).setText("Language:");
		data = new GridData();
		data.horizontalSpan = 2;
		data.minimumWidth = 50;
		// READ_ONLY limits the language to the names of the loaded specifications; selecting index
		// 0 and copying its text replaces the "Java" default from the constructor.
		final Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (LanguageSpecification ls : Application.getInstance()
				.getConfiguration().getLangSpecs()) {
			combo.add(ls.name);
		}
		combo.select(0);
		config.language=combo.getText();
		combo.setLayoutData(data);
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				config.language=combo.getText();
				setPageComplete(config.firstPageComplete());				
			}
		});
		
		// Three full-width rows (blank, etched separator, blank) put space above and below the
		// line that divides the project settings from the build settings.
		Label separator=new Label(composite, SWT.HORIZONTAL);
		data=new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan=3;
		separator.setLayoutData(data);
		
		separator=new Label(composite, SWT.HORIZONTAL|SWT.SEPARATOR);
		data=new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan=3;
		separator.setLayoutData(data);

		separator=new Label(composite, SWT.HORIZONTAL);
		data=new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan=3;
		separator.setLayoutData(data);
		
		//------------BUILD STUFF
		
		
		// Location of ant buildfile
		//label
		Label antBuildDescription = new Label(composite, SWT.NONE);
		antBuildDescription.setText("Ant build.file:");
		//input field
		data = new GridData(GridData.FILL_HORIZONTAL);
		final Text antBuildFile = new Text(composite, SWT.SINGLE | SWT.BORDER);
		antBuildFile.setLayoutData(data);
		antBuildFile.setText("");
		// Typed paths are stored as they are, without any check that the file exists.
		antBuildFile.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				config.antBuildFile=antBuildFile.getText();
				setPageComplete(config.firstPageComplete());				
			}
		});		
		//button
		final Button antButton = new Button(composite, SWT.PUSH);		
		antButton.setImage(Application.getInstance().getImageRegistry().get("folder"));
		antButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				FileDialog dlg=new FileDialog(Display.getCurrent().getActiveShell());
				dlg.setFilterPath(projectDirText.getText());
				// The same array serves as filter names and extensions, so the dialog lists XML
				// files first and offers all files as the alternative, starting in the project
				// directory.
				String[] types={"*.xml","*.*"};
				dlg.setFilterNames(types);
				dlg.setFilterExtensions(types);
				dlg.setText("Ant build-file:");
				dlg.setText("Select ant buildfile for this project");
				String dir=dlg.open();
			
				if(dir!=null){					
					antBuildFile.setText(dir);
					config.antBuildFile=antBuildFile.getText();
					setPageComplete(config.firstPageComplete());
				}		
			}
		});

		// Location of a script for running the project
		//label
		Label runScrDescription = new Label(composite, SWT.NONE);
		runScrDescription.setText("Run script:");
		//input field
		data = new GridData(GridData.FILL_HORIZONTAL);
		final Text runScript = new Text(composite, SWT.SINGLE | SWT.BORDER);
		runScript.setLayoutData(data);
		runScript.setText("");
		runScript.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				config.runScript=runScript.getText();
				setPageComplete(config.firstPageComplete());				
			}
		});		
		//button
		final Button runButton = new Button(composite, SWT.PUSH);		
		runButton.setImage(Application.getInstance().getImageRegistry().get("folder"));
		runButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				FileDialog dlg=new FileDialog(Display.getCurrent().getActiveShell());
				dlg.setFilterPath(projectDirText.getText());
				// As with the build file: batch scripts first, all files as the alternative,
				// starting in the project directory.
				String[] types={"*.bat","*.*"};
				dlg.setFilterNames(types);
				dlg.setFilterExtensions(types);
				dlg.setText("Run script:");
				dlg.setText("Select a script to running the project:");
				String dir=dlg.open();
			
				if(dir!=null){					
					runScript.setText(dir);
					config.runScript=runScript.getText();
					setPageComplete(config.firstPageComplete());
				}		
			}
		});
		
		separator=new Label(composite, SWT.HORIZONTAL);
		data=new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan=3;
		separator.setLayoutData(data);
		
		composite.pack();

		// Evaluated once after all widgets exist, so the wizard's buttons reflect the defaults
		// before any input; setControl hands the composite to the wizard, as WizardPage requires.
		setPageComplete(config.firstPageComplete());
		setControl(composite);



	}
}
