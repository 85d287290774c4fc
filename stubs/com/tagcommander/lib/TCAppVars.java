/*
 * Stand-in for TagCommander (com.tagcommander.lib), which no registry serves. Written from this
 * app's calls (TagCommanderCTagManager), not from the library's code: it sends nothing; it logs
 * the hits it is given as TCDebug sets.
 */
package com.tagcommander.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables of one hit, by name.
 */
public class TCAppVars {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
