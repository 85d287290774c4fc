/*
 * Stand-in for TagCommander (com.tagcommander.lib), which no registry serves. Written from this
 * app's calls (TagCommanderCTagManager), not from the library's code: it sends nothing; it logs
 * the hits it is given as TCDebug sets.
 */
package com.tagcommander.lib.enums;

/**
 * Where TagCommander writes its log.
 */
public enum ETCLogOutput {
	/** The Android log. */
	CONSOLE
}
