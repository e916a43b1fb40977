/*
 * Labels nodes in an instrumentation tree, choosing each scope node's icon from the
 * instrumentation level an IScheme assigns to it. A node without its own level takes the icon of
 * its nearest ancestor that has one, and falls back to lvl0. The constructor that takes a scheme
 * registers for GUI updates and then follows the configuration's current scheme; the no-argument
 * constructor does not register itself.
 */
package sota.gui.provider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

import sota.app.Application;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IScopeNode;
import sota.ast.util.ASTManager;
import sota.ast.util.IScheme;
import sota.gui.GuiUpdateListener;

public class InstrumentationLabelProvider implements ILabelProvider, GuiUpdateListener {
	private IScheme scheme;
	
	public InstrumentationLabelProvider(IScheme scheme) {
		this.scheme = scheme;
		// Because this registers the provider, dispose must run to remove the listener again.
		Application.getInstance().getASTManager().addGuiUpdateListener(this);
	}
	
	public InstrumentationLabelProvider() {
		scheme = Application.getInstance().getASTManager().getConfiguration().getCurrentIScheme();
	}

	@Override
	public Image getImage(Object object) {
		if(object instanceof IScheme) {
			return Application.getInstance().getImageRegistry().get("ischeme");
		} else if(object instanceof String) {
			return Application.getInstance().getImageRegistry().get("lvl0");
		}else if(object instanceof IScopeNode) {
			IScopeNode n = (IScopeNode) object;
			// Is there a inst level set?
			if(scheme != null && scheme.hasInstrumentationLevel(n.getIDString())) {
				switch(scheme.getInstrumentationLevel(n.getIDString())) {
					case 0: return Application.getInstance().getImageRegistry().get("lvl0");
					case 1: return Application.getInstance().getImageRegistry().get("lvl1");
					case 2: return Application.getInstance().getImageRegistry().get("lvl2");
					case 3: return Application.getInstance().getImageRegistry().get("lvl3");
					default: return Application.getInstance().getImageRegistry().get("lvl0");
				}
			} else {
				// check for parent with inst level
				if(n.getParent() != null)
					return getImage(n.getParent());
			}
		}
		return Application.getInstance().getImageRegistry().get("lvl0");
	}

	@Override
	public String getText(Object object) {
		if(object instanceof IScheme) {
			return ((IScheme)object).getName();
		} else if(object instanceof String) {
			return (String)object;
		} else if(object instanceof FileNode) {
			return ((FileNode)object).getName();
		} else if(object instanceof IScopeNode) {
			return ((IScopeNode)object).getName();
		}
		return "";
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
		Application.getInstance().getASTManager().removeGuiUpdateListener(this);
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public void guiUpdate(ASTManager ast) {
		scheme = ast.getConfiguration().getCurrentIScheme();
	}
}
