/*
 * Paints comment partitions in one color: with no rules added, every character yields the default
 * token.
 */
package sota.lang.java.gui.util;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

import sota.app.Application;

public class JavaCommentScanner
	extends RuleBasedScanner {

	public JavaCommentScanner() {
		// The color is fetched once per instance, when the scanner is built.
		IToken commentToken =
			new Token(
				new TextAttribute(
					Application.getColorFromPreferenceStore("sourceViewCommentColor")));
		setDefaultReturnToken(commentToken);
	}
}
