/*
 * Lets the user choose a source directory and check files in a checkbox tree of it. When OK is
 * pressed, the absolute paths of the checked regular files become the configuration's file set,
 * and the AST manager is reinitialised from that configuration. The tree first shows
 * config.projectDir. Choosing a directory with the folder button, or leaving the text field,
 * replaces the tree input and writes config.srcDir. Checking or unchecking a node applies to its
 * whole subtree. OK stays disabled until at least one element is checked.
 */
package sota.gui.dialogs;

import java.io.File;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import sota.gui.provider.FileTreeContentProvider;
import sota.gui.provider.FileTreeLabelProvider;

public class UpdateSourcesDialog extends TitleAreaDialog
{
  Text testName;
  /**
   * Kept as a field so okPressed can read the checked elements after createDialogArea has
   * returned.
   */
  private CheckboxTreeViewer _cbtv;

  public UpdateSourcesDialog(final Shell parentShell)
  {
    super(parentShell);
  }
  @Override
  protected void setShellStyle(int newShellStyle)
   {
     super.setShellStyle(newShellStyle| SWT.RESIZE);
   } 

  @Override
  public Control createContents(final Composite parent)
  {
    final Control contents = super.createContents(parent);
    setTitle("Select sources of project");
    setMessage("Please select sourcesfiles to import.");
    // OK starts disabled; the check state listener enables it.
    getButton(Window.OK).setEnabled(false);
    return contents;
  }

  @Override
  public Control createDialogArea(final Composite parent)
  {
    final Composite contents = (Composite) super.createDialogArea(parent);
    final ProjectConfig config = Application.getInstance().getConfiguration();

    Composite area = new Composite(contents,SWT.NONE);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout layout = new GridLayout();
    // Three columns: the first row holds the caption, the directory text field and the folder
    // button.
    layout.numColumns = 3;
    layout.marginHeight = 20;
    layout.marginWidth = 20;
    layout.makeColumnsEqualWidth = false;
    area.setLayout(layout);

    new Label(area,SWT.NONE).setText("Project directory:");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    final Text text = new Text(area,SWT.SINGLE | SWT.BORDER);
    text.setLayoutData(data);
    text.setText(config.projectDir);
    
    final Button button = new Button(area,SWT.PUSH);
    button.setImage(Application.getInstance().getImageRegistry().get("folder"));
    FileTreeContentProvider treeContentProvider = new FileTreeContentProvider();
    final CheckboxTreeViewer cbtv = new CheckboxTreeViewer(area,SWT.V_SCROLL | SWT.BORDER);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 5;
    data.verticalSpan = 5;
    cbtv.getTree().setLayoutData(data);
    cbtv.setContentProvider(treeContentProvider);
    cbtv.setLabelProvider(new FileTreeLabelProvider());
    _cbtv = cbtv;
    // The tree's input is a directory path string, handed to FileTreeContentProvider.
    cbtv.setInput(config.projectDir);
    
    cbtv.addCheckStateListener(new ICheckStateListener()
    {

      private Object [] checkedFiles;
      @Override
      public void checkStateChanged( CheckStateChangedEvent event )
      {
        Object element = event.getElement();
        // Applies the new check state to the element and everything below it, so checking a folder
        // selects all of its files.
        if (event.getChecked())
          cbtv.setSubtreeChecked(element,true);
        else
          cbtv.setSubtreeChecked(element,false);
        checkedFiles = cbtv.getCheckedElements();
        // OK is enabled whenever any element is checked, including a directory on its own.
        getButton(Window.OK).setEnabled(checkedFiles.length > 0);
      }
      
    });
    
    final Button expandButton = new Button(area,SWT.PUSH);
    expandButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    expandButton.setText("Expand all");
    expandButton.addSelectionListener(new SelectionAdapter(){
      @Override public void widgetSelected(final SelectionEvent event)
      {
        cbtv.expandAll();
      }
    });
    
    final Button collapseButton = new Button(area,SWT.PUSH);
    collapseButton.setText("Collapse all");
    collapseButton.addSelectionListener(new SelectionAdapter(){
      @Override public void widgetSelected(final SelectionEvent event)
      {
        cbtv.collapseAll();
      }
    });
    
    button.addSelectionListener(new SelectionAdapter(){
      @Override public void widgetSelected(final SelectionEvent event)
      {
        DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
        dlg.setFilterPath(text.getText());
        dlg.setText("Source Directory:");
        dlg.setMessage("Select directory of sourcefiles");
        String dir = dlg.open();
        // open returns null when the chooser is cancelled, which leaves the text field, tree and
        // configuration unchanged.
        if(dir != null)
        {
          text.setText(dir);
          cbtv.setInput(dir);
          cbtv.refresh();
          // Only srcDir is updated; projectDir stays as it was.
          config.srcDir = text.getText();          
        }
      }
    });
    
    text.addFocusListener(new FocusListener()
    {
      @Override
      public void focusGained( FocusEvent event )
      {
        // Nothing interesting here...
      }
      @Override
      public void focusLost( FocusEvent event )
      {
        // Runs on every focus loss, even if the text did not change, so the tree is rebuilt and
        // its check marks are cleared.
        cbtv.setInput(text.getText());        
        cbtv.refresh();
        config.srcDir = text.getText();         
      }
    });
    
    return contents;
  }
  
  @Override
  protected void okPressed()
  {
    // Compose the file name set of the new set-up
    TreeSet<String> setOfFileNames = new TreeSet<String>();    
    // Checked directories are skipped and only regular files are kept. The TreeSet sorts the
    // absolute paths and merges duplicates.
    for (Object o: _cbtv.getCheckedElements())    
      if (((File)o).isFile())
        setOfFileNames.add(((File)o).getAbsolutePath());

    ProjectConfig config = Application.getInstance().getConfiguration();
    config.setSetOfFileNames(setOfFileNames);
    // Re-initialize the project
    Application.getInstance().getASTManager().reinit(config);
    
    super.okPressed();    
  }
  @Override
  protected Point getInitialSize()
  {
    // Fixed initial size of 460 by 640 pixels; the dialog can still be resized.
    return new Point(460, 640);
  }
}
