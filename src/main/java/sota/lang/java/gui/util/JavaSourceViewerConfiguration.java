/*
 * Sets up syntax coloring for the Java source viewer. getPresentationReconciler binds one
 * damager-repairer to each partition type from the partition scanner, plus the default type for
 * plain code. Each one wraps the scanner that colors that kind of text. The partitioning name and
 * the content type list tell the viewer which partitions to expect.
 */
package sota.lang.java.gui.util;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import sota.lang.ISourceViewerConfiguration;

public class JavaSourceViewerConfiguration
	extends SourceViewerConfiguration
	implements ISourceViewerConfiguration {

	private static String PARTITIONING = "JavaPartitioning";

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Partitions are read under the name from getConfiguredDocumentPartitioning, so the
		// document's partitioner has to be registered under that same name for these content types
		// to be found.
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning());
		// comments
		DefaultDamagerRepairer dr =
			new DefaultDamagerRepairer(new JavaCommentScanner());
		// One instance serves as both damager and repairer, so each content type is handled by a
		// single scanner.
		reconciler.setDamager(dr, JavaPartitionScanner.MULTILINE_COMMENT);
		reconciler.setRepairer(dr, JavaPartitionScanner.MULTILINE_COMMENT);
		// ASC 
		dr = new DefaultDamagerRepairer(new JavaASCScanner());
		reconciler.setDamager(dr, JavaPartitionScanner.ASCLINE);
		reconciler.setRepairer(dr, JavaPartitionScanner.ASCLINE);
		// strings
		dr = new DefaultDamagerRepairer(new JavaStringScanner());
		reconciler.setDamager(dr, JavaPartitionScanner.STRING);
		reconciler.setRepairer(dr, JavaPartitionScanner.STRING);
		// code
		dr = new DefaultDamagerRepairer(new JavaCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		// other Javadoc
		dr = new DefaultDamagerRepairer(new JavaCommentScanner());
		reconciler.setDamager(dr, JavaPartitionScanner.JAVA_DOC);
		reconciler.setRepairer(dr, JavaPartitionScanner.JAVA_DOC);
		// singleline comments
		dr = new DefaultDamagerRepairer(new JavaCommentScanner());
		reconciler.setDamager(dr, JavaPartitionScanner.SINGLELINE_COMMENT);
		reconciler.setRepairer(dr, JavaPartitionScanner.SINGLELINE_COMMENT);
		return reconciler;
	}

	@Override
	public int getTabWidth(ISourceViewer sourceViewer) {
		return 4;
	}

	@Override
	public String getConfiguredDocumentPartitioning() {
		// to override defaults
		return PARTITIONING;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] {
			IDocument.DEFAULT_CONTENT_TYPE,
			JavaPartitionScanner.STRING,
			JavaPartitionScanner.JAVA_DOC,
			JavaPartitionScanner.MULTILINE_COMMENT,
			JavaPartitionScanner.SINGLELINE_COMMENT,
			JavaPartitionScanner.ASCLINE };
	}

}
