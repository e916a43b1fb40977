/*
 * Holds the class names and file extensions that make up one language's configuration, and checks
 * that the named classes can be loaded and have the required types. checkSpecification fails on a
 * missing name or on any of four required components that cannot be loaded or do not extend the
 * expected type. The source viewer configuration and partition scanner are only reported through
 * Logger when they fail the check, and they never make the result false.
 */
package sota.lang;

import java.util.ArrayList;

import sota.Logger;
import sota.ast.util.LogReader;
import sota.ast.util.MetricManager;
import sota.ast.util.TestLogManager;

/**
 * language specification 
 */
public class LanguageSpecification {

	/** 
	 * name of the specification
	 */
	public String name = "";
	/** 
	 * extensions for this specification
	 */
	public ArrayList<String> extensions = new ArrayList<String>();
	/** 
	 * astbuilder for this specification
	 */
	public String astBuilder = "";
	/** 
	 * cfg-builder for this specification
	 */
	public String cfgBuilder = "sota.gui.graph.CFGBuilder";
	/** 
	 * logreader for this specification
	 */
	public String logReader = "sota.ast.util.LogReader";
	/** 
	 * sourceviewerconfiguration for this specification
	 */
	public String sourceViewerConfiguration = "";
	/** 
	 * partition-scanner for this specification
	 */
	public String partitionScanner = "";
	/** 
	 * metric-manager for this specification
	 */
	public String metricManager = "sota.ast.util.MetricManager";
	/** 
	 * test-log-manager for this specification
	 */
	public String testLogManager = "sota.ast.util.TestLogManager";
		
	/**
	 * checks this specification
	 * @return true if specification is correct, else false
	 */
	@SuppressWarnings("unchecked")
	public boolean checkSpecification(){
		// Reused by both interface searches below, so it is reset to false between them.
		boolean match = false;
		try{
			Class builderClass = null;
			Class componentClass = null;
			// An empty name fails at once, before any class is loaded.
			if (name.length() < 1){
				Logger.log("\n\t\tNo Name found! ");
				return false;
			}
			try{
				// Class.forName loads and initializes the class; a failure here fails the whole
				// check.
				builderClass = Class.forName(astBuilder);
				// The builder may implement IASTBuilder itself or inherit it from a superclass.
				if (!IASTBuilder.class.isAssignableFrom(builderClass)){
					Logger.log("\n\t\tNo IASTBuilder Implementation found for " + name + "! ");
					return false;
				}
			}	
			catch (ClassNotFoundException e){
				Logger.log("\n\t\tNo IASTBuilder Implementation found for " + name + "! ");
				return false;
			}	
			try{
				componentClass = Class.forName(logReader);
				// isAssignableFrom accepts LogReader itself or any subclass, so the default value
				// "sota.ast.util.LogReader" passes.
				if (!LogReader.class.isAssignableFrom(componentClass)){
					Logger.log("\n\t\tNo LogReader Implementation found for " + name + "! ");
					return false;
				}
			}	
			catch (ClassNotFoundException e){
				Logger.log("\n\t\tNo LogReader Implementation found for " + name + " !");
				return false;
			}
			try{
				componentClass = Class.forName(metricManager);
				if (!MetricManager.class.isAssignableFrom(componentClass)){
					Logger.log("\n\t\tNo MetricManager Implementation found for " + name + "! ");
					return false;
				}
			}	
			catch (ClassNotFoundException e){
				Logger.log("\n\t\tNo MetricManager Implementation found for " + name + "! ");
				return false;
			}
			try{
				componentClass = Class.forName(testLogManager);
				if (!TestLogManager.class.isAssignableFrom(componentClass)){
					Logger.log("\n\t\tNo TestLogManager Implementation found for " + name + "! ");
					return false;
				}
			}	
			catch (ClassNotFoundException e){
				Logger.log("\n\t\tNo TestLogManager Implementation found for " + name + "! ");
				return false;
			}
			try{
				// getInterfaces lists only interfaces declared directly on this class, so one that
				// inherits ISourceViewerConfiguration from a superclass is logged as missing.
				for (Class implemented : Class.forName(sourceViewerConfiguration).getInterfaces()){
					if (implemented.equals(ISourceViewerConfiguration.class)){
						match = true;	
						break;	
					}
				}
				// A missing match is logged but does not return false.
				if (!match){
					Logger.log("\n\t\tNo ISourceViewerConfiguration found for " + name + "! ");
				}
			} 
			catch (ClassNotFoundException e) {
				Logger.log("\n\t\tNo ISourceViewerConfiguration Implementation found for " + name + "! ");
			}
			// Without this reset a match found above would hide a missing IPartitionScanner.
			match = false;
			try{
				for (Class implemented : Class.forName(partitionScanner).getInterfaces()){
					if (implemented.equals(IPartitionScanner.class)){
						match = true;	
						break;	
					}
				}
				if (!match){
					Logger.log("\n\t\tNo IPartitionScanner Implementation found for " + name + "! ");
				}
			} 
			catch (ClassNotFoundException e) {
				Logger.log("\n\t\tNo IPartitionScanner Implementation found for " + name + "! ");
			}
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
		// Reached once the four required components pass, whatever the two logged checks found.
		return true;
	}
}
