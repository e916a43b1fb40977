package sota.ast.util;

import java.util.HashMap;
import java.util.Set;

import sota.ast.nodes.IScopeNode;

/**
 * The <code>IScheme</code> class manages the set of regions within a
 * specific instrumentation scheme.
 * <p>
 */
public class IScheme implements Comparable<IScheme>{
	protected String name = "";
	protected String description = "";
	/**
	 * Keys are scope id strings as returned by getIDString. Values are instrumentation levels.
	 */
	protected HashMap<String, Integer> levelMap;

	/**
	 * Constructor of the instrumentation scheme
	 * 
	 * @param name - name of the instrumentation scheme
	 */
	public IScheme( String name ) {
		this.name = name;
		this.levelMap = new HashMap<String, Integer>();
	}

	
	/**
	 * Method to retrieve the name of the instrumentation scheme
	 * 
	 * @return <code>String</code> with the name of the instrumentation scheme
	 */
	public String getName() {
		return name;
	}
	/**
	 * Method to set the name of the instrumentation scheme
	 * 
	 * @param name - <code>String</code> with the name of the instrumentation scheme
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Method to retrieve the description of the instrumentation scheme
	 * 
	 * @return <code>String</code> with the description of the instrumentation scheme
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * Method to set the description of the instrumentation scheme
	 * 
	 * @param description - <code>String</code> with the description of the instrumentation scheme
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Method to retrieve the map of instrumentation levels
	 * 
	 * @return the map of instrumentation levels
	 */
	public HashMap<String, Integer> getLevelMap() {
		return levelMap;
	}
	/**
	 * Method to set the map of instrumentation levels
	 * 
	 * @param levelMap- the map of instrumentation levels
	 */
	public void setLevelMap(HashMap<String, Integer> levelMap) {
		this.levelMap = levelMap;
	}
	
	
	/**
	 * Method to add an instrumentation level for a specific node or region of the source code.
	 * 
	 * @param idString - the id string of the node to assign the instrumentation level
	 * @param level  - the instrumentation level
	 */
	public void addInstrumentationLevel( String idString, int level ) {
		levelMap.put( idString, level );
	}
	/**
	 * Method to check if the instrumentation scheme has an entry for the node identified by the id string
	 * 
	 * @param idString - the id string to check
	 * @return <code>true</code> if an entry was found, <code>false</code> if no entry exists
	 */
	public boolean hasInstrumentationLevel( String idString ) {
		return levelMap.containsKey(idString);
	}
	/**
	 * Method to read out the instrumentation level of the node identified by the id string.
	 * An entry for the id string has to exist.
	 * 
	 * @param idString - the id string to check
	 * @return the instrumentation level of the node
	 */
	public int getInstrumentationLevel( String idString ) {
		// An absent id yields null, and unboxing null throws NullPointerException. Check
		// hasInstrumentationLevel first.
		return levelMap.get(idString);
	}
	
	public int getInstrumentationLevel( IScopeNode node ) {
		// Check if function or class name exists in the level map
		if ( this instanceof GlobalInstrumentationScheme)
			System.out.println("y");
		
		// Walks from the scope up through its parents, and the nearest scope with an entry wins.
		// If a file has level 2 and none of its functions has an entry, each function gets 2. With
		// no entry anywhere the level is 0.
		for ( IScopeNode in = node; in != null; in = in.getParent() ) {
			if ( levelMap.keySet().contains(in.getIDString()) ) {
				return levelMap.get(in.getIDString());
			}
		}
		return 0;
	}
	
	/**
	 * Returns the map's live key set, so removing an id through it also removes that id's level.
	 */
	public Set<String> getInstrumentationIds(){
		return levelMap.keySet();
	}
	/**
	 * Method to remove an specific instrumentation level
	 * 
	 * @param string - the id string of the level
	 */
	public void removeInstrumentierungsLevel(String string) {
		// Removing an id that has no entry does nothing.
		if ( levelMap.containsKey(string) )
			levelMap.remove(string);
	}


	@Override
	public int compareTo(IScheme o) {
		// Schemes are ordered by name, and two schemes with equal names compare as equal.
		return name.compareTo(o.name);
	}
}
