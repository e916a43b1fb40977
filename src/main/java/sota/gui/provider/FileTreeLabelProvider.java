package sota.gui.provider;

import java.io.File;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

import sota.app.Application;

/**
 * Names and icons for the files and folders that FileTreeContentProvider lists.
 */
public class FileTreeLabelProvider implements ILabelProvider {

	@Override
	public Image getImage(Object element) {
		if(((File)element).isDirectory())
			return Application.getInstance().getImageRegistry().get("folder");
		return Application.getInstance().getImageRegistry().get("jfile");
	}

	@Override
	public String getText(Object element) {
		File file = (File)element;
		// A root such as "/" has an empty name, so its path is shown instead.
		if(file.getName().length() == 0)
			return file.getAbsolutePath();
		return file.getName();
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
}
