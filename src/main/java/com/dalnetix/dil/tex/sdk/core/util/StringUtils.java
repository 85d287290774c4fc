package com.dalnetix.dil.tex.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers of the SDK: the gzip upload body and the device values sent with each DataPoint.
 */
public class StringUtils {

	private static final String PREFS = "com.dalnetix.dil.tex.sdk.DEVICE_PREFS";
	private static final String PREF_UID = "com.dalnetix.dil.tex.sdk.DEVICE_UID";

	/**
	 * Gzips the UTF-8 bytes of the given string.
	 */
	public static byte[] compress(String string) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(string.getBytes(Charset.forName("UTF-8")));
		gzip.close();
		return bytes.toByteArray();
	}

	/**
	 * Returns the id of this installation, a random UUID made on first use and kept in the
	 * preferences.
	 */
	public static synchronized String getUid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(PREF_UID, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_UID, uid).apply();
		}
		return uid;
	}

	/**
	 * Returns the current offset of the device time zone, for example "+0200".
	 */
	public static String getFormattedTZ() {
		return new SimpleDateFormat("Z", Locale.US).format(new Date());
	}

	/**
	 * Returns the Android version, for example "Android 5.1".
	 */
	public static String getOSVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Returns the manufacturer and model of the device, for example "samsung SM-G900F".
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
