package com.dalnetix.drivesmart.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs in the background, through {@link ImageCache}, into image views. Rows
 * of lists are recycled, so an image is set only if its view still waits for that URL.
 */
public class ImageDownloader {

	/**
	 * URL that each image view waits for. Read and written on the main thread only.
	 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	/**
	 * Downloads the image into the cache only, so that later views get it at once.
	 */
	public void download(String url) {
		if (url == null || ImageCache.getCachedBitmap(url) != null) {
			return;
		}
		new DownloadTask(url, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the image of the URL in the view: at once when cached, otherwise when it has been
	 * downloaded. The view keeps its current image until then, and if the download fails.
	 */
	public void download(String url, ImageView imageView) {
		if (url == null) {
			PENDING.remove(imageView);
			return;
		}

		Bitmap bitmap = ImageCache.getCachedBitmap(url);
		if (bitmap != null) {
			PENDING.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}

		PENDING.put(imageView, url);
		new DownloadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		DownloadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return ImageCache.getBitmapFromURL(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageView == null || !url.equals(PENDING.get(imageView))) {
				return;
			}
			PENDING.remove(imageView);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
