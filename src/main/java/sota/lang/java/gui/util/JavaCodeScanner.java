/*
 * Colours Java keywords in the source views with a rule-based scanner that holds a single word
 * rule.
 */
package sota.lang.java.gui.util;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

import sota.app.Application;

public class JavaCodeScanner
	extends RuleBasedScanner {

	/**
	 * Keywords take sourceViewKeywordColor in bold; all other code keeps the default colour.
	 */
	public JavaCodeScanner() {
		IToken keywordToken =
			new Token(
				new TextAttribute(
					Application.getColorFromPreferenceStore("sourceViewKeywordColor"), null, SWT.BOLD));
		// Every word of JavaSyntax.KEYWORDS maps to the same bold token, and a word outside the
		// list gets no token of its own.
		WordRule keywordRule = new WordRule(new JavaWordDetector());
		for (String keyword : JavaSyntax.KEYWORDS)
			keywordRule.addWord(keyword, keywordToken);
		setRules(new IRule[] { keywordRule });
	}
}
