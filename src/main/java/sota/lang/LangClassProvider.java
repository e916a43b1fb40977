package sota.lang;

import java.util.List;

import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import sota.ast.util.MetricManager;
import sota.ast.util.ProjectConfig;
import sota.ast.util.TestLogManager;
import sota.gui.graph.CFGBuilder;

/**
 * class provider for the specific language run by a project
 */

public class LangClassProvider {
	
	/**
	 * returns the AST Builder associated with this project
	 * 
	 * @param c The project configuration.
	 * @return Class object of the ASTBuilder, null if the class can't be loaded.
	 */
	public static Class<IASTBuilder> getASTBuilder(ProjectConfig c){
		try {
			// The cast is unchecked, so the class is not verified against IASTBuilder here. Any
			// exception during lookup or loading returns null rather than a default.
			return (Class<IASTBuilder>) Class.forName(c.getLangSpecification(c.language).astBuilder);
		} 
		catch (Exception e) {
			return null;
		}	
	}
		
	/**
	 * Returns the extensions associated with this project language
	 * 
	 * @param c The project configuration.
	 * @return List of extension strings.
	 */
	public static List<String> getExtensions(ProjectConfig c){
		// Not guarded, so any exception from the specification lookup reaches the caller.
		return c.getLangSpecification(c.language).extensions;
	}
		
	/**
	 * Returns the reader associated with this language.
	 * 
	 * @param c The project configuration.
	 * @return Reader class name as a String.
	 */
	public static String getLogReader(ProjectConfig c){
		return c.getLangSpecification(c.language).logReader;
	}

	/**
	 * returns the TestLogManager associated with this project
	 * 
	 * @param c The project configuration.
	 * @return Class object of the TestLogManager, default if the class can't be loaded.
	 */
	public static Class<TestLogManager> getTestLogManager(ProjectConfig c){
		try {
			// Any loading failure falls back to the built-in TestLogManager instead of null.
			return (Class<TestLogManager>) Class.forName(c.getLangSpecification(c.language).testLogManager);
		}
		catch (Exception e){
			return TestLogManager.class;
		}
	}

	/**
	 * returns the CFG Builder associated with this project
	 * 
	 * @param c The project configuration.
	 * @return Class object of the CFGBuilder, default if the class can't be loaded.
	 */
	public static Class<CFGBuilder> getCFGBuilder(ProjectConfig c){
		try {
			// Any loading failure falls back to the built-in CFGBuilder.
			return (Class<CFGBuilder>) Class.forName(c.getLangSpecification(c.language).cfgBuilder);
		}
		catch (Exception e){
			return CFGBuilder.class;
		}		
	}

	/**
	 * returns the MetricManager associated with this project
	 * 
	 * @param c The project configuration.
	 * @return Class object of the MetricManager, default if the class can't be loaded.
	 */
	public static Class<MetricManager> getMetricManager(ProjectConfig c){
		try {
			// Any loading failure falls back to the built-in MetricManager.
			return (Class<MetricManager>) Class.forName(c.getLangSpecification(c.language).metricManager);
		}
		catch (Exception e){
			return MetricManager.class;
		}
	}
	
	/**
	 * returns the SourceViewerConfiguration associated with this project
	 * 
	 * @param c The project configuration.
	 * @return Class object of the SourceViewerConfiguration
	 */
	public static Class<SourceViewerConfiguration> getSourceViewerConfiguration(ProjectConfig c){
		try {
			// Returns null on any failure, so callers must handle a missing configuration class.
			return (Class<SourceViewerConfiguration>) 
					Class.forName(c.getLangSpecification(c.language).sourceViewerConfiguration);
		} 
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * returns the PartitionTokenScanner associated with this project
	 * 
	 * @param c The project configuration.
	 * @return Class object of the PartitionTokenScanner
	 */
	public static Class<IPartitionTokenScanner> getPartitionScanner(ProjectConfig c){
		try {
			return (Class<IPartitionTokenScanner>) Class.forName(c.getLangSpecification(c.language).partitionScanner);
		}	
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns the types of the PartitionTokenScanner
	 * @param c The project configuration.
	 * @return Array of types as Strings
	 */
	public static String[] getPartitionScannerTypes(ProjectConfig c){
		try {
			Class scannerClass = Class.forName(c.getLangSpecification(c.language).partitionScanner);
			// Builds a throwaway instance just to read the types. This needs a public no-argument
			// constructor, and any failure returns null.
			return ((IPartitionScanner)scannerClass.newInstance()).getTypes();
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * returns the partition's name of this configuration
	 * @param c The project configuration.
	 * @return Partitioning information as a String.
	 */
	public static String getPartitioning(ProjectConfig c){
		try {
			Class viewerConfigClass = Class.forName(c.getLangSpecification(c.language).sourceViewerConfiguration);
			// Builds a throwaway instance just to read the partitioning name, and any failure
			// returns null.
			return ((ISourceViewerConfiguration)viewerConfigClass.newInstance()).getConfiguredDocumentPartitioning();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
