/*
 * Feeds a tree viewer with a file-system tree rooted at a path string. It shows only directories
 * with visible content and files ending in .java, with folders listed before files.
 */
package sota.gui.provider;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FileTreeContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

	@Override
	public Object[] getChildren(Object parent) {
		// listFiles returns null for a non-directory or on an I/O error, and hasChildren turns
		// that null into false.
		if(parent == null) return null;
		if(((File)parent).listFiles() == null) return null;
		ArrayList<Object> folderList = new ArrayList<Object>();
		ArrayList<Object> fileList = new ArrayList<Object>();
		
		for(Object o : ((File)parent).listFiles()) {
			if(((File)o).isDirectory()) { 
				// hasChildren recurses through getChildren, so the whole subtree is walked and a
				// folder with no .java file anywhere beneath it is hidden.
				if(hasChildren(o)) folderList.add(o);
			} else {
				if(((File)o).getName().endsWith(".java")) {
					fileList.add(o);
				}
			}
		}
		
		folderList.addAll(fileList);
		return folderList.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((File)element).getParentFile();
	}

	@Override
	public boolean hasChildren(Object element) {
		Object[] obj = getChildren(element);
		return obj == null ? false : (obj.length > 0);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		Object obj[] = new Object[1];
		if(inputElement == null) return null;
		File file = new File((String)inputElement);
		// A missing path yields an empty tree instead of a root node.
		if(!file.exists()) return new Object[0];
		obj[0] = file;
		return obj;
	}
}
