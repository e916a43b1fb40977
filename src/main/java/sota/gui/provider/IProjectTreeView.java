/*
 * Display toggles, sort order and a selection hook that a project tree view exposes to its label
 * providers.
 */
package sota.gui.provider;

import java.util.Comparator;

public interface IProjectTreeView {
	public boolean showProjectLine();
	public boolean showFlat();
	public boolean showPackageNames();
	public boolean showFiles();
	public boolean showInnerClasses();
	public boolean showClasses();
	public Comparator getComparator();
	public void select(Object o);
}
