package sota.app;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window in the simple perspective; the debug perspective is reached only
 * through the Debug Modus action.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{

  public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
      IWorkbenchWindowConfigurer configurer)
  {
    return new ApplicationWorkbenchWindowAdvisor(configurer);
  }

  public String getInitialWindowPerspectiveId()
  {
    return SimplePerspective.PERSPECTIVE_ID;
  }
}
