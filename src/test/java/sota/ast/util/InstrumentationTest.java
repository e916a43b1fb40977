package sota.ast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

import sota.TestSupport;

/**
 * A test run: the sample is instrumented with a global scheme, compiled with sota.ASCLogger, run,
 * and its log read back, applied and measured by the program's own classes.
 */
public class InstrumentationTest {

	@Test
	public void instrumentedSampleYieldsCoverageAtEveryLevel() throws Exception {
		for (int level = 1; level <= 3; level++) {
			ASTManager ast = run(level);
			assertTrue(TestSupport.function(ast, "loops").getMetrics().c0 > 0);
			assertTrue(TestSupport.function(ast, "guarded").getMetrics().c0 > 0);
			assertEquals(0, TestSupport.function(ast, "neverCalled").getMetrics().c0, 0);
			// the try passed without an exception: the walk goes on past its catch to the return
			assertEquals(200f / 3, TestSupport.function(ast, "parsed").getMetrics().c0, 0.01);
		}
	}

	/** Parses, instruments, compiles and runs the sample, then reads and applies its log. */
	static ASTManager run(int level) throws Exception {
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "instrumented").toFile();
		File source = new File(dir, "demo/Sample.java");
		source.getParentFile().mkdirs();
		Files.copy(InstrumentationTest.class.getResourceAsStream("/sample/demo/Sample.java"), source.toPath());

		ASTManager ast = TestSupport.parse(Arrays.asList(source));
		ProjectConfig config = ast.getConfiguration();
		config.name = "sample";
		config.projectDir = config.execDir = dir.getPath();
		IScheme scheme = new GlobalInstrumentationScheme("Level " + level + " instrumentation", level);
		config.addIScheme(scheme);
		config.setCurrentInstrumentationScheme(scheme);
		assertTrue(ast.instrumentProject());
		assertTrue(ASTManager.isInstrumented(source.getPath()));

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		String classPath = System.getProperty("java.class.path");
		assertEquals("javac at level " + level, 0, javac.run(null, null, null, "-nowarn", "-cp", classPath,
				"-d", dir.getPath(), source.getPath()));
		FileWriter ini = new FileWriter(new File(dir, "ASCLogger.ini"));
		ini.write("project = \"sample\"\ntestcase = \"run\"\ndescription = \"\"\nischeme = \"" + scheme.getName() + "\"\n");
		ini.close();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				dir.getPath() + File.pathSeparator + classPath, "demo.Sample").directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());

		assertTrue(ast.restoreProject());
		assertTrue(ast.readLog(new TreeSet<String>(Arrays.asList(new File(dir, "run.log").getPath()))));
		assertEquals(1, config.getListOfTestLogs().size());
		for (TestLog log : config.getListOfTestLogs())
			for (TestCase tc : log.getListOfTestCases())
				ast.applyTestCase(tc);
		ast.computeCoverage();
		return ast;
	}
}
