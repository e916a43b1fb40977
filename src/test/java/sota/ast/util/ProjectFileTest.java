/*
 * Saves a configuration with files and schemes through ASTManager.saveProject, opens it again in a
 * fresh ASTManager under the project name plus .project, and compares each field it set.
 */
package sota.ast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Saving a project and opening it again.
 */
public class ProjectFileTest {

	@Test
	public void savedProjectOpensWithItsSettings() throws Exception {
		File dir = new File("saved-project").getAbsoluteFile();
		dir.mkdirs();
		ProjectConfig config = new ProjectConfig();
		config.name = "saved";
		config.language = "Java";
		config.projectDir = dir.getPath();
		config.execDir = dir.getPath();
		TreeSet<String> files = new TreeSet<String>();
		files.add(new File(dir, "A.java").getPath());
		config.setSetOfFileNames(files);
		IScheme scheme = new IScheme("mine");
		scheme.setDescription("two levels");
		scheme.addInstrumentationLevel("A::f()", 2);
		scheme.addInstrumentationLevel("A", 0);
		config.addIScheme(scheme);
		// This global scheme is added too, yet only four schemes come back, so it does not appear
		// twice beside the three global ones.
		config.addIScheme(new GlobalInstrumentationScheme("Level 1 instrumentation", 1));
		assertTrue(new ASTManager(config).saveProject());

		ASTManager opened = new ASTManager();
		assertTrue(opened.openProjectConfiguration("saved.project"));
		ProjectConfig read = opened.getConfiguration();
		assertEquals("saved", read.getName());
		assertEquals("Java", read.language);
		assertEquals(dir.getPath(), read.projectDir);
		assertEquals(dir.getPath(), read.execDir);
		assertEquals(files, read.setOfFileNames);
		assertEquals(1, read.projectStatus);
		// Keeps the last scheme named mine; if none is read back, mine stays null and the next
		// line fails with a NullPointerException.
		IScheme mine = null;
		for (IScheme s : read.getListOfISchemes())
			if (s.getName().equals("mine"))
				mine = s;
		assertEquals("two levels", mine.getDescription());
		assertEquals(2, mine.getInstrumentationLevel("A::f()"));
		assertEquals(0, mine.getInstrumentationLevel("A"));
		// the user scheme and the three global ones
		assertEquals(4, read.getListOfISchemes().size());
	}
}
