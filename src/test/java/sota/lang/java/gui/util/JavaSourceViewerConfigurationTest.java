/*
 * Builds the presentation repairer for the default content type, colours a one-line snippet and
 * checks that keywords take the keyword colour from the preference store while an identifier does
 * not.
 */
package sota.lang.java.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Iterator;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.junit.Test;

import sota.TestSupport;
import sota.app.Application;

/**
 * The source views' colouring of plain code: keywords in the keyword colour.
 */
public class JavaSourceViewerConfigurationTest {

	@Test
	public void keywordsTakeTheKeywordColour() throws Exception {
		TestSupport.display();
		String code = "if (a) return;";
		IDocument document = new Document(code);
		IPresentationRepairer repairer = new JavaSourceViewerConfiguration()
				.getPresentationReconciler(null).getRepairer(IDocument.DEFAULT_CONTENT_TYPE);
		repairer.setDocument(document);
		TextPresentation presentation = new TextPresentation();
		// The region spans the whole snippet in the default content type.
		repairer.createPresentation(presentation, new TypedRegion(0, code.length(), IDocument.DEFAULT_CONTENT_TYPE));

		Color keyword = Application.getColorFromPreferenceStore("sourceViewKeywordColor");
		assertEquals(keyword, colourAt(presentation, code.indexOf("if")));
		assertEquals(keyword, colourAt(presentation, code.indexOf("return")));
		// indexOf gives offset 4, the identifier inside the parentheses, since no earlier
		// character is an a.
		assertNotEquals(keyword, colourAt(presentation, code.indexOf("a")));
	}

	/**
	 * Returns the foreground of the first style range that covers offset, or null when no range
	 * covers it.
	 */
	private static Color colourAt(TextPresentation presentation, int offset) {
		Iterator<StyleRange> ranges = presentation.getAllStyleRangeIterator();
		while (ranges.hasNext()) {
			StyleRange range = ranges.next();
			if (range.start <= offset && offset < range.start + range.length)
				return range.foreground;
		}
		return null;
	}
}
