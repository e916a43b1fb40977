/*
 * Builds the fixed initial layout of the debug perspective, with the editor area hidden and parts
 * unable to move. Views are stacked in three folders: a centre folder in the editor area's place,
 * a left folder split off the centre one, and a lower-left folder split off the left one.
 */
package sota.app;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import sota.gui.views.NodeView;
import sota.gui.views.SourceView;

public class DebugPerspective implements IPerspectiveFactory 
{

  public static final String PERSPECTIVE_ID = "sota.debugperspective";
  
  public void createInitialLayout(IPageLayout layout) {
      String editorArea = layout.getEditorArea();
      layout.setEditorAreaVisible(false);
      // do not allow move of the window parts
      layout.setFixed(true); 
      
      IFolderLayout CenterFolder = layout.createFolder(
              "CenterFolder", //NON-NLS-1
              IPageLayout.LEFT, 1.00f, 
              editorArea); 
      

      // Folders are placed relative to each other by string id, so "CenterFolder" must match the
      // id given above; 0.255f splits off about a quarter of its width.
      IFolderLayout LeftFolder = layout.createFolder(
              "LeftFolder", //NON-NLS-1
              IPageLayout.LEFT, 0.255f, 
              "CenterFolder"); 
      
      // Splits the left folder's height, so the two views added last sit below the project view.
      IFolderLayout LowerLeftFolder = layout.createFolder(
              "LowerLeftFolder", //NON-NLS-1
              IPageLayout.BOTTOM, 0.60f, 
              "LeftFolder"); 

      CenterFolder.addView(SourceView.ID); 
      CenterFolder.addView("sota.cfgview");
      CenterFolder.addView("sota.coverageview");
      CenterFolder.addView("sota.metricsview");
      CenterFolder.addView(NodeView.ID);
      CenterFolder.addView("sota.logview");
      
      LeftFolder.addView("sota.projectview"); 
      
      LowerLeftFolder.addView("sota.testview"); 
      LowerLeftFolder.addView("sota.ischemeview");
  }
}
