/*
 * Turns a picked or captured image into a square profile bitmap with REQUIRED_SIZE sides.
 * processBitmap first resolves the URI to a file path through getPathFromUri, or a direct _data
 * query, and reads the rotation. It then decodes a downsampled copy, scales its short side to
 * REQUIRED_SIZE, rotates it and crops the centre square, recycling every intermediate bitmap
 * except the result. When no path can be resolved it returns null.
 */
package com.dalnetix.drivesmart.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.security.Debugger;

import java.io.File;
import java.io.IOException;

public class UtilsProfileImage {

    private static final String TAG = "UtilsProfileImage";

	/**
	 * Edge length in pixels of the final square; the sampling, scaling and cropping steps all aim
	 * at it.
	 */
	private final static int REQUIRED_SIZE=300;

	public static Bitmap processBitmap(Uri uri, boolean isCamera) throws IOException{
		
		Bitmap bitmapNew = null;
		Bitmap originalBitmap = null;
		Bitmap scaledBitmap = null;
		Bitmap rotedBitmap  = null;
				
		String imageFilePath = null;
		
		// Path lookup failures are only printed; imageFilePath then stays null and the method
		// returns null.
		try {		
			imageFilePath = getPathFromUri(uri);
			
			if (imageFilePath == null) {
				imageFilePath = getDataColumn(uri, null, null);
			}
		}
		catch (Exception e) {
            e.printStackTrace();
		}
		
		// The EXIF rotation is read from the URI path. For non-camera images it is replaced by the
		// MediaStore value when the query returns a row.
		int rotation = getRotationDegrees(uri);
        Debugger.debug("degrees", "------------------------------------------degrees --> " + rotation);
        if (!isCamera) {// not from Camera: use the media store orientation
            int mediaRotation = getOrientation(Application.getContext(), uri);
            // getOrientation returns -1 when its query finds no row, which keeps the EXIF value.
            if (mediaRotation >= 0) {
                rotation = mediaRotation;
            }
        }
		
		if (imageFilePath != null) {
			// The path is pointing to a file on the local filesystem
            try {
                // The step order matters: scaleImage must run before cropSquareImage, because the
                // crop relies on the short side being exactly REQUIRED_SIZE.
                int sampleSize = calculateSampleSize(Uri.fromFile(new File(imageFilePath)));
                // Runs before any decoding, so it happens whenever a path was resolved, even if
                // decoding later throws.
                UtilsFile.copyFileToFile(FileUtil.getUserImageTempFile(), FileUtil.getUserImageFile());
                originalBitmap = loadOriginalSample(imageFilePath, sampleSize);
                scaledBitmap = scaleImage(originalBitmap);
                rotedBitmap = rotateImage(scaledBitmap, rotation);
                bitmapNew = cropSquareImage(rotedBitmap);
            }
            finally {
                // The identity checks stop the result from being recycled, since rotateImage
                // returns its input at rotation 0 and createBitmap may return its source. destroy
                // also skips already-recycled bitmaps, so a scaled bitmap shared with the rotated
                // step is recycled only once.
                if (originalBitmap != bitmapNew) destroy(originalBitmap);
                if (scaledBitmap != bitmapNew) destroy(scaledBitmap);
				if (rotedBitmap != bitmapNew) destroy(rotedBitmap);
            }
		}		
		
		return bitmapNew;
	}
	
	
	private static int getRotationDegrees(Uri imageUri) {
	    int rotation = 0;
	    
	    try {
			// Any IOException while reading EXIF leaves the rotation at 0.
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			int orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Only the three pure rotations map to degrees; flipped or transposed orientations
			// fall through to 0.
			switch (orientationExif) {
				case ExifInterface.ORIENTATION_ROTATE_90: {
					rotation = 90;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180: {
					rotation = 180;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270: {
					rotation = 270;
					break;
				}
				default: {
					rotation = 0;
					break;
				}
			}
		} catch (IOException e) {
			Debugger.error(TAG, "Error getting image rotation", e);
			Debugger.warning(TAG, "Error getting image rotation");
		}
	    
	    return rotation;
	}
	
	public static int getOrientation(Context context, Uri photoUri) {
		  // Reads the MediaStore orientation column. A result of -1 means no cursor or no row, and
		  // tells processBitmap to keep the EXIF rotation.
		  Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		  try {

		    if (cursor != null && cursor.moveToFirst()) {
		      return cursor.getInt(0);
		    } else {
		        return -1;
		      } 
		  } finally {
			  if (cursor != null) {
					cursor.close();
				}
		    }
		}
	
	private static int calculateSampleSize(Uri imageUri) {
		int sampleSize = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode allocates no pixels and only fills outWidth and outHeight, which
		// stay -1 when the file can't be decoded.
		BitmapFactory.decodeFile(imageUri.getPath(), options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		if (imageHeight == -1 || imageWidth == -1) {
			throw new RuntimeException("Invalid image file");
		}

		// Samples only when both sides exceed REQUIRED_SIZE, dividing the shorter side by it and
		// rounding. Example: 4000x3000 gives 10 and decodes to about 400x300. 700x500 gives
		// round(1.67)=2 and decodes to 350x250, which scaleImage then enlarges.
		if (imageHeight > REQUIRED_SIZE && imageWidth > REQUIRED_SIZE) {
			if (imageWidth > imageHeight) {
				sampleSize = Math.round((float) imageHeight / (float) REQUIRED_SIZE);
			}
			else {
				sampleSize = Math.round((float) imageWidth / (float) REQUIRED_SIZE);
			}
		}
		AdTracker.leaveBreadcrumb(imageWidth + "x" + imageHeight + ", sampleSize=" + sampleSize);

		return sampleSize;
	}
	
	/**
	 * Content-resolver variant of the decoder; it closes the descriptor after decoding.
	 */
	private static Bitmap loadOriginalSample(Uri imageUri, int sampleSize) throws IOException {
		AssetFileDescriptor fileDescriptor = null;
		fileDescriptor
				= Application.getContext().getContentResolver().openAssetFileDescriptor(imageUri,"r");

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap originalSample = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
		fileDescriptor.close();
		return originalSample;
	}
	
	private static Bitmap loadOriginalSample(String imageFilePath, int sampleSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap originalSample = BitmapFactory.decodeFile(imageFilePath, options);
		return originalSample;
	}
	
	private static Bitmap scaleImage(Bitmap bitmap) {

		int width;
		int height;

		// Makes the short side REQUIRED_SIZE and keeps the aspect ratio using integer division.
		// Example: 350x250 becomes 350*300/250 = 420 by 300.
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			width = bitmap.getWidth() * REQUIRED_SIZE / bitmap.getHeight();
			height = REQUIRED_SIZE;
		}
		else {
			width = REQUIRED_SIZE;
			height = bitmap.getHeight() * REQUIRED_SIZE / bitmap.getWidth();
		}

		AdTracker.leaveBreadcrumb("scaleImage " + width + "x" + height);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	private static Bitmap rotateImage(Bitmap scaledBitmap, int rotation) {
		Bitmap rotatedBitmap = scaledBitmap;

		if (rotation != 0) {
			Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

			// Rotating by 90 or 270 swaps width and height, so the side of REQUIRED_SIZE survives
			// for the crop.
			rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
		}

		return rotatedBitmap;
	}

	private static Bitmap cropSquareImage(Bitmap rotatedBitmap) {
		int x, y;
		if (rotatedBitmap.getWidth() >= rotatedBitmap.getHeight()) {
			// Centres the square on the long axis. Example: 420x300 gives x = 210 - 150 = 60 and y
			// = 0.
			x = rotatedBitmap.getWidth() / 2 - rotatedBitmap.getHeight() / 2;
			y = 0;
		} else {
			x = 0;
			y = rotatedBitmap.getHeight() / 2 - rotatedBitmap.getWidth() / 2;
		}
		AdTracker.leaveBreadcrumb("cropSquareImage " + rotatedBitmap.getWidth() + "x" + rotatedBitmap.getHeight());
		return Bitmap.createBitmap(rotatedBitmap, x, y, REQUIRED_SIZE, REQUIRED_SIZE);
	}

	private static void destroy(Bitmap originalBitmap) {
		if (originalBitmap != null) {
			if (!originalBitmap.isRecycled()) {
				originalBitmap.recycle();
			}
		}
	}
	
	
	/**
	 * Tries the scheme-based lookup first, and the KitKat document lookup only when that yields
	 * null.
	 */
	private static String getPathFromUri(Uri selectedImageUri) {
		
		String imagePath = null;
		
		imagePath = getPathFromUri_OldDevices(selectedImageUri);
		
		if ( imagePath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			imagePath = getPathFromUri_newDevices(selectedImageUri);
		}
		return imagePath;
	}
	
	private static String getPathFromUri_OldDevices(Uri selectedImageUri) {

		String imagePath = null;

		if ("content".equalsIgnoreCase(selectedImageUri.getScheme())) {
			// For this authority the last path segment itself is taken as the path; other content
			// URIs go through the _data column.
			if ("com.google.android.apps.photos.content".equals(selectedImageUri.getAuthority())) {	
				imagePath = selectedImageUri.getLastPathSegment();
			}
			else {
				imagePath = getDataColumn(selectedImageUri, null, null);
			}
		} else if ("file".equalsIgnoreCase(selectedImageUri.getScheme())) {
			imagePath = selectedImageUri.getPath();
		}

		return imagePath;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getPathFromUri_newDevices(Uri uri) {

		String imagePath = null;

		// DocumentProvider
		if (DocumentsContract.isDocumentUri(Application.getContext(), uri)) {
			// ExternalStorageProvider
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// Document ids have the form type:rest. For the primary volume the rest is a path
				// relative to external storage, so "primary:DCIM/a.jpg" maps under
				// getExternalStorageDirectory(); other volumes give null.
				final String[] split = docId.split(":");
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type)) {
					imagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				// TODO handle non-primary volumes
			}
			// DownloadsProvider
			else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

				final String id = DocumentsContract.getDocumentId(uri);
				// The downloads document id is used as a numeric row id. A non-numeric id makes
				// Long.valueOf throw NumberFormatException, which processBitmap catches and
				// prints.
				final Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

				imagePath = getDataColumn(contentUri, null, null);
			}// MediaProvider
			else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {

				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				// The type prefix picks the MediaStore table and the rest becomes the _id
				// argument, so "image:42" queries the images table with _id=42.
				if (type.equals("image")) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if (type.equals("video")) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if (type.equals("audio")) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[] { split[1] };

				imagePath = getDataColumn(contentUri, selection, selectionArgs);
			}
		}

		return imagePath;
	}
	
	/**
	 * Returns the _data column of the first matching row, or null when there is no cursor or no
	 * rows; the cursor is closed in every case.
	 */
	private static String getDataColumn(Uri uri, String selection, String[] selectionArgs) {

		String imagePath = null;
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Cursor cursor = null;
		try {
			cursor = Application.getContext().getContentResolver().query(
					uri, filePathColumn, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				imagePath = cursor.getString(columnIndex);
				}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imagePath;

	}
	
}
