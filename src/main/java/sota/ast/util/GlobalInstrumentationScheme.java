/*
 * Instrumentation scheme that ignores per-scope entries: it gives the single level set in its
 * constructor to every node and id string and reports every id as present.
 */
package sota.ast.util;

import java.util.HashMap;

import sota.ast.nodes.IScopeNode;

public class GlobalInstrumentationScheme extends IScheme {
	int level = 0;
	public GlobalInstrumentationScheme(String name, int level) {
		super(name);
		this.level = level;
	}
	
	
	@Override
	public String getDescription() {
		return description;
	}
	@Override
	public HashMap<String, Integer> getLevelMap() {
		return levelMap;
	}
	@Override
	public int getInstrumentationLevel(String idString) {
		return level;
	}
	/**
	 * Overrides the parent-chain lookup, so the level map is never consulted.
	 */
	@Override
	public int getInstrumentationLevel(IScopeNode node) {
		return level;
	}
	
	@Override
	public boolean hasInstrumentationLevel(String idString) {
		return true;
	}
	
	
	
}
