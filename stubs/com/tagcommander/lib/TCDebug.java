/*
 * Stand-in for TagCommander (com.tagcommander.lib), which no registry serves. Written from this
 * app's calls (TagCommanderCTagManager), not from the library's code: it sends nothing; it logs
 * the hits it is given as TCDebug sets.
 */
package com.tagcommander.lib;

import com.tagcommander.lib.enums.ETCLogOutput;

import java.util.EnumSet;

/**
 * Log settings of TagCommander. Until set, nothing is logged.
 */
public final class TCDebug {

	private static int debugLevel = Integer.MAX_VALUE;
	private static EnumSet<ETCLogOutput> outputs = EnumSet.noneOf(ETCLogOutput.class);
	private static boolean notificationLog;

	private TCDebug() {
	}

	/**
	 * Logs messages of this android.util.Log level and above to the given outputs.
	 */
	public static void setDebugLevelAndOutput(int level, EnumSet<ETCLogOutput> output) {
		debugLevel = level;
		outputs = output;
	}

	/**
	 * Whether the hits sent are logged.
	 */
	public static void setNotificationLog(boolean enabled) {
		notificationLog = enabled;
	}

	static boolean logs(int level) {
		return outputs.contains(ETCLogOutput.CONSOLE) && level >= debugLevel;
	}

	static boolean logsNotifications() {
		return notificationLog;
	}
}
