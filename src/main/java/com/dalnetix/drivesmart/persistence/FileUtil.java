/*
 * Works out where the app keeps its files and manages the user's profile image. The public dir is
 * a folder named after the app label under external storage. The trips and appdata folders go
 * beneath it or into app-private storage, depending on the uses_public_directory resource, while
 * the user folder is always private. The profile image is written first to a temp file in the
 * public dir, then confirmSaveUserImage copies it over the real image. A static cached Bitmap is
 * recycled and reloaded after each change. Properties files live in the appdata folder.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsProfileImage;

import java.io.File;
import java.util.Properties;

public class FileUtil implements Constants {
	
	public static final String USER_DIR_NAME = "user";
	public static final String TRIPS_DIR_NAME = "trips";
	public static final String APP_DIR_NAME = "appdata";
	
	/**
	 * Cached path, rebuilt whenever it is null or the folder no longer exists.
	 */
	private static File publicDir = null;

	private static final String TAG = "FileUtil";

	public static File getPublicDir() {
		// The exists check means a public dir removed by deleteAllUserFiles is recreated on the
		// next call.
		if (publicDir == null || !publicDir.exists()) {
			Context context = Application.getContext();
			int stringId = context.getApplicationInfo().labelRes;
			String appName = context.getString(stringId);
			// For an app label of Foo, this is the external storage root followed by /Foo/.
			publicDir = new File(Environment.getExternalStorageDirectory()+File.separator+appName+File.separator);
			// mkdirs also creates any missing parent folders.
			publicDir.mkdirs();
		}
		return publicDir;
	}

	/**
	 * Points at the trips folder, where DataLogger writes the events files. Returns null instead of
	 * a File when the entry is absent.
	 */
	public static File existFileEvent(String fileName){
		// This local shadows the static publicDir field; getTripsFile also logs the lookup.
		File publicDir = getTripsFile(fileName);

		if(!publicDir.exists())
			publicDir=null;

		return publicDir;
	}

	private static File getPrivateDir(String folder) {
		// The resource is read on every call, so the location follows the current resource value.
		return getPrivateDir(folder, Application.getContext().getResources().getBoolean(R.bool.uses_public_directory));
	}

	// Either a subfolder of the public dir or an app-private dir
	private static File getPrivateDir(String folder, boolean usesPublicDir) {
		File storeDir;
		if (usesPublicDir) {
			storeDir = new File(getPublicDir(), folder);
			// mkdir creates only the last level, relying on getPublicDir having made the parent.
			storeDir.mkdir();
		} else {
			// Context.getDir creates the private folder if needed.
			storeDir = new ContextWrapper(Application.getContext()).getDir(folder, Context.MODE_PRIVATE);
		}

        return storeDir;
    }

	public static File getUserDir() {
		// Passes false explicitly, so user data stays private whatever uses_public_directory says.
		return getPrivateDir(USER_DIR_NAME, false);
	}

	public static File getUserFile(String fileName) {
		return new File(getUserDir(), fileName);
	}
	
	public static File getTripsDir() {
		return getPrivateDir(TRIPS_DIR_NAME);
	}
	
	public static File getTripsFile(String fileName) {
		Debugger.debug(TAG, "Searching " + "getTripsFile ---> " + fileName);

		return new File(getTripsDir(), fileName);
	}

	public static File getAppDir() {
		return getPrivateDir(APP_DIR_NAME);
	}

	public static File getAppFile(String fileName) {
		return new File(getAppDir(), fileName);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Other file functions

	private static Bitmap userImageBitmap = null;

	public static File getUserImageFile() {
		return new File(getUserDir(), "userImage.png");
	}

	public static File getUserImageTempFile() {
		return new File(getPublicDir(), "userImage_tmp");
	}
	
	/**
	 * Lazily decodes the image file; when no file exists the result is null and the decode is
	 * retried on each call.
	 */
	public static Bitmap getUserImageBitmap() {
		if (userImageBitmap == null) {
			resetUserImageBitmap();
		}
		return userImageBitmap;
	}

	private static void resetUserImageBitmap() {
		// recycle frees the old bitmap's pixels, so callers holding the previous Bitmap must not
		// draw it after a reset.
		if (userImageBitmap != null) {
			userImageBitmap.recycle();
			userImageBitmap = null;
		}
		if (getUserImageFile().exists()) {
			userImageBitmap = BitmapFactory.decodeFile(getUserImageFile().getPath());
		}
	}

	/**
	 * If writing throws, the error is only logged and the reset is skipped, so the cached bitmap
	 * stays as it was.
	 */
	public static void saveUserImage(byte[] bytes) {
		try {
			File imageFile = getUserImageFile();
			UtilsFile.saveBytesToFile(bytes, imageFile);
			// Force reload next time getUserImageBitmap()
			resetUserImageBitmap();
		} catch (Exception e) {
			Log.e(TAG, "Error saving user image", e);
		}
	}
	
	/**
	 * Unlike saveUserImage there is no catch here; the Uri is whatever UtilsFile.saveBytesToFile
	 * returns.
	 */
	public static Uri saveImage(byte[] bytes, String fileName) {
		File file = getAppFile(fileName);
		Uri uri = UtilsFile.saveBytesToFile(bytes, file);
		return uri;
	}
	
	/**
	 * Returns null if processing throws; if only the write fails, the processed bitmap is still
	 * returned although no temp file was written.
	 */
	public static Bitmap saveTempUserImage(Uri imageTemp, boolean invertImage) {
		Bitmap bitmap = null;
		try {
			bitmap = UtilsProfileImage.processBitmap(imageTemp, invertImage);
			File file = getUserImageTempFile();
			UtilsFile.saveBitmapToFile(bitmap, file);
		} catch (Exception e) {
			AdTracker.logError(e, imageTemp.getPath());
		}
		return bitmap;
	}

	public static void confirmSaveUserImage() {
		File userImageTempFile = getUserImageTempFile();
		// Without a temp file, the stored image and cache are left untouched.
		if (userImageTempFile.exists()) {
			UtilsFile.copyFileToFile(userImageTempFile, getUserImageFile());
			userImageTempFile.delete();
			// Force reload next time getUserImageBitmap()
			resetUserImageBitmap();
		}
	}

	/**
	 * newPublicDir is a path relative to the public dir; the copy's location comes from
	 * UtilsFile.copyFileToDir.
	 */
	public static File tempFileFromPrivateFile(String newPublicDir, File file) {
		File fullNewPublicDir = new File(getPublicDir(), newPublicDir);
		return UtilsFile.copyFileToDir(file, fullNewPublicDir);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Properties

	public static Properties loadProperties(String fileName) {
		File file = getAppFile(fileName);
		return UtilsFile.loadProperties(file);
	}

	public static void saveProperties(Properties properties, String fileName) {
		File file = getAppFile(fileName);
		UtilsFile.saveProperties(properties, file);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Deleting

	public static void deleteTempFiles(String newPublicDir) {
		File fullNewPublicDir = new File(getPublicDir(), newPublicDir);
		UtilsFile.deleteDir(fullNewPublicDir);
	}

	public static void deleteAllUserFiles() {
		// Removing the public dir also removes the temp image and, when the public dir is in use,
		// the trips and appdata folders under it.
		UtilsFile.deleteDir(getPublicDir());
		UtilsFile.deleteDir(getUserDir());
		// Recycles the cached bitmap; with the image file deleted it stays null.
		resetUserImageBitmap();
	}

}
