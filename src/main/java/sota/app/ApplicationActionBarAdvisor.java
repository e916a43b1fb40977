/*
 * Builds the application window's actions once and places them in the menu bar, in a toolbar on
 * the cool bar and in the status line. The ActionBarAdvisor base class calls makeActions before
 * the fill methods. Every menu and toolbar entry is therefore one of the fields assigned there,
 * and the menu and the toolbar share the same instance. The two run actions are wrapped in one
 * drop-down, and only that drop-down appears in the Tasks menu and the toolbar. Two text items are
 * inserted into the status line before the base class fills it.
 */
package sota.app;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

import sota.gui.action.BuildProjectAction;
import sota.gui.action.HelpAction;
import sota.gui.action.SwitchPerspectiveAction;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{

  // Actions - important to allocate these only in makeActions, and then use
  // them
  // in the fill methods. This ensures that the actions aren't recreated
  // when fillActionBars is called with FILL_PROXY.
  private IWorkbenchAction aboutAction;
  private IWorkbenchAction exitAction;

  private IWorkbenchAction newProjectAction;
  private IWorkbenchAction selectSourcesAction;
  private IWorkbenchAction recoverProjectAction;
  private IWorkbenchAction readLogsAction;
  private IWorkbenchAction restoreSourcesAction;
  private IWorkbenchAction newInstrumentationSchemeAction;
  private IWorkbenchAction openProjectAction;
  private IWorkbenchAction saveProjectAction;
  private IWorkbenchAction closeProjectAction;
  private IWorkbenchAction startTestAction;
  private IWorkbenchAction buildProjectAction;
  private IWorkbenchAction showCoverageAction;
  private IWorkbenchAction runProjectAction;
  private IWorkbenchAction runProjectArgsAction;
  /**
   * Held as a plain IAction, not an IWorkbenchAction. It is built from the two run actions and is
   * the only run entry the menu and toolbar show. It is not added to actionList.
   */
  private IAction runDropDownAction;
  private IWorkbenchAction createReportAction;
  private IWorkbenchAction preferenceAction;
  private IWorkbenchAction configureProjectAction;
  private IWorkbenchAction stopTestAction;
  private IWorkbenchAction helpAction;
  private IWorkbenchAction switchPerspectiveAction; 
   
  /**
   * Collects 21 of the workbench actions created in makeActions; runProjectArgsAction and
   * runDropDownAction are not among them.
   */
  private ArrayList<IWorkbenchAction> actionList; 
  
  // if true, all actions are enabled.
  private boolean ENABLE_ALL = false;
  
  /**
   * The list is created here so that it already exists when the base class later calls makeActions
   * to fill it.
   */
  public ApplicationActionBarAdvisor(IActionBarConfigurer configurer)
  {
    super(configurer);
    actionList = new ArrayList<IWorkbenchAction>();
  }

  /**
   * Every action is registered right after it is built, and all but saveProjectAction receive the
   * window.
   */
  protected void makeActions(final IWorkbenchWindow window)
  {
    // Creates the actions and registers them.
    // Registering is needed to ensure that key bindings work.
    // Registering also provides automatic disposal of the actions when
    // the window is closed.

    exitAction = ActionFactory.QUIT.create(window);
    register(exitAction);

    aboutAction = ActionFactory.ABOUT.create(window);
    register(aboutAction);

    helpAction =  new HelpAction(window);
    register(helpAction);
    
    switchPerspectiveAction = new SwitchPerspectiveAction(window);  
    register(switchPerspectiveAction);
    
    newProjectAction = new sota.gui.action.NewProjectAction(window);
    register(newProjectAction);

    selectSourcesAction = new sota.gui.action.SelectSourcesAction(window);
    register(selectSourcesAction);

    recoverProjectAction = new sota.gui.action.RecoverProjectAction(window);
    register(recoverProjectAction);

    readLogsAction = new sota.gui.action.ReadLogsAction(window);
    register(readLogsAction);

    restoreSourcesAction = new sota.gui.action.RestoreSourcesAction(window);
    register(restoreSourcesAction);

    newInstrumentationSchemeAction = new sota.gui.action.NewISchemeAction(
        window);
    register(newInstrumentationSchemeAction);

    // Unlike the others, this action is constructed without the window.
    saveProjectAction = new sota.gui.action.SaveProjectAction();
    register(saveProjectAction);

    openProjectAction = new sota.gui.action.OpenProjectAction(window);
    register(openProjectAction);
    
    closeProjectAction = new sota.gui.action.CloseProjectAction(window);
    register(closeProjectAction);
    
    startTestAction = new sota.gui.action.StartTestAction(window);
    register(startTestAction);
    
    stopTestAction = new sota.gui.action.StopTestAction(window);
    register(stopTestAction);
    
    buildProjectAction = new BuildProjectAction(window);
    register(buildProjectAction);
    
    runProjectAction = new sota.gui.action.RunProjectAction(window);
    register(runProjectAction);
    
    runProjectArgsAction = new sota.gui.action.RunProjectArgsAction(window);
    register(runProjectArgsAction);
    
    // The drop-down must be created after both run actions because it takes them as constructor
    // arguments. The two set calls then give each run action a reference back to it. The casts
    // succeed because these fields were assigned those concrete classes just above.
    runDropDownAction = new sota.gui.action.RunDropDownAction(runProjectAction, runProjectArgsAction);
    register(runDropDownAction); 
    ((sota.gui.action.RunProjectAction)runProjectAction).setDropDownAction((sota.gui.action.RunDropDownAction)runDropDownAction);
    ((sota.gui.action.RunProjectArgsAction)runProjectArgsAction).setDropDownAction((sota.gui.action.RunDropDownAction)runDropDownAction);
    
    showCoverageAction = new sota.gui.action.ShowCoverageAction(window);
    register(showCoverageAction);
    
    createReportAction = new sota.gui.action.CreateReportAction(window);
    register(createReportAction);
    
    preferenceAction = ActionFactory.PREFERENCES.create(window);
    register(preferenceAction);
    
    configureProjectAction = new sota.gui.action.ConfigureProjectAction(window);
    register(configureProjectAction);
    
    // The list order differs from the creation order; the drop-down and runProjectArgsAction are
    // left out.
    actionList.add(aboutAction);
    actionList.add(exitAction);
    actionList.add(newProjectAction);
    actionList.add(selectSourcesAction);
    actionList.add(recoverProjectAction);
    actionList.add(readLogsAction);
    actionList.add(restoreSourcesAction);
    actionList.add(newInstrumentationSchemeAction);
    actionList.add(openProjectAction);
    actionList.add(saveProjectAction);
    actionList.add(closeProjectAction);
    actionList.add(startTestAction);
    actionList.add(buildProjectAction);
    actionList.add(showCoverageAction);
    actionList.add(runProjectAction);
    actionList.add(createReportAction);
    actionList.add(preferenceAction);
    actionList.add(configureProjectAction);
    actionList.add(stopTestAction);
    actionList.add(helpAction);   
    actionList.add(switchPerspectiveAction);
    
    // With the flag false, this block is skipped and each action keeps the enabled state its own
    // constructor gave it. When true, the 21 actions above are enabled, but runProjectArgsAction
    // and runDropDownAction are not touched.
    if (ENABLE_ALL)
    {
      aboutAction.setEnabled(true);
      exitAction.setEnabled(true);
      newProjectAction.setEnabled(true);
      selectSourcesAction.setEnabled(true);
      recoverProjectAction.setEnabled(true);
      readLogsAction.setEnabled(true);
      restoreSourcesAction.setEnabled(true);
      newInstrumentationSchemeAction.setEnabled(true);
      openProjectAction.setEnabled(true);
      saveProjectAction.setEnabled(true);
      closeProjectAction.setEnabled(true);
      startTestAction.setEnabled(true);
      buildProjectAction.setEnabled(true);
      showCoverageAction.setEnabled(true);
      runProjectAction.setEnabled(true);
      createReportAction.setEnabled(true);
      preferenceAction.setEnabled(true);
      configureProjectAction.setEnabled(true);
      stopTestAction.setEnabled(true);
      helpAction.setEnabled(true);
      switchPerspectiveAction.setEnabled(true);
    }

  }
  
  /**
   * Adds four menus, left to right: Project, Tasks, Configuration, Help. Project and Help use the
   * workbench ids M_FILE and M_HELP, while Tasks and Configuration use plain string ids. The
   * ampersand marks each menu's mnemonic letter.
   */
  protected void fillMenuBar(IMenuManager menuBar)
  {
    MenuManager fileMenu = new MenuManager("&Project",
        IWorkbenchActionConstants.M_FILE);
    fileMenu.add(newProjectAction);
    fileMenu.add(openProjectAction);
    fileMenu.add(saveProjectAction);
    fileMenu.add(closeProjectAction);
    fileMenu.add(new Separator());
    fileMenu.add(recoverProjectAction);
    fileMenu.add(new Separator());
    fileMenu.add(exitAction);

    MenuManager launchMenu = new MenuManager("&Tasks",
        "launch");
    launchMenu.add(newInstrumentationSchemeAction);
    launchMenu.add(new Separator());
    launchMenu.add(startTestAction);
    launchMenu.add(stopTestAction);
    launchMenu.add(createReportAction);
    launchMenu.add(new Separator());
    launchMenu.add(buildProjectAction);
    // Only the drop-down goes in the menu; both run variants are reached through it.
    launchMenu.add(runDropDownAction);
    launchMenu.add(restoreSourcesAction);
    launchMenu.add(readLogsAction);
    launchMenu.add(new Separator());
    launchMenu.add(showCoverageAction);
    
    MenuManager preferencesMenu = new MenuManager("&Configuration",
        "configuration");
    preferencesMenu.add(configureProjectAction);
    preferencesMenu.add(selectSourcesAction);
    preferencesMenu.add(new Separator());
    preferencesMenu.add(preferenceAction);
    preferencesMenu.add(new Separator());
    preferencesMenu.add(switchPerspectiveAction);
    
    MenuManager helpMenu = new MenuManager("&Help",
        IWorkbenchActionConstants.M_HELP);
  
    helpMenu.add(helpAction);
    helpMenu.add(new Separator());
    helpMenu.add(aboutAction);

    menuBar.add(fileMenu);
    menuBar.add(launchMenu);
    menuBar.add(preferencesMenu);
    menuBar.add(helpMenu);
  }

  /**
   * The base fillCoolBar runs first. Then one toolbar, created with the cool bar's own style,
   * takes every entry. Its layout repeats the Tasks menu exactly, including its separators,
   * preceded by the first three Project menu entries.
   */
  @Override
  protected void fillCoolBar(ICoolBarManager mgr)
  {
    super.fillCoolBar(mgr);
    IToolBarManager toolbar = new ToolBarManager(mgr.getStyle());
    mgr.add(toolbar);
    
    // selectSourcesAction, configureProjectAction, preferenceAction,
    // switchPerspectiveAction and closeProjectAction are not inserted into the toolbar 
    toolbar.add(newProjectAction);
    toolbar.add(openProjectAction);
    toolbar.add(saveProjectAction);
    toolbar.add(new Separator());
    toolbar.add(newInstrumentationSchemeAction);
    toolbar.add(new Separator());
    toolbar.add(startTestAction);
    toolbar.add(stopTestAction);
    toolbar.add(createReportAction);
    toolbar.add(new Separator());
    toolbar.add(buildProjectAction);
    // the run actions are packed into the drop down menu 
    toolbar.add(runDropDownAction);
    toolbar.add(restoreSourcesAction);
    toolbar.add(readLogsAction);
    toolbar.add(new Separator());
    toolbar.add(showCoverageAction);
  }
  
  /**
   * Each status item starts at CLEAN, and its id ("Sourcecode", "Parsedcode") is the handle used
   * to place it and to find it again.
   */
  @Override
  protected void fillStatusLine(IStatusLineManager statusLine)
  {
    // add the status items before the super class fills the status line
    StatusLineContributionItem slci = new StatusLineContributionItem("Sourcecode");
    slci.setVisible(true);
    slci.setText("Status source code: CLEAN  ");
    // insertBefore needs an item with the id BEGIN_GROUP to be present already; the source code
    // item lands just before it.
    statusLine.insertBefore("BEGIN_GROUP", slci);
    slci = new StatusLineContributionItem("Parsedcode");
    // Relies on the previous item already being in the manager under the id "Sourcecode", so the
    // two inserts must keep this order; the resulting order is Sourcecode, then Parsedcode.
    statusLine.insertAfter("Sourcecode", slci);
    slci.setVisible(true);
    slci.setText("Status parsed sources: CLEAN  ");
    
    super.fillStatusLine(statusLine);
  }
  
}
