/*
 * Paints each string literal partition in one color: with no rules added, every character yields
 * the default token.
 */
package sota.lang.java.gui.util;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

import sota.app.Application;

public class JavaStringScanner
	extends RuleBasedScanner {

	public JavaStringScanner() {
		// The color is fetched once, when the scanner is built.
		IToken stringToken =
			new Token(
				new TextAttribute(
					Application.getColorFromPreferenceStore("sourceViewStringColor")));
		setDefaultReturnToken(stringToken);
	}
}
