package sota.app;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import sota.gui.preferences.PreferenceInitializer;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{

  public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
  {
    super(configurer);
  }

  public ActionBarAdvisor createActionBarAdvisor(
      IActionBarConfigurer configurer)
  {
    return new ApplicationActionBarAdvisor(configurer);
  }

  public void preWindowOpen()
  {      
    // Must run first, because the language spec check at the end goes through
    // Application.getInstance().
    sota.app.Application.createInstance();
    
    IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

    configurer.setInitialSize(new Point(1024, 768));
    configurer.setShowMenuBar(true);
    configurer.setShowCoolBar(true);
    configurer.setShowStatusLine(true);
    configurer.setTitle("SOTA");
    // With the perspective bar hidden, perspectives can be changed only through
    // switchPerspectiveAction.
    configurer.setShowPerspectiveBar(false);

	// initialize preference store with default values
    new PreferenceInitializer().initializeDefaultPreferences(); 
    
    if(PlatformUI.getPreferenceStore().getBoolean("GeneralCreateLog") == true)
    {
      // either sota.log is used, or a dated name is chosen that does not
      // collide with an existing log file
      String sFile;
      
      // overwrite log we always use sota.log as default name
      if(PlatformUI.getPreferenceStore().getBoolean("GeneralOverwriteLog") == true)
      {
        sFile = "sota.log";
      }
      // otherwise the log is named after the current date
      else 
      {
        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        sFile = "sota"+df.format(dt); 
       
        // does the log with this name already exist
        File file = new File(sFile+".log");
        if(file.exists() == true)
        {
          int i = 1;
          // Picks the first free suffix. If sota<date>.log and sota<date>_1.log both exist, the
          // log becomes sota<date>_2.log.
          while((file = new File(sFile+"_"+i+".log")).exists() == true)
          {
           i++;
          }
          sFile = sFile+"_"+i+".log";
        }
        else
        {
          sFile = sFile+".log"; 
        }
          
      }
      
      sota.Logger.setLogWriter(sFile,"SOTA coverage tool v1.0 ", "SOTA LogFile ");
    } 
    
    // read the language specifications
    if(Application.getInstance().getASTManager().readLanguageSpecs() == false) 
    {
      sota.Logger.log("\n\t No appriopriate LanguageSpecification found!");
      Application.getInstance().stop(); 
    } 
  }
}
