package com.dalnetix.drivesmart.util;

/**
 * Comparison of version names such as "1.9.15".
 */
public class UtilsAppVersion {

	/**
	 * Compares two version names part by part, as numbers: "1.9.15" is older than "1.10". A
	 * missing part counts as 0, so "1.10" equals "1.10.0".
	 * 
	 * @param version version to compare
	 * @param otherVersion version it is compared with
	 * @return "<" when version is older than otherVersion, ">" when it is newer, "=" when equal
	 */
	public static String compare(String version, String otherVersion) {
		String[] parts = version.split("\\.");
		String[] otherParts = otherVersion.split("\\.");

		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;

			if (part < otherPart)
				return "<";
			if (part > otherPart)
				return ">";
		}

		return "=";
	}
}
