package sota.ast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.junit.BeforeClass;
import org.junit.Test;

import sota.TestSupport;
import sota.ast.nodes.ASTFunctionNode;

/**
 * The HTML report: where it is written, its cells and its colour bands.
 */
public class ReportCreatorTest {

	static ASTManager ast;

	@BeforeClass
	public static void parse() throws Exception {
		// parsed before the application exists, which outside the workbench has no status line
		ast = TestSupport.parse("Shapes.java", "class Shapes {\n"
				+ "	int area(int w, int h) {\n		return w * h;\n	}\n}\n");
	}

	@Test
	public void reportOfSelectedTestsLandsInProjectDirWithModBICell() throws Exception {
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "report").toFile();
		ast.getConfiguration().projectDir = dir.getPath();
		Metrics m = TestSupport.function(ast, "area").getMetrics();
		m.nrBIPaths = 0;
		m.nrModBIPaths = 4;
		m.mbi = 50;
		// no test selected yet, "Use all tests" off
		assertTrue(ReportCreator.createReport(ast, null, 10, false, true, false, true, true, true, true));

		String report = new String(Files.readAllBytes(new File(dir, "report.html").toPath()));
		String row = report.substring(report.indexOf("area ("));
		row = row.substring(0, row.indexOf("</TR>"));
		assertTrue(row, row.contains(String.format("%3.2f", 50f)));
	}

	@Test
	public void fifthBandTakesTheReportColour() throws Exception {
		TestSupport.display();
		PreferenceConverter.setValue(TestSupport.preferences(), "ReportFifthBarColor", new RGB(1, 2, 3));
		ReportCreator.useColors = true;
		// between the fifth (25) and the fourth (50) threshold
		assertEquals(new RGB(1, 2, 3), ReportCreator.percentage2Color(30f).getRGB());
	}
}
