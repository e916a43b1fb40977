/*
 * Shows a resizable, read-only summary of one test container: its name, description, IScheme name
 * and path count appear in labels, and a sortable table lists the functions it invokes. The
 * table's content provider keeps only the application's AST function nodes whose entry node ID is
 * a key in the container's invocation map. It then sorts them with a comparator that reads the
 * dialog's sortCriterium and reverseSort fields. Column header clicks change those two fields and
 * call refresh, which runs getElements again and re-sorts. The label provider reads the same map,
 * so the order and the numbers shown always come from one source.
 */
package sota.gui.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

import sota.app.Application;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.util.ITestContainer;
import sota.ast.util.TestCase;

public class TestLogDialog extends TitleAreaDialog
{
  /**
   * Set by the constructor and set again in getElements when the viewer input is an
   * ITestContainer; the comparator and label provider both read it.
   */
  private ITestContainer container;

  /**
   * nrPaths and lvl1 to lvl3 select indices 0 to 3 of the int array stored per function in the
   * invocation map; name sorts by the displayed function name.
   */
  public enum TestLogSortCriteria { name, nrPaths, lvl1,lvl2,lvl3 };

  /**
   * Both sort fields are shared by the column header listeners and the comparator. Clicking a
   * different header switches the criterion but keeps the current direction, so the new column may
   * start out reversed.
   */
  private TestLogSortCriteria sortCriterium = TestLogSortCriteria.name;
  private boolean reverseSort = false;

  public TestLogDialog(final Shell parentShell,ITestContainer container)
  {
    super(parentShell);
    this.container = container;
  }
  @Override
  protected void setShellStyle(int newShellStyle)
   {
     // ORs SWT.RESIZE into whatever style was requested, so the dialog can always be resized.
     super.setShellStyle(newShellStyle| SWT.RESIZE);
   } 

  @Override
  public Control createContents(final Composite parent)
  {
    final Control contents = super.createContents(parent);
    // Picks the title prefix by runtime type: a TestCase gets "TestCase: ", and any other
    // container gets "TestLog: ".
    if (container instanceof TestCase)
      setTitle("TestCase: " + container.getName());
    else
      setTitle("TestLog: " + container.getName());
    getButton(Window.OK).setEnabled(true);
    return contents;
  }
  @Override
  public Control createDialogArea(final Composite parent)
  {
    final Composite contents = (Composite) super.createDialogArea(parent);

    // Two-column grid: each caption label in column 0 is paired with its value label in column 1.
    Composite area = new Composite(contents,SWT.NONE);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 20;
    layout.marginWidth = 20;
    layout.makeColumnsEqualWidth = false;
    area.setLayout(layout);

    new Label(area,SWT.NONE).setText("Test name:");
    Label testName = new Label(area,SWT.SINGLE | SWT.BORDER);
    testName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    testName.setText(" " +container.getName());

    new Label(area,SWT.NONE).setText("Test description:");
    Label testDesc = new Label(area,SWT.BORDER );
    GridData data = new GridData(GridData.FILL_BOTH);
    data.verticalSpan = 3;
    testDesc.setLayoutData(data);
    testDesc.setText(" "+container.getDescription());

    // The description spans three rows in column 1, so these two empty labels fill column 0 of its
    // second and third rows. This keeps "IScheme:" aligned on the next free row.
    new Label(area, SWT.NONE);
    new Label(area,SWT.NONE);

    new Label(area,SWT.NONE).setText("IScheme:");
    Label ischemeLabel = new Label(area,SWT.BORDER );
    ischemeLabel.setText(" "+container.getISchemeName());
    ischemeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    new Label(area,SWT.NONE).setText("Nr. of Paths in Test:");
    Label pathLabel = new Label(area,SWT.BORDER );
    pathLabel.setText(" " + container.getNrOfPaths());
    pathLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // An empty row separating the fields from the table below.
    new Label(area, SWT.NONE);
    new Label(area, SWT.NONE);

    data = new GridData(GridData.FILL_BOTH);
    data.heightHint = 300;
    data.widthHint = 540;
    // The table spans both grid columns and asks for about 540 by 300 pixels.
    data.horizontalSpan=2;    
    final TreeViewer fileViewer = new TreeViewer(area,SWT.MULTI |SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);    
    fileViewer.getTree().setLayoutData(data);
    //Add columns to viewer (allows sorting by clicking on column header)
    TreeColumn nameColumn = new TreeColumn(fileViewer.getTree(), SWT.NONE);
    nameColumn.setText("Function");  
    nameColumn.setWidth(380);
    // Clicking the header of the column that is already active flips reverseSort. Clicking another
    // header makes that column active. Either way, refresh re-runs getElements, which sorts again.
    nameColumn.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          if (event.widget instanceof TreeColumn && ((TreeColumn)event.widget).getText().equals("Function"))
          {
            if (sortCriterium == TestLogSortCriteria.name)
              reverseSort = !reverseSort;
            sortCriterium = TestLogSortCriteria.name;
            fileViewer.refresh();
          }
        }
    });
    TreeColumn pathsColumn = new TreeColumn(fileViewer.getTree(), SWT.NONE);
    pathsColumn.setText("#Paths");  
    pathsColumn.setWidth(55);
    pathsColumn.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          if (event.widget instanceof TreeColumn && ((TreeColumn)event.widget).getText().equals("#Paths"))
          {
            // Same toggle rule as the Function column, for the path count stored at map index 0.
            if (sortCriterium == TestLogSortCriteria.nrPaths)
              reverseSort = !reverseSort;
            sortCriterium = TestLogSortCriteria.nrPaths;
            fileViewer.refresh();
          }
        }
    });
    TreeColumn lvl1Column = new TreeColumn(fileViewer.getTree(), SWT.NONE);
    lvl1Column.setText("Lvl 1");
    lvl1Column.setWidth(40);
    lvl1Column.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          if (event.widget instanceof TreeColumn && ((TreeColumn)event.widget).getText().equals("Lvl 1"))
          {
            // Same toggle rule, sorting by map index 1.
            if (sortCriterium == TestLogSortCriteria.lvl1)
              reverseSort = !reverseSort;
            sortCriterium = TestLogSortCriteria.lvl1;
            fileViewer.refresh();
          }
        }
    });
    TreeColumn lvl2Column = new TreeColumn(fileViewer.getTree(), SWT.NONE);
    lvl2Column.setText("Lvl 2");
    lvl2Column.setWidth(40);
    lvl2Column.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          if (event.widget instanceof TreeColumn && ((TreeColumn)event.widget).getText().equals("Lvl 2"))
          {
            // Same toggle rule, sorting by map index 2.
            if (sortCriterium == TestLogSortCriteria.lvl2)
              reverseSort = !reverseSort;
            sortCriterium = TestLogSortCriteria.lvl2;
            fileViewer.refresh();
          }
        }
    });
    TreeColumn lvl3Column = new TreeColumn(fileViewer.getTree(), SWT.NONE);
    lvl3Column.setText("Lvl 3");
    lvl3Column.setWidth(40);
    lvl3Column.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          if (event.widget instanceof TreeColumn&& ((TreeColumn)event.widget).getText().equals("Lvl 3"))
          {
            // Same toggle rule, sorting by map index 3.
            if (sortCriterium == TestLogSortCriteria.lvl3)
              reverseSort = !reverseSort;
            sortCriterium = TestLogSortCriteria.lvl3;
            fileViewer.refresh();
          }
        }
    });
    // Without visible headers there would be nothing to click, and no way to change the sort.
    fileViewer.getTree().setHeaderVisible(true);
    
    fileViewer.setContentProvider(new ITreeContentProvider()
    {
        @Override
        public void dispose()
        {
        }
        @Override
        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
        }
        @Override
        public Object[] getElements( Object inputElement )
        {
          if( inputElement instanceof ITestContainer)
          {           
            // Reassigns the dialog's container to the viewer input. setInput is given the same
            // container, so the comparator and label provider keep reading the map shown here.
            container = (ITestContainer) inputElement;
            HashMap<Integer,int[]> map = container.getInvokationMap();
            ArrayList<ASTFunctionNode> functionNodes = new ArrayList<>();
            // Functions with no entry in the invocation map are left out, so every listed row has
            // an int array for the numeric columns.
            for (ASTFunctionNode functionNode : Application.getInstance().getASTManager().getFunctionNodes())
              if (map.containsKey(functionNode.getEntryNode().getID()))
                functionNodes.add(functionNode);
            Object [] array = functionNodes.toArray();
            Vector<Object> resultList = new Vector<Object>();
            // Sorts the filtered array in place before it is returned. It runs on every refresh,
            // so the order always follows the current criterion and direction.
            Arrays.sort(array,new Comparator<Object>()
            {
              @Override
              public int compare(Object first, Object second)
              {
                if (first instanceof ASTFunctionNode && second instanceof ASTFunctionNode)
                {
                  ASTFunctionNode firstNode = (ASTFunctionNode) first;
                  ASTFunctionNode secondNode = (ASTFunctionNode) second;
                  boolean PACKAGES = false;
                  boolean FILES = false;
                  HashMap<Integer,int[]> map = container.getInvokationMap();  
                  // A factor of -1 negates every comparison result, which reverses whichever
                  // criterion is active.
                  int factor = reverseSort ? -1 : 1;
                  switch (sortCriterium)
                  {
                    case name:
                      // Compares the same getFullyQualifiedName(false, false) text that column 0
                      // displays.
                      return factor * firstNode.getFullyQualifiedName(PACKAGES,FILES).compareTo(secondNode.getFullyQualifiedName(PACKAGES,FILES));
                    case nrPaths:
                      // Subtracts the counts. For example, 5 paths against 3 gives 2, which puts
                      // the 5-path function after the 3-path one in ascending order.
                      return factor * (map.get(firstNode.getEntryNode().getID())[0]-map.get(secondNode.getEntryNode().getID())[0]);
                    case lvl1:
                      return factor * (map.get(firstNode.getEntryNode().getID())[1]-map.get(secondNode.getEntryNode().getID())[1]);
                    case lvl2:
                      return factor * (map.get(firstNode.getEntryNode().getID())[2]-map.get(secondNode.getEntryNode().getID())[2]);
                    case lvl3:
                      return factor * (map.get(firstNode.getEntryNode().getID())[3]-map.get(secondNode.getEntryNode().getID())[3]);
                  }
                }
                // Elements that are not function nodes compare as equal.
                return 0;
              }
            });
            resultList.addAll(Arrays.asList(array));
            return resultList.toArray();            
          }
          else
          {
            // Any input that is not an ITestContainer yields an empty table.
            return new Object[0];
          }       
        }        
        @Override
        public Object [] getChildren( Object parentElement )
        {
          // The list is flat: no element has children or a parent.
          return null;
        }
        @Override
        public Object getParent( Object element )
        {
          return null;
        }
        @Override
        public boolean hasChildren( Object element )
        {
          return false;
        }
    });
    fileViewer.setLabelProvider(new ITableLabelProvider()
    {          
        @Override
        public void addListener( ILabelProviderListener listener )
        {
          // Nothing interesting         
        }
        @Override
        public void dispose()
        {
          // Nothing interesting        
        }
        @Override
        public boolean isLabelProperty( Object element, String property )
        {
          return false;        
        }
        @Override
        public void removeListener( ILabelProviderListener listener )
        {
          // Nothing interesting         
        }       
        @Override
        public Image getColumnImage( Object element, int columnIndex )
        {         
          return null; // Icons are not really necessary in this case... 
        }
        @Override
        public String getColumnText( Object element, int columnIndex )
        {
          if (element instanceof ASTFunctionNode)
          {
            // Columns 1 to 4 read map indices 0 to 3. For example, "#Paths" at index 1 reads [0],
            // and "Lvl 3" at index 4 reads [3].
            if (columnIndex != 0)
            {              
              return container.getInvokationMap().get(((ASTFunctionNode) element).getEntryNode().getID())[columnIndex-1]+"";              
            }
            // Column 0 shows the name used for sorting by name.
            return ((ASTFunctionNode) element).getFullyQualifiedName(false,false);
          }
          else
            return null;
        }
    });
    // Setting the input triggers getElements, which builds and sorts the initial rows.
    fileViewer.setInput(container);
    return contents;
  }

  
  @Override
  protected void okPressed()
  {
    // OK only closes the dialog; nothing is saved.
    super.okPressed();   
  }
}
