package sota.gui.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTScopeNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;

/**
 * Tree content for the project view, with an ASTManager as input; in flat mode no node has
 * children, so every item shown is a root returned by getElements.
 */
public class ProjectContentProvider implements ITreeContentProvider {

    private IProjectTreeView projectTreeView;

    public ProjectContentProvider(IProjectTreeView projectTreeView) {
        this.projectTreeView = projectTreeView;
    }

    public Object[] getChildren(Object parentElement) {
        // Flat mode lists every node at root level, so nothing may expand.
        if (projectTreeView.showFlat())
            return null;

        if (parentElement instanceof FileNode) {
            ArrayList<ASTClassNode> al = new ArrayList<ASTClassNode>();
            // Only top-level classes appear under a file; nested classes are reached through their
            // enclosing class or function.
            for (ASTClassNode cn : ((FileNode) parentElement).getClassNodes())
                if (cn.isTopLevel())
                    al.add(cn);
            return al.toArray();
        }

        if (parentElement instanceof ASTScopeNode) {
            ArrayList<IScopeNode> l = new ArrayList<IScopeNode>();
            // Functions come first and inner classes follow only when that option is on; unlike
            // the roots, children are not sorted.
            l.addAll(((ASTScopeNode) parentElement).getFunctionNodes());
            if (projectTreeView.showInnerClasses())
                l.addAll(((ASTScopeNode) parentElement).getClassNodes());

            return l.toArray();
        }

        return null;
    }

    public Object getParent(Object element) {
        if (projectTreeView.showFlat())
            return null;

        // scope node parent - file parents only when files are shown
        if (element instanceof IScopeNode
                && (projectTreeView.showFiles() || !(((IScopeNode) element).getParent() instanceof FileNode)))
            return ((IScopeNode) element).getParent();

        return null;
    }

    public boolean hasChildren(Object element) {
        if (projectTreeView.showFlat())
            return false;

        if (element instanceof ASTManager) // project node
            return true;
        if (element instanceof IScopeNode) {
            // check that the file is not empty
            if (element instanceof FileNode) {
                // A file counts as expandable when it holds any class or function node.
                if (((IScopeNode) element).getClassNodes().size() + ((IScopeNode) element).getFunctionNodes().size() > 0)
                    return true;
                else
                    return false;
            }

            // check that the class is not empty
            if (element instanceof ASTClassNode) {
                if (((ASTClassNode) element).getFunctionNodes().size() > 0 ) return true;
                // With inner classes hidden, a class that has no functions falls through to the
                // final false.
                if (projectTreeView.showInnerClasses()) {
                    if(((ASTClassNode) element).getClassNodes().size() > 0 ) return true;
                    else return false;
                }
            }

            // check if function node has classes
            if (element instanceof ASTFunctionNode)
                if (projectTreeView.showInnerClasses()){
                    if (((ASTFunctionNode) element).getClassNodes().size() > 0)  return true;
                    else return false;
                }
        }
        // Also covers function nodes while inner classes are hidden, and any element type not
        // handled above.
        return false;
    }

    public Object[] getElements(Object inputElement) {
        // Any input other than an ASTManager gives an empty tree.
        if (!(inputElement instanceof ASTManager))
            return new Object[0];

        Vector<Object> v = new Vector<Object>();

        if (projectTreeView.showProjectLine()) {

            // The project line is a plain String (the configuration name); the label provider
            // treats String elements as this line.
            v.add(Application.getInstance().getConfiguration().getName());
        }

        Vector<IScopeNode> fns = new Vector<IScopeNode>();

        if (projectTreeView.showFlat()) { //we are in flat mode
            if (projectTreeView.showFiles()) // show files
                fns.addAll(((ASTManager) inputElement).getFileNodes());

            if (projectTreeView.showClasses()) {
                // show all classes in flat mode
                if(projectTreeView.showInnerClasses())
                    fns.addAll(((ASTManager) inputElement)
                            .getClassNodes());
                else
                    fns.addAll(((ASTManager) inputElement)
                            .getTopLevelClassNodes());
            }

            // Functions are always listed in flat mode; the inner-class option only chooses
            // between all functions and top-level ones.
            if (projectTreeView.showInnerClasses())
                fns.addAll(((ASTManager) inputElement)
                        .getFunctionNodes());
            else
                fns.addAll(((ASTManager) inputElement)
                        .getTopLevelFunctionNodes());

        } else { // not flat mode
            // In tree mode the roots are files, or top-level classes when files are hidden.
            if (projectTreeView.showFiles()) // show files
                fns.addAll(((ASTManager) inputElement).getFileNodes());
            else
                fns.addAll(((ASTManager) inputElement).getTopLevelClassNodes());
        }

        Object[] array = fns.toArray();
        // Only the scope nodes are sorted, so the project line always stays first.
        Arrays.sort(array, projectTreeView.getComparator());
        v.addAll(Arrays.asList(array));


        return v.toArray();
    }

    public void dispose() {

    }

    /**
     * Notifies this content provider that the given viewer's input has been switched to a different element.
     *
     * @param viewer
     *          the viewer
     * @param oldInput
     *          the old input element, or <code>null</code> if the viewer did not previously have an input
     * @param newInput
     *          the new input element, or <code>null</code> if the viewer does not have an input
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput){

    }

}
