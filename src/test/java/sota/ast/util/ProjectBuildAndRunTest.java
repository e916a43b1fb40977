/*
 * Builds and runs a fresh copy of the example project through ProjectBuilder and ProjectRunner,
 * then checks class files, the error message and sota.log. Each test works on its own copy under
 * the working directory. Each test also sets the configuration and the Ant preference before
 * calling run, since the builder and runner are given only a boolean array and a monitor.
 */
package sota.ast.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import sota.TestSupport;

/**
 * Build Project and Run Project on the README's example: Ant from the General preferences builds
 * it, and the run script runs it.
 */
public class ProjectBuildAndRunTest {

	@Test
	public void exampleIsBuiltWithAntAndRun() throws Exception {
		File example = example();
		ProjectConfig config = TestSupport.application(new ASTManager()).getConfiguration();
		config.antBuildFile = new File(example, "build.xml").getPath();
		config.runScript = new File(example, "run.sh").getPath();
		// The argument 250 comes back as the total in the logged line checked below.
		config.runArgs = "250";
		TestSupport.preferences().setValue("GeneralAntLocation", "/usr/bin/ant");

		new ProjectBuilder(new boolean[1]).run(new NullProgressMonitor());
		assertTrue(new File(example, "classes/shop/Cart.class").exists());

		new ProjectRunner(new boolean[1]).run(new NullProgressMonitor());
		// the program's output is logged
		assertTrue(log(), log().contains("items: 1, total: 250"));
	}

	@Test
	public void failedBuildLeavesAnErrorMessage() throws Exception {
		File example = example();
		// An unclosed class body, so the compile step of the build fails.
		Files.write(new File(example, "src/shop/Cart.java").toPath(), "class Cart {".getBytes());
		ProjectConfig config = TestSupport.application(new ASTManager()).getConfiguration();
		config.antBuildFile = new File(example, "build.xml").getPath();
		TestSupport.preferences().setValue("GeneralAntLocation", "/usr/bin/ant");

		new ProjectBuilder(new boolean[1]).run(new NullProgressMonitor());
		assertNotNull(config.exceptionMessage);
	}

	@Test(timeout = 30000)
	public void runScriptWithMuchErrorOutputEnds() throws Exception {
		File script = new File(example(), "noisy.sh");
		// Writes 200000 bytes to standard error before its one line on standard output; unless the
		// runner drains that stream, the script can block on a full pipe and hit the timeout.
		Files.write(script.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x >&2\necho noisy done\n".getBytes());
		script.setExecutable(true);
		ProjectConfig config = TestSupport.application(new ASTManager()).getConfiguration();
		config.runScript = script.getPath();
		config.runArgs = "";

		new ProjectRunner(new boolean[1]).run(new NullProgressMonitor());
		assertTrue(log().contains("noisy done"));
	}

	private static String log() throws Exception {
		return new String(Files.readAllBytes(new File("sota.log").toPath()));
	}

	/** A copy of the example in a new folder of the working directory. */
	private static File example() throws Exception {
		File example = new File(Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "build").toFile(), "example");
		Path from = new File(System.getProperty("basedir", "../.."), "example").toPath();
		// Files.walk lists the source folder first, which relativizes to the empty path, so the
		// example folder itself is created before any of its files or subfolders are copied into
		// it.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, example.toPath().resolve(from.relativize(p).toString()));
		}
		new File(example, "run.sh").setExecutable(true);
		return example;
	}
}
