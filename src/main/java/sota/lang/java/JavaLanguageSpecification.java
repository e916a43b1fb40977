/*
 * Sets up the Java language description: its name, the "java" file extension, and, held as
 * strings, the class names of the AST builder, CFG builder, log reader, viewer configuration,
 * partition scanner, metric manager and test-log manager.
 */
package sota.lang.java;

import java.util.ArrayList;

import sota.lang.LanguageSpecification;

public class JavaLanguageSpecification extends LanguageSpecification {

    public JavaLanguageSpecification() {
        super();
        name = "Java";
        extensions = new ArrayList<String>();
        astBuilder = "sota.lang.java.ast.util.JavaASTBuilder";
        cfgBuilder = "sota.gui.graph.CFGBuilder";
        logReader = "sota.ast.util.LogReader";
        sourceViewerConfiguration = "sota.lang.java.gui.util.JavaSourceViewerConfiguration";
        partitionScanner = "sota.lang.java.gui.util.JavaPartitionScanner";
        metricManager = "sota.ast.util.MetricManager";
        testLogManager = "sota.ast.util.TestLogManager";
        extensions.add("java");
    }
}
