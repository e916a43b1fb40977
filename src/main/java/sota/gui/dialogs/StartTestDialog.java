/*
 * Builds a JFace dialog that collects a test name, description, IScheme choice and rerun/build/run
 * options, and passes them to the AST manager's configuration when OK is pressed. createDialogArea
 * lays out three sections in one three-column grid: the input fields with the IScheme combo, a
 * project tree with a level legend that the Details toggle shows or hides, and the option check
 * boxes. Two shared fields, the trimmed name and the combo index, plus the rerun check box decide
 * in updateDialogStatus whether OK is enabled and which message is shown. updateButtonStatus keeps
 * the check boxes, combo and explanation labels consistent, and the dialog also answers the
 * IProjectTreeView queries used to fill and sort the tree.
 */
package sota.gui.dialogs;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import sota.app.Application;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.IScheme;
import sota.ast.util.ProjectConfig;
import sota.gui.provider.IProjectTreeView;
import sota.gui.provider.InstrumentationLabelProvider;
import sota.gui.provider.ProjectContentProvider;

/** This Dialog is responsible for the initialization of an new test record.
  */
public class StartTestDialog
extends TitleAreaDialog 
implements IProjectTreeView
{
	// members
	private Text testName,
				 testDesc,
				 runArgs;
	private Combo combo;	
	private TreeViewer tv = null;
	/**
	 * Trimmed test name, kept current by the name field's modify listener; while it is empty OK
	 * stays disabled.
	 */
	private String text = "";
	/**
	 * Combo index of the chosen IScheme; 0 is the blank first entry, so only values above 0 count
	 * as a real choice, and a rerun forces it back to 0.
	 */
	private int selection = 0;
	private Button runButton,
				 buildButton,
				 rerunButton,
				 expandButton,
				 collapseButton;
	private Label label1,
				  label2,
				  lvl0Text,
				  lvl1Text,
				  lvl2Text,
				  lvl3Text,
				  emptyLabel;
	
	private CLabel lvl0Label,
				   lvl1Label,
				   lvl2Label,
				   lvl3Label;
	private Group iSchemeGroup,
	 			  testOptionGroup;
	
	public StartTestDialog(Shell parentShell) 
	{
		super(parentShell);
	}
	
	@Override
	protected void setShellStyle(int newShellStyle) 
	{
		// Adds a title bar, border and resizing to whatever style the framework passes in, so the
		// user can resize the window.
		super.setShellStyle(newShellStyle | SWT.DIALOG_TRIM | SWT.RESIZE);
	}
	
	@Override
	public Control createContents(Composite parent) 
	{
		Control contents = super.createContents(parent);
		setTitle("Start test");
		setMessage("Please select a name for the testcase.");
		// The button bar only exists once super.createContents has run, so OK is disabled here
		// rather than in createDialogArea; a first keystroke in the name field re-evaluates it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return contents;
	}
	
	@Override
	public Control createDialogArea(Composite parent) 
	{
		Composite contents = (Composite) super.createDialogArea(parent);
		Composite area = new Composite(contents, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// define layout
		GridLayout layout = new GridLayout();
		// Column one holds captions, column two the fields and combo, and column three the Details
		// toggle; full-width rows span all three.
		layout.numColumns = 3;
		layout.marginHeight = 10;
		layout.marginWidth 	= 10;
		layout.makeColumnsEqualWidth = false;
		area.setLayout(layout);
		// define GUI
		createTestDataFields(area);
		// Order matters: the combo listener added here needs the combo from createTestDataFields,
		// and the next call creates the check boxes that the listeners and updateButtonStatus
		// read.
		createISchemeInfos(area);
		createTestOptionGroup(area);
		// Details start hidden, so the first layout is the compact form.
		showISchemeDetails(false);
		// fill in GUI content
		area.getParent().getParent().getParent().pack(true);
		// Sets the explanation labels and option states before the dialog is shown; it reads only
		// the check boxes, combo and tree, never the OK button.
		this.updateButtonStatus();
		return contents;
	}
	
	// create input fields for test name and description
	private void createTestDataFields(Composite area)
	{
		Label l1 = new Label(area, SWT.NONE);
		l1.setText("Test name:");
		testName = new Text(area, SWT.BORDER|SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		testName.setLayoutData(data);
		testName.addModifyListener(new ModifyListener()
		{			
			public void modifyText(ModifyEvent e) 
			{
				// Trimming makes a name of only spaces count as empty, so it cannot enable OK.
				text = testName.getText().trim();
				updateDialogStatus();
			}
		});
		
		Label l2 = new Label(area, SWT.NONE);
		l2.setText("Test description:");
		testDesc = new Text(area, SWT.BORDER|SWT.MULTI);
		data = new GridData(GridData.FILL_BOTH);
		data.verticalSpan = 3;
		data.horizontalSpan = 2;
		testDesc.setLayoutData(data);
		
		// These two empty labels fill the first column beside the description field, which spans
		// three rows in the other two columns.
		Label l3 = new Label(area, SWT.NONE);
		
		Label l4 = new Label(area, SWT.NONE);
		
		Label l5 = new Label(area, SWT.NONE);
		l5.setText("Select IScheme:");
		Combo combo = new Combo(area, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY);
		this.combo = combo;
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The blank placeholder takes index 0, so the schemes follow from index 1 in the iteration
		// order of setOfISchemes; e.g. the second scheme sits at index 2.
		combo.add(" ");
		for (Iterator i = Application.getInstance().
				getASTManager().getConfiguration().setOfISchemes.
				iterator(); i.hasNext();)
		{
			IScheme scheme = (IScheme) i.next();
			combo.add(scheme.getName());
		}
		combo.select(0);
		// add expand fold out button for IScheme details
		final Button detailsButton = new Button(area, SWT.TOGGLE);
		Label l6 = new Label(area, SWT.NONE);
		detailsButton.setText("Details");
		detailsButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				showISchemeDetails(detailsButton.getSelection());
				// After showing or hiding, packing an ancestor window lets it grow for the tree
				// and legend or shrink back.
				area.getParent().getParent().getParent().getParent().pack(true);
			}
		});
	}
	
	protected void updateDialogStatus()
	{
		// OK needs a name and either rerun or a real scheme; e.g. name "t1", index 0, rerun
		// unchecked gives disabled and the IScheme message, and choosing index 2 enables it with
		// the instrument message.
		getButton(IDialogConstants.OK_ID).setEnabled(((text.length() > 0) && ((rerunButton.getSelection()) || (selection > 0))));
		if (text.length() == 0)
			setMessage("Please select a name for the testcase.");
		else if (selection == 0 && !rerunButton.getSelection())
			setMessage("Please select an IScheme for testing.");
		else
			setMessage("Press OK to instrument the project.");
	}
	
	// create treeviewer showing the project with the instrumentation of the currently selected IScheme
	private void createISchemeInfos(Composite area)
	{
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.horizontalSpan = 3;		
		final TreeViewer tv = new TreeViewer(area, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		tv.getTree().setLayoutData(data);
		tv.setContentProvider(new ProjectContentProvider(this));
		tv.setLabelProvider(new InstrumentationLabelProvider());
		tv.setInput(Application.getInstance().getASTManager());
		
		this.tv = tv;		
		
		combo.addSelectionListener(new SelectionListener ()
		{
			public void widgetDefaultSelected(SelectionEvent arg0) 
			{
				// A default selection resets the index to 0 and recomputes OK the same way as
				// updateDialogStatus, but leaves the message as it was.
				selection = 0;
				getButton(IDialogConstants.OK_ID).setEnabled(((text.length() > 0) && ((rerunButton.getSelection()) || (selection > 0))));
			}			
			public void widgetSelected(SelectionEvent event) 
			{
				// The item text, not the index, is handed to the configuration; choosing the blank
				// entry passes a single space.
				String iSchemeName = combo.getItem(combo.getSelectionIndex());
				selection = combo.getSelectionIndex();
				updateDialogStatus();				
				Application.getInstance().getASTManager().getConfiguration().setCurrentInstrumentationScheme(iSchemeName);
				// change label provider to match changed IScheme
				tv.setLabelProvider(new InstrumentationLabelProvider(Application.getInstance().getASTManager().getConfiguration().getCurrentIScheme()));
			}
		});
		expandButton = new Button(area, SWT.PUSH); 
		expandButton.setText("Expand all"); 
		expandButton.setLayoutData (new GridData());	
		expandButton.addSelectionListener(new SelectionAdapter ()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				tv.expandAll();
			}
		});
		
		collapseButton = new Button(area, SWT.PUSH); 
		collapseButton.setText("Collapse all");
		collapseButton.setLayoutData (new GridData());
		collapseButton.addSelectionListener(new SelectionAdapter ()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				tv.collapseAll();
			}
		});
		
		// Fills the third column beside the expand and collapse buttons; it needs its own GridData
		// because showISchemeDetails casts it to exclude it.
		emptyLabel = new Label(area, SWT.NONE);
		emptyLabel.setLayoutData(new GridData());
		
		createISchemeDetailGroup(area);
	}
	
	// create legend info for each IScheme level
	private void createISchemeDetailGroup(Composite area)
	{	
		// Two inner columns pair each level's image label with its description; each level label's
		// image comes from the application's image registry.
		iSchemeGroup = new Group(area, SWT.SHADOW_ETCHED_OUT);
		GridLayout grid = new GridLayout(2, false);
		iSchemeGroup.setLayout(grid);
		iSchemeGroup.setText("IScheme Level");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		iSchemeGroup.setLayoutData(data);
		
		lvl0Label = new CLabel(iSchemeGroup, SWT.NONE);
		lvl0Label.setImage(Application.getInstance().getImageRegistry().get("lvl0"));
		lvl0Label.setText("Level 0");
		lvl0Label.setLayoutData(new GridData());
		
		lvl0Text = new Label(iSchemeGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		lvl0Text.setLayoutData(data);
		lvl0Text.setText("No instrumentation, leaves sourcecode as it is.");
		
		lvl1Label = new CLabel(iSchemeGroup, SWT.NONE);
		lvl1Label.setImage(Application.getInstance().getImageRegistry().get("lvl1"));
		lvl1Label.setText("Level 1");
		lvl1Label.setLayoutData(new GridData());
		
		lvl1Text = new Label(iSchemeGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		lvl1Text.setLayoutData(data);
		lvl1Text.setText("Instruments cfg-relevant blocks, standard coverage analysis.");
		
		lvl2Label = new CLabel(iSchemeGroup, SWT.NONE);
		lvl2Label.setImage(Application.getInstance().getImageRegistry().get("lvl2"));
		lvl2Label.setText("Level 2");
		lvl2Label.setLayoutData(new GridData());
		
		lvl2Text = new Label(iSchemeGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		lvl2Text.setLayoutData(data);
		lvl2Text.setText("Instruments also conditions, enables analysis of condition coverage.");
		
		lvl3Label = new CLabel(iSchemeGroup, SWT.NONE);
		lvl3Label.setImage(Application.getInstance().getImageRegistry().get("lvl3"));
		lvl3Label.setText("Level 3");
		lvl3Label.setLayoutData(new GridData());
		
		lvl3Text = new Label(iSchemeGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		lvl3Text.setLayoutData(data);
		lvl3Text.setText("Full instrumentation, every single statement is instrumented.");
	}
	
	// create option checkboxes for rerunning, building and running the instrumented sourcecode
	private void createTestOptionGroup(Composite area)
	{
		testOptionGroup = new Group(area, SWT.SHADOW_ETCHED_OUT);
		GridLayout grid = new GridLayout(2, false);
		testOptionGroup.setLayout(grid);
		testOptionGroup.setText("Test Options");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		testOptionGroup.setLayoutData(data);
		
		rerunButton = new Button(testOptionGroup, SWT.CHECK);
		rerunButton.setText("Rerun configuration. Don't change sources or binaries.");
		rerunButton.addSelectionListener(new SelectionAdapter ()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// update legend labels, then OK, which a rerun allows without an IScheme
				updateButtonStatus();
				updateDialogStatus();
			}
			
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		rerunButton.setLayoutData(data);
		// force a rerun depending on the source status
		if (Application.getInstance().getASTManager().getSourceStatus() == ProjectConfig.DIRTY)
		{
			rerunButton.setEnabled(false);
			rerunButton.setSelection(true);
		}		
		
		buildButton = new Button(testOptionGroup, SWT.CHECK);
		buildButton.setText("Build project");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		buildButton.setLayoutData(data);
		buildButton.addSelectionListener(new SelectionAdapter ()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// update legend labels
				updateButtonStatus();				
			}			
		});
		
		runButton = new Button(testOptionGroup, SWT.CHECK);
		runButton.setText("Run project        Arguments:");
		data = new GridData(SWT.NONE);
		data.horizontalSpan = 1;
		runButton.setLayoutData(data);
		runButton.addSelectionListener(new SelectionAdapter ()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// update legend labels
				updateButtonStatus();				
			}			
		});
		if (Application.getInstance().getASTManager().getSourceStatus() == ProjectConfig.DIRTY)
		{
			runButton.setEnabled(true);
			// In the dirty case the run box starts from the configuration's runProject flag,
			// though updateButtonStatus afterwards decides whether it stays enabled.
			runButton.setSelection(Application.getInstance().getConfiguration().runProject ? true : false);
		}
		
		runArgs = new Text(testOptionGroup, SWT.SINGLE|SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		runArgs.setLayoutData(data);
		
		label1 = new Label(testOptionGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		// Gives the first explanation line a preferred width of 420 pixels instead of sizing it by
		// its text, which changes whenever an option is toggled.
		data.widthHint=420;
		label1.setLayoutData(data);
		
		label2 = new Label(testOptionGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label2.setLayoutData(data);
		
	}
	
	// show/hide group - don't just gray them
	protected void showISchemeDetails(boolean b) 
	{
		// Hiding alone would still reserve space, so each control's GridData is also excluded
		// below; every one of these controls was given a GridData when created, which the casts
		// rely on.
		tv.getTree().setVisible(b);
        expandButton.setVisible(b);
        collapseButton.setVisible(b);
        emptyLabel.setVisible(b);
        iSchemeGroup.setVisible(b);
        lvl0Label.setVisible(b);
        lvl1Label.setVisible(b);
        lvl2Label.setVisible(b);
        lvl3Label.setVisible(b);
        lvl0Text.setVisible(b);
        lvl1Text.setVisible(b);
        lvl2Text.setVisible(b);
        lvl3Text.setVisible(b);

        ((GridData)tv.getTree().getLayoutData()).exclude = !b;
		((GridData)expandButton.getLayoutData()).exclude = !b;
		((GridData)collapseButton.getLayoutData()).exclude = !b;
		((GridData)emptyLabel.getLayoutData()).exclude = !b;
		((GridData)iSchemeGroup.getLayoutData()).exclude = !b;
		((GridData)lvl0Label.getLayoutData()).exclude = !b;
		((GridData)lvl1Label.getLayoutData()).exclude = !b;
		((GridData)lvl2Label.getLayoutData()).exclude = !b;
		((GridData)lvl3Label.getLayoutData()).exclude = !b;
		((GridData)lvl0Text.getLayoutData()).exclude = !b;
		((GridData)lvl1Text.getLayoutData()).exclude = !b;
		((GridData)lvl2Text.getLayoutData()).exclude = !b;
		((GridData)lvl3Text.getLayoutData()).exclude = !b;
	}
	
	
	// update legend labels and option states
	private void updateButtonStatus()
	{
		// Worked example with rerun unchecked: build and run checked give "...IScheme, compiles
		// and runs project.", build only gives "...IScheme and compiles project.", and build
		// unchecked gives "...IScheme." whatever run says.
		if (rerunButton.getSelection())
		{
			label1.setText("Rerun a test - changes the name of the current test, but leaves the sourcecode" );
			label2.setText("and the binaries untouched" + (runButton.getSelection() ? ". Runs project." : "."));
		} 
		else 
		{
			label1.setText("Instruments the project with the chosen IScheme" 
					  			+ (buildButton.getSelection() ? 
							  	   ((runButton.getSelection() ? ", " : " and") 
							  	   + (buildButton.getSelection() ? " compiles" : "")
						  		   + (runButton.getSelection() ? " and runs project." : " project."))
						  		   : "."));
			label2.setText("");
		}
		
		if (rerunButton.getSelection())
		{
			buildButton.setSelection(false);
			buildButton.setEnabled(false);
			// In rerun mode build is cleared and locked, and run is allowed when the runScript
			// string is non-empty; the combo is cleared and disabled and the tree refreshed.
			runButton.setEnabled(Application.getInstance().getConfiguration().runScript.length() > 0);
			selection = 0;	
			combo.deselectAll();
			combo.setEnabled(false);
			tv.refresh();
			
	} else
	{
		combo.setEnabled(true);
		// File.length() is 0 for a missing file, so build is offered only when both the Ant
		// location preference and the Ant build file name existing, non-empty files.
		buildButton.setEnabled(new File(PlatformUI.
				getPreferenceStore().getString("GeneralAntLocation")).length() > 0
				&& new File(Application.getInstance().getConfiguration().antBuildFile).length() > 0);
		// Running requires building in this mode, and then an existing, non-empty run script;
		// otherwise run is unchecked and disabled.
		if (buildButton.isEnabled() && buildButton.getSelection())
			runButton.setEnabled(new File(Application.getInstance().getConfiguration().runScript).length() > 0);
		else{
			runButton.setSelection(false);
			runButton.setEnabled(false);
		}
	}

	// The arguments field is usable only while the run box is checked.
	runArgs.setEnabled(runButton.getSelection());
}

    protected void okPressed() {
        // Compares the untrimmed text; OK cannot be enabled with an empty trimmed name.
        if (testName.getText().equals("")) return;
        // After a rerun cleared the combo its index is -1, so null is passed as the scheme name;
        // otherwise the item text, possibly the blank entry, is passed with the option flags.
        Application.getInstance().getASTManager().getConfiguration().setNewTest(testName.getText(),
                testDesc.getText(),
                combo.getSelectionIndex() >= 0
                        ? combo.getItem(combo.getSelectionIndex())
                        : null,
                rerunButton.getSelection(),
                buildButton.getSelection(),
                runButton.getSelection(),
                runArgs.getText());
        // The framework's okPressed sets the OK return code and closes the dialog, so the
        // configuration is updated before the window goes away.
        super.okPressed();
    }
    
    /**
     * Selection requests from the tree interface are ignored by this dialog.
     */
    public void select(Object o) {
    }

    /**
     * A new comparator on each call: two scope nodes compare by their fully qualified names, built
     * without package names but with files as the flags below say, and any pair with another kind
     * of object compares as equal.
     */
    public Comparator getComparator() {
		return new Comparator() {
			public int compare(Object o0, Object o1) {
				if ((o0 instanceof IScopeNode)
						&& (o1 instanceof IScopeNode)) {
					IScopeNode n0 = (IScopeNode) o0;
					IScopeNode n1 = (IScopeNode) o1;
					return n0.getFullyQualifiedName(showPackageNames(), 
							showFiles()).compareTo(
							n1.getFullyQualifiedName(showPackageNames(), 
							showFiles()));
				}
				return 0;
			}
		};
	}

	/**
	 * Fixed answers to the tree view queries: inner classes, files and classes are shown, while
	 * package names, a flat list and a project line are not.
	 */
	public boolean showInnerClasses() {
		return true;
	}

	public boolean showPackageNames() {
		return false;
	}

	public boolean showFiles() {
		return true;
	}

	public boolean showFlat() {
		return false;
	}

	public boolean showClasses() {
		return true;
	}

	public boolean showProjectLine() {
		return false;
	}
}
