package com.dalnetix.drivesmart.util;

/**
 * Helpers for the names sent to TagCommander.
 */
public class UtilsTagCommander {

	/**
	 * @param text event name, e.g. "Trip screen::Share"
	 * @return the name without any space, e.g. "Tripscreen::Share"
	 */
	public static String deleteAllSpaces(String text) {
		return text.replace(" ", "");
	}
}
