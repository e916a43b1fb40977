/*
 * Checks the project parser: each file's node chain must reproduce its text exactly, a file with a
 * syntax error is dropped from the file nodes and from the configured file set, an instrumented
 * file parses back as instrumented, and a block after a do-while still leads on to the return.
 */
package sota.lang.java.ast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.FileNode;
import sota.ast.util.ASTManager;
import sota.ast.util.GlobalInstrumentationScheme;
import sota.ast.util.ProjectConfig;

/**
 * Parsing through the program's own project parse: every character of a file lands in exactly
 * one node, in order.
 */
public class JavaParserTest {

	/**
	 * Walks the linked node chain from the start node and joins every node's text, so a dropped,
	 * repeated or reordered character makes the result differ from the file.
	 */
	static String content(FileNode fn) {
		StringBuilder s = new StringBuilder();
		for (ASTNode n = fn.getStartNode(); n != null; n = n.getNextNode())
			s.append(n.getContent());
		return s.toString();
	}

	/**
	 * Recurses into subdirectories; dir must be an existing directory, since the listFiles result
	 * is iterated directly.
	 */
	private static void collect(File dir, List<File> files) {
		for (File f : dir.listFiles())
			if (f.isDirectory())
				collect(f, files);
			else if (f.getName().endsWith(".java"))
				files.add(f);
	}

	@Test
	public void ownSourcesRoundTrip() throws Exception {
		List<File> files = new ArrayList<File>();
		// The project root comes from the basedir property, else a path relative to the working
		// directory.
		File base = new File(System.getProperty("basedir", "../.."));
		collect(new File(base, "src/main/java"), files);
		// Fails when the tree yields fewer files than this bound, so a wrong base path cannot pass
		// with few or no files.
		assertTrue(files.size() >= 139);
		// generics closing with ">>" and the shift operators ">>", ">>>="
		files.add(new File(base, "src/test/resources/sample/demo/Sample.java"));
		ASTManager ast = TestSupport.parse(files);
		assertEquals(files.size(), ast.getFileNodes().size());
		// Each file's text, decoded with the default charset, must equal its joined nodes; the
		// full name labels any failure.
		for (FileNode fn : ast.getFileNodes())
			assertEquals(fn.getFullName(), new String(Files.readAllBytes(new File(fn.getFullName()).toPath())), content(fn));
	}

	@Test
	public void fileWithSyntaxErrorIsSkipped() throws Exception {
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "broken").toFile();
		File good = new File(dir, "Good.java"), bad = new File(dir, "Bad.java");
		Files.write(good.toPath(), "class Good { void f() { if (true) return; } }".getBytes());
		Files.write(bad.toPath(), "class Bad { void f() { if (true return; } }".getBytes());
		ASTManager ast = new ASTManager();
		ast.readLanguageSpecs();
		ProjectConfig config = ast.getConfiguration();
		config.language = "Java";
		config.setSetOfFileNames(new TreeSet<String>(Arrays.asList(good.getPath(), bad.getPath())));
		// Parsing still reports success with one broken file; the bad file is left out of the file
		// nodes and removed from the configured set.
		assertTrue(ast.parseProject());
		assertEquals(1, ast.getFileNodes().size());
		assertEquals("Good.java", ast.getFileNodes().first().getName());
		assertEquals(new TreeSet<String>(Arrays.asList(good.getPath())), config.setOfFileNames);
	}

	@Test
	public void instrumentedFileIsParsedAsDirty() throws Exception {
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "dirty").toFile();
		File source = new File(dir, "Plain.java");
		Files.write(source.toPath(), "class Plain { int f(int a) { while (a > 0) a--; return a; } }".getBytes());
		ASTManager ast = TestSupport.parse(Arrays.asList(source));
		ast.getConfiguration().setCurrentInstrumentationScheme(new GlobalInstrumentationScheme("Level 1 instrumentation", 1));
		assertTrue(ast.instrumentProject());
		assertEquals(0, ast.getConfiguration().parsedSourceStatus);

		// A fresh parse of the same path reads the instrumented text, so the file is marked
		// instrumented and both status fields become 1.
		ASTManager again = TestSupport.parse(Arrays.asList(source));
		assertTrue(again.getFileNodes().first().isInstrumented());
		assertEquals(1, again.getConfiguration().sourceStatus);
		assertEquals(1, again.getConfiguration().parsedSourceStatus);
	}

	@Test
	public void blockAfterDoWhileLeadsOnToTheReturn() throws Exception {
		ASTManager ast = TestSupport.parse("Blocks.java", "class Blocks {\n"
				+ "	int f(int a) {\n		do {\n			a--;\n		} while (a > 0);\n"
				+ "		{\n			a++;\n		}\n		return a;\n	}\n}\n");
		ASTFunctionNode fn = TestSupport.function(ast, "f");
		assertEquals(1, fn.getSetOfExitNodes().size());
		assertTrue(fn.getSetOfExitNodes().iterator().next().isReachable());
	}
}
