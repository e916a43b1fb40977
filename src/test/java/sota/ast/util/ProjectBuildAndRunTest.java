package sota.ast.util;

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
		File example = new File(Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "build").toFile(), "example");
		copy(new File(System.getProperty("basedir", "../.."), "example").toPath(), example.toPath());
		new File(example, "run.sh").setExecutable(true);

		ProjectConfig config = TestSupport.application(new ASTManager()).getConfiguration();
		config.antBuildFile = new File(example, "build.xml").getPath();
		config.runScript = new File(example, "run.sh").getPath();
		config.runArgs = "250";
		TestSupport.preferences().setValue("GeneralAntLocation", "/usr/bin/ant");

		new ProjectBuilder(new boolean[1]).run(new NullProgressMonitor());
		assertTrue(new File(example, "classes/shop/Cart.class").exists());

		new ProjectRunner(new boolean[1]).run(new NullProgressMonitor());
		// the program's output is logged
		String log = new String(Files.readAllBytes(new File("sota.log").toPath()));
		assertTrue(log, log.contains("items: 1, total: 250"));
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}
}
