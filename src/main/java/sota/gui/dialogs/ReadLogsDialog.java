/*
 * Shows the *.log files of one directory in a checkbox table. It starts at the configuration's
 * execution directory, with the current test's log already checked. The folder button loads
 * another directory and disables OK until a log is checked again. The check listener and the two
 * select buttons keep OK enabled only while at least one log is checked. On OK the checked files'
 * absolute paths are added to the project configuration before the dialog closes.
 */
package sota.gui.dialogs;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import sota.app.Application;
import sota.ast.util.ProjectConfig;

/**
 * Lets the user check the test logs (*.log) of a directory, by default the execution directory
 * where the instrumented program writes them. Pressing OK hands the checked files to the project
 * configuration, from which the caller reads them.
 */
public class ReadLogsDialog extends TitleAreaDialog
{
  /**
   * The table built in createDialogArea; setDirectory and okPressed both read it, so it must be
   * assigned before either runs.
   */
  private CheckboxTableViewer _cbtv;

  public ReadLogsDialog(final Shell parentShell)
  {
    super(parentShell);
  }
  /**
   * Adds SWT.RESIZE to whatever style the dialog asks for, so the window can be resized.
   */
  @Override
  protected void setShellStyle(int newShellStyle)
   {
     super.setShellStyle(newShellStyle| SWT.RESIZE);
   } 

  @Override
  public Control createContents(final Composite parent)
  {
    // The superclass builds the dialog area and then the button bar here, so afterwards _cbtv is
    // set and the OK button exists.
    final Control contents = super.createContents(parent);
    setTitle("Read testlogs");
    setMessage("Please select the testlogs to read.");
    // OK stays disabled until at least one log is checked.
    getButton(Window.OK).setEnabled(_cbtv.getCheckedElements().length > 0);
    return contents;
  }

  @Override
  public Control createDialogArea(final Composite parent)
  {
    final Composite contents = (Composite) super.createDialogArea(parent);
    final ProjectConfig config = Application.getInstance().getConfiguration();

    // Three columns: the first row holds the label, the path field and the folder button, the
    // table spans all three, and the two select buttons fill the next row.
    Composite area = new Composite(contents,SWT.NONE);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    layout.marginHeight = 20;
    layout.marginWidth = 20;
    area.setLayout(layout);

    new Label(area,SWT.NONE).setText("Log directory:");
    final Text text = new Text(area,SWT.SINGLE | SWT.BORDER);
    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    text.setText(config.execDir);

    final Button button = new Button(area,SWT.PUSH);
    button.setImage(Application.getInstance().getImageRegistry().get("folder"));
    final CheckboxTableViewer cbtv = CheckboxTableViewer.newCheckList(area,SWT.V_SCROLL | SWT.BORDER);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 3;
    cbtv.getTable().setLayoutData(data);
    cbtv.setContentProvider(new ArrayContentProvider());
    // Every row shows the file's name without its directory, and every row gets the same testlog
    // icon.
    cbtv.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        return ((File)element).getName();
      }
      @Override
      public Image getImage(Object element)
      {
        return Application.getInstance().getImageRegistry().get("testlog");
      }
    });
    _cbtv = cbtv;
    // Must come after _cbtv is assigned, because setDirectory works on the field.
    setDirectory(config.execDir);
    // The log of the test just stopped is checked at once.
    cbtv.setChecked(new File(config.execDir, config.testName + ".log"), true);

    // The OK button is looked up on each event because it does not exist yet while this area is
    // being built.
    cbtv.addCheckStateListener(new ICheckStateListener()
    {
      @Override
      public void checkStateChanged( CheckStateChangedEvent event )
      {
        getButton(Window.OK).setEnabled(cbtv.getCheckedElements().length > 0);
      }
    });

    final Button selectButton = new Button(area,SWT.PUSH);
    selectButton.setText("Select all");
    selectButton.addSelectionListener(new SelectionAdapter(){
      @Override public void widgetSelected(final SelectionEvent event)
      {
        cbtv.setAllChecked(true);
        // Recounts the checks instead of enabling OK outright, because an empty directory leaves
        // nothing to check.
        getButton(Window.OK).setEnabled(cbtv.getCheckedElements().length > 0);
      }
    });

    final Button deselectButton = new Button(area,SWT.PUSH);
    deselectButton.setText("Deselect all");
    deselectButton.addSelectionListener(new SelectionAdapter(){
      @Override public void widgetSelected(final SelectionEvent event)
      {
        cbtv.setAllChecked(false);
        getButton(Window.OK).setEnabled(false);
      }
    });

    // The chooser opens at the path in the field, and Cancel returns null and changes nothing.
    // Only this button reloads the table; typing in the field does not.
    button.addSelectionListener(new SelectionAdapter(){
      @Override public void widgetSelected(final SelectionEvent event)
      {
        DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
        dlg.setFilterPath(text.getText());
        dlg.setText("Log Directory:");
        dlg.setMessage("Select directory of the testlogs");
        String dir = dlg.open();
        if(dir != null)
        {
          text.setText(dir);
          setDirectory(dir);
          // After any change of directory OK stays off until the next check or Select all.
          getButton(Window.OK).setEnabled(false);
        }
      }
    });

    return contents;
  }

  /**
   * Lists the *.log files of the given directory; a missing directory gives an empty list.
   */
  private void setDirectory(String dir)
  {
    // listFiles returns null for a path that is not a readable directory, and the filter keeps
    // only regular files whose names end in .log.
    File[] logs = new File(dir).listFiles(new FileFilter()
    {
      public boolean accept(File file)
      {
        return file.isFile() && file.getName().endsWith(".log");
      }
    });
    _cbtv.setInput(logs == null ? new File[0] : logs);
  }

  @Override
  protected void okPressed()
  {
    ProjectConfig config = Application.getInstance().getConfiguration();
    // Each checked log is recorded as an absolute path, and this happens before super.okPressed
    // closes the dialog.
    for (Object o: _cbtv.getCheckedElements())
      config.addTestFile(((File)o).getAbsolutePath());
    super.okPressed();
  }
  @Override
  protected Point getInitialSize()
  {
    // A fixed starting size in pixels; the user can resize from there.
    return new Point(460, 500);
  }
}
