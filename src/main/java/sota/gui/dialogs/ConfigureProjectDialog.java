/*
 * A resizable dialog for editing four paths of the current project: the project directory, the
 * execution directory, the Ant build file and the run script. createDialogArea lays them out as
 * rows of label, text field and browse button, filled from the ProjectConfig held by the AST
 * manager. The two file fields re-check the OK button on every edit. okPressed writes a field back
 * to that same config only when its check passes, so rejected input silently leaves the old value.
 * The header names the project from the application's configuration rather than from this
 * ProjectConfig.
 */
package sota.gui.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import sota.app.Application;
import sota.ast.util.ProjectConfig;

public class ConfigureProjectDialog extends TitleAreaDialog 
{
	private Text antFileText;
	private Text runScriptText;
	private Text projectDirText;
	private Text execDirText;
	
	private Button button;
	
	public ConfigureProjectDialog(Shell parentShell)
	{
		super(parentShell);
	}

	protected void setShellStyle(int newShellStyle)
	{
		// Adds SWT.RESIZE to whatever style the caller asks for, so the dialog can always be
		// resized.
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}
	
	public Control createContents(Composite parent)
	{
		// Title and message are set after super.createContents because the title area only exists
		// once the contents are built.
		Control contents = super.createContents(parent);
		
		setTitle("Configure Project");
		setMessage("Configure Project "+Application.getInstance().getConfiguration().name);
		
		return contents;
	}
	
	
	public Control createDialogArea(Composite parent)
	{
		Composite contents = (Composite)super.createDialogArea(parent);
		// Final so the browse listeners can read projectDir. This is the same config object that
		// okPressed fetches again and updates.
		final ProjectConfig config = Application.getInstance().getASTManager().getConfiguration();
		
		/* configure file locations */
		Composite area = new Composite(contents, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		// Three columns give each row a label, a text field and a browse button; the separator
		// below spans all three.
		layout.numColumns = 3;
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		layout.makeColumnsEqualWidth = false;
		area.setLayout(layout);
		
		
		Label label;
		GridData data;
		
		label = new Label(area, SWT.NONE);
		label.setText("Project directory:");
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		projectDirText = new Text(area, SWT.BORDER | SWT.SINGLE);
		projectDirText.setLayoutData(data);
		projectDirText.setText(config.projectDir);
		// The directory fields do not take part in enabling OK; their paths are checked only in
		// okPressed.
		projectDirText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent arg0) {}
		});
		
		final Button projectDirButton = new Button(area, SWT.PUSH);
		projectDirButton.setImage(Application.getInstance().getImageRegistry().get("folder"));
		projectDirButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
				
				dlg.setFilterPath(projectDirText.getText());
				dlg.setText("Project Directory:");
				dlg.setMessage("Select directory for this project");
				// open returns null when the user cancels, which leaves the field unchanged.
				String dir = dlg.open();
				if(dir != null)
				{
					projectDirText.setText(dir);
				}
			}
		});
		
		label = new Label(area, SWT.NONE);
		label.setText("Execution directory:");
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		execDirText = new Text(area, SWT.BORDER | SWT.SINGLE);
		execDirText.setText(config.execDir);
		execDirText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent arg0) {}	
		});
		execDirText.setLayoutData(data);
		
		final Button execDirButton = new Button(area, SWT.PUSH);
		execDirButton.setImage(Application.getInstance().getImageRegistry().get("folder"));
		execDirButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
				
				// An empty execution directory makes the chooser start at the project directory
				// field's current text.
				if(execDirText.getText() == null || execDirText.getText().length() == 0)
				{
					dlg.setFilterPath(projectDirText.getText());  
				}
				else
				{
					dlg.setFilterPath(execDirText.getText());  	
				}
				dlg.setText("Execution Directory:");
				dlg.setMessage("Select directory of program execution");
				String dir = dlg.open();
				if(dir != null)
				{
					execDirText.setText(dir);
				}
			}
		});
		
		Label separator = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		separator.setLayoutData(data);
		
		/* ant build file and run script locations */
		label = new Label(area, SWT.NONE);
		label.setText("Ant build.file:");
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		antFileText = new Text(area, SWT.BORDER | SWT.SINGLE);
		antFileText.setLayoutData(data);
		antFileText.setText(config.antBuildFile);
		antFileText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent arg0) 
			{
				// OK stays enabled only while each file field is blank or names an existing file.
				// For example, an empty run script and "missing.xml" disables it. The blank test
				// trims the text, but the existence test uses it untrimmed. Relative paths resolve
				// against the process working directory.
				getButton(Dialog.OK).setEnabled((runScriptText.getText().trim().length()==0 || (new File(runScriptText.getText()).exists())) &&(antFileText.getText().trim().length()==0 || (new File(antFileText.getText()).exists())));
			}	
		});
		
		// The field is reused for both file browse buttons, so afterwards it holds only the
		// run-script button.
		button = new Button(area, SWT.PUSH);
		button.setImage(Application.getInstance().getImageRegistry().get("folder"));
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog dlg = new FileDialog(Display.getCurrent().getActiveShell());
				
				// Both file choosers start in the project directory loaded from the config, not in
				// the text currently typed into the project field.
				dlg.setFilterPath(config.projectDir);
				dlg.setFilterNames(new String[]{"*.xml", "*.*"});
				dlg.setFilterExtensions(new String[]{"*.xml", "*.*"});
				dlg.setText("Ant build-file:");
				dlg.setText("Select ant buildfile for this project");
				String file = dlg.open();
				if(file != null)
				{
					antFileText.setText(file);
				}
			}
		});
		
		
		label = new Label(area, SWT.NONE);
		label.setText("Run Script:");
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		runScriptText = new Text(area, SWT.BORDER | SWT.SINGLE);
		runScriptText.setLayoutData(data);
		runScriptText.setText(config.runScript);
		// This listener is attached after setText, so filling in the initial value does not call
		// getButton, which runs before the button bar exists.
		runScriptText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent arg0) 
			{   
				getButton(Dialog.OK).setEnabled((runScriptText.getText().trim().length()==0 || (new File(runScriptText.getText()).exists())) &&(antFileText.getText().trim().length()==0 || (new File(antFileText.getText()).exists())));
			}		
		});
		
		button = new Button(area, SWT.PUSH);
		button.setImage(Application.getInstance().getImageRegistry().get("folder"));
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog dlg = new FileDialog(Display.getCurrent().getActiveShell());
				
				dlg.setFilterPath(config.projectDir);
				dlg.setFilterNames(new String[]{"*.bat", "*.*"});
				dlg.setFilterExtensions(new String[]{"*.bat", "*.*"});
				dlg.setText("Run Script:");
				dlg.setText("Select run script for this project");
				String file = dlg.open();
				if(file != null)
				{
					runScriptText.setText(file);
				}
			}
		});
		return contents;
	}
	
	protected void okPressed()
	{
		ProjectConfig config = Application.getInstance().getASTManager().getConfiguration();
		
		// A directory is taken only if it exists. Typing a path that does not exist keeps the
		// previous value with no message.
		if(new File(projectDirText.getText()).exists())
		{
			config.projectDir = projectDirText.getText();
		}
		
		if(new File(execDirText.getText()).exists())
		{
			config.execDir = execDirText.getText();
		}
		
		// A blank file field clears the setting to "". A non-blank path that does not exist keeps
		// the old value.
		if(antFileText.getText().trim().length()==0)
		{
			config.antBuildFile = "";
		}
		else if(new File(antFileText.getText()).exists())
		{
			config.antBuildFile = antFileText.getText();
		}
		
		if(runScriptText.getText().trim().length()==0)
		{
			config.runScript = "";
		}
		else if(new File(runScriptText.getText()).exists())
		{
			config.runScript = runScriptText.getText();
		}
		
		// Called last so the dialog closes with its OK code only after the config has been
		// updated.
		super.okPressed();
	}
}
