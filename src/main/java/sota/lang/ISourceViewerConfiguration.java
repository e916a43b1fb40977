package sota.lang;

/**
 * interface for a specific sourceviewer configuration 
 */

public interface ISourceViewerConfiguration {

	/**
	 * Created through newInstance, so it needs a public no-argument constructor.
	 */
	public String getConfiguredDocumentPartitioning();
	
}
