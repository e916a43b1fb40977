/*
 * Decides word boundaries for a word rule from the keyword list. A word may start with the first
 * letter of any keyword and continue with any letter found in some keyword.
 */
package sota.lang.java.gui.util;

import org.eclipse.jface.text.rules.IWordDetector;

public class JavaWordDetector
	implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		// If the keyword list is empty, both checks return false for every character.
		int n = JavaSyntax.KEYWORDS.length;
		for(int i = 0; i < n; i++) {
			if ( c == JavaSyntax.KEYWORDS[i].charAt(0) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isWordPart(char c) {
		int n = JavaSyntax.KEYWORDS.length;
		for(int i = 0; i < n; i++) {
			if ( JavaSyntax.KEYWORDS[i].indexOf(c) != -1) {
				return true;
			}
		}
		return false;
	}

}
