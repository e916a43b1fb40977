/*
 * Fills a language specification field by field and calls checkSpecification after each step: a
 * nested LogReader subclass is accepted as log reader, while naming Object as metric manager makes
 * the check fail.
 */
package sota.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sota.ast.util.LogReader;
import sota.lang.java.ast.util.JavaASTBuilder;

/**
 * The check of a language specification that the program reads at start.
 */
public class LanguageSpecificationTest {

	public static class CustomLogReader extends LogReader {
	}

	@Test
	public void specificationMayNameSubclassesButNoUnrelatedClass() {
		LanguageSpecification spec = new LanguageSpecification();
		spec.name = "Java";
		spec.astBuilder = JavaASTBuilder.class.getName();
		spec.logReader = CustomLogReader.class.getName();
		assertTrue(spec.checkSpecification());
		spec.metricManager = Object.class.getName();
		assertFalse(spec.checkSpecification());
	}
}
