package com.dalnetix.drivesmart.util;

import com.dalnetix.drivesmart.security.Root;

/**
 * Device-control check of MainManager.
 */
public class UtilsControl {

	/**
	 * @return true when the user has taken control of the device (it is rooted), see {@link Root}
	 */
	public static boolean haveControl() {
		return Root.isRooted();
	}
}
