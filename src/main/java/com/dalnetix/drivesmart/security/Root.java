package com.dalnetix.drivesmart.security;

import android.os.Build;

import java.io.File;

/**
 * Root check of SecurityManager.
 */
public class Root {

	/**
	 * Places where a su binary or the Superuser app is found on a rooted device
	 */
	private static final String[] SU_PATHS = {
			"/system/app/Superuser.apk",
			"/sbin/su",
			"/system/bin/su",
			"/system/xbin/su",
			"/data/local/xbin/su",
			"/data/local/bin/su",
			"/system/sd/xbin/su",
			"/system/bin/failsafe/su",
			"/data/local/su"
	};

	/**
	 * @return true when the system was built with test keys or a su binary is installed
	 */
	public static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys"))
			return true;

		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}

		return false;
	}
}
