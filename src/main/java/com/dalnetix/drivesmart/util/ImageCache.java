package com.dalnetix.drivesmart.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Memory cache of the images the app loads from URLs (badges, profile pictures), keyed by URL.
 * The cache takes an eighth of the memory the process may use.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	/**
	 * @return the cached bitmap of the URL, or null when it has not been loaded yet.
	 */
	public static Bitmap getCachedBitmap(String url) {
		return CACHE.get(url);
	}

	/**
	 * Returns the bitmap of the URL, from the cache or else downloaded and cached. It blocks while
	 * downloading, so it must not run on the main thread.
	 *
	 * @return the bitmap, or null when the download or the decoding fails.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		Bitmap bitmap = CACHE.get(url);
		if (bitmap != null) {
			return bitmap;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) {
			Log.e(TAG, "Error downloading image " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		if (bitmap != null) {
			CACHE.put(url, bitmap);
		}
		return bitmap;
	}
}
