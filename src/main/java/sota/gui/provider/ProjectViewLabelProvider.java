/*
 * Supplies the icon and the text for each row of the project tree: the project-name string, file
 * nodes, function nodes and class nodes. Icons come from the application's image registry, chosen
 * by node kind, then by visibility or nesting, then by whether the owning file node reports
 * isDirty. Text depends on the flags of the shared IProjectTreeView, read again on every call, so
 * a change to those flags shows up on the next refresh. The listener methods do nothing and
 * isLabelProperty returns false.
 */
package sota.gui.provider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;

public class ProjectViewLabelProvider implements ILabelProvider {

    private IProjectTreeView projectTreeView;

    public ProjectViewLabelProvider(IProjectTreeView projectTreeView) {
        this.projectTreeView = projectTreeView;
    }

    /**
     * Types are tested in the order String, FileNode, ASTFunctionNode, ASTClassNode; any other
     * element, such as the ASTManager, gets the "jfile" key.
     */
    public Image getImage(Object object) {
        // Project Line
        if (object instanceof String) {
            // The project line arrives as a plain String; an instrumented project reuses the same
            // key that a dirty file gets.
            if (ASTManager.isInstrumented((String) object))
                return Application.getInstance().getImageRegistry().get("djfile");
            else
                return Application.getInstance().getImageRegistry().get("dfile");
        }
        // file
        if (object instanceof FileNode) {
            if (((FileNode) object).isDirty())
                return Application.getInstance().getImageRegistry().get("djfile");
            else
                return Application.getInstance().getImageRegistry().get("jfile");
        }
        // method
        if (object instanceof ASTFunctionNode) {
            // Private is tested before protected, so a method that is neither falls through to the
            // pair of keys at the end. The dirty check uses the method's file node, not the method
            // itself.
            if (((ASTFunctionNode) object).isPrivate()) {
                if (((ASTFunctionNode) object).getFileNode().isDirty())
                    return Application.getInstance().getImageRegistry().get("dprivmethod");
                else
                    return Application.getInstance().getImageRegistry().get("privatemethod");
            }
            if (((ASTFunctionNode) object).isProtected()) {
                if (((ASTFunctionNode) object).getFileNode().isDirty())
                    return Application.getInstance().getImageRegistry().get("dprotmethod");
                else
                    return Application.getInstance().getImageRegistry().get("protectedmethod");
            }
            if (((ASTFunctionNode) object).getFileNode().isDirty())
                return Application.getInstance().getImageRegistry().get("dpubmethod");
            else
                return Application.getInstance().getImageRegistry().get("method");
        }
        // class
        if (object instanceof ASTClassNode) {
            // Top-level and nested classes use separate key pairs, each split again by the file's
            // dirty state.
            if (((ASTClassNode) object).isTopLevel()) {
                if (((ASTClassNode) object).getFileNode().isDirty())
                    return Application.getInstance().getImageRegistry().get("dclass");
                else
                    return Application.getInstance().getImageRegistry().get("class");
            } else {
                if (((ASTClassNode) object).getFileNode().isDirty())
                    return Application.getInstance().getImageRegistry().get("diclass");
                else
                    return Application.getInstance().getImageRegistry().get("innerclass");
            }
        }
        return Application.getInstance().getImageRegistry().get("jfile");
    }

    public String getText(Object element) {
        // The three flags are read once, so all branches below see the same settings.
        boolean showFlat = projectTreeView.showFlat();
        boolean showPackages = projectTreeView.showPackageNames();
        boolean showFiles = projectTreeView.showFiles();

        if (element instanceof String) {
            return (String) element;
        }
        if (element instanceof IScopeNode) {
            // In flat mode every scope node is shown by its qualified name, with package and file
            // parts included as the flags decide.
            if (showFlat)
                return ((IScopeNode) element).getFullyQualifiedName(showPackages, showFiles);
            else {
                // In tree mode a qualified name is used only where the row sits at the root: file
                // nodes, and top-level classes when files are hidden, because the content provider
                // then lists those classes as root elements.
                if (showPackages) {
                    if (element instanceof FileNode)
                        return ((IScopeNode) element).getFullyQualifiedName(showPackages, showFiles);
                    if (!showFiles && element instanceof ASTClassNode
                            && ((ASTClassNode) element).isTopLevel())
                        return ((IScopeNode) element).getFullyQualifiedName(showPackages, showFiles);
                }
                // Other nodes use the short name, since the parent row already gives their
                // context.
                return ((IScopeNode) element).getName();
            }
        }
        // Elements that are neither a String nor a scope node get an empty label.
        return "";
    }

    public void addListener(ILabelProviderListener listener) {

    }

    public void dispose() {
    }

    /**
     * Returning false means no property change on an element forces its label to be recomputed.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }
}
