/*
 * Holds the word list that JavaCodeScanner marks as keywords.
 */
package sota.lang.java.gui.util;

/**
 * The words that the source views show as Java keywords.
 */
public class JavaSyntax {

	/**
	 * Package-private, so it is read only within this package. Besides keywords it holds the
	 * literals true, false and null and the reserved words const and goto.
	 */
	static final String[] KEYWORDS = {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
		"const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
		"final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
		"int", "interface", "long", "native", "new", "null", "package", "private", "protected",
		"public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
		"this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" };
}
