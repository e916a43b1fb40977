/*
 * Splits Java source into five partition kinds for the source viewer and leaves everything else in
 * the default content type. The constructor installs the predicate rules in priority order.
 * getTypes reports the partition names, and the viewer configuration maps each name to a scanner
 * by the same string.
 */
package sota.lang.java.gui.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import sota.lang.IPartitionScanner;

/**
 * This class represents a partition scanner for Java source for use in a source viewer.
 */
public class JavaPartitionScanner extends RuleBasedPartitionScanner implements IPartitionScanner {

    public static final String JAVA_DOC = "javadoc";
    public static final String MULTILINE_COMMENT = "Multi-line comment";
    public static final String SINGLELINE_COMMENT = "Single-line comment";
    public static final String STRING = "String";
    public static final String ASCLINE = "ASC-Line";

    public static final String[] PARTITION_TYPES = {
        ASCLINE,
        JAVA_DOC,
        MULTILINE_COMMENT,
        SINGLELINE_COMMENT,
        STRING
    };
	
    /**
     * Create a partition scanner.
     */
    public JavaPartitionScanner() {
        IToken javaDoc = new Token(JAVA_DOC);
        IToken multiLineComment = new Token(MULTILINE_COMMENT);
        IToken singleLineComment = new Token(SINGLELINE_COMMENT);
        IToken string = new Token(STRING);
        IToken ascLine = new Token(ASCLINE);

        // The ASC predicate rules have to come first because 
        //   related assertions are prefixed as comment. And
        //   match is 'first-of'.
        List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
        // The true argument lets an unclosed comment of each of the three kinds run to the end of
        // the document; char 0 means no escape character.
        rules.add(new MultiLineRule("/* ASC", "*/", ascLine, (char)0, true));
        rules.add(new MultiLineRule("/**", "*/", javaDoc, (char)0, true));
        rules.add(new MultiLineRule("/*", "*/", multiLineComment, (char)0, true));
        // A backslash escapes the next character, so an escaped quote does not end the string; the
        // string must also close on the same line.
        rules.add(new SingleLineRule("\"", "\"", string, '\\'));
        rules.add(new EndOfLineRule("//", singleLineComment));
        IPredicateRule[] result = new IPredicateRule[rules.size()];
        rules.toArray(result);
        setPredicateRules(result);
    }

    @Override
    public String[] getTypes() {
        return PARTITION_TYPES;
    }
}
