package sota.app;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import sota.gui.views.SourceView;

/**
 * Same arrangement as DebugPerspective but without the node and log views, and with slightly
 * different split ratios.
 */
public class SimplePerspective implements IPerspectiveFactory
{
  public static final String PERSPECTIVE_ID = "sota.simpleperspective";

  public void createInitialLayout(IPageLayout layout)
  {
    String editorArea = layout.getEditorArea();
    layout.setEditorAreaVisible(false);
    // do not allow move of the window parts
    layout.setFixed(true);

    IFolderLayout CenterFolder = layout.createFolder("CenterFolder", // NON-NLS-1
        IPageLayout.LEFT, 1f, editorArea);

    // The left column gets 25% of the width.
    IFolderLayout LeftFolder = layout.createFolder("LeftFolder", // NON-NLS-1
        IPageLayout.LEFT, 0.25f, "CenterFolder");

    // The project view keeps the top 55% of the column, and this folder gets the lower 45%.
    IFolderLayout LowerLeftFolder = layout.createFolder("LowerLeftFolder", // NON-NLS-1
        IPageLayout.BOTTOM, 0.55f, "LeftFolder");

    // init center folder with views
    CenterFolder.addView(SourceView.ID);

    CenterFolder.addView("sota.cfgview");

    CenterFolder.addView("sota.coverageview");

    CenterFolder.addView("sota.metricsview");

    // init left folder with views
    LeftFolder.addView("sota.projectview");

    // init lower left folder with views
    LowerLeftFolder.addView("sota.testview");

    LowerLeftFolder.addView("sota.ischemeview");
  }
}
