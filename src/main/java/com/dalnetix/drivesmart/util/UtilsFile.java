/*
 * Static file helpers for appending and reading text (with encryption chosen by file-name suffix),
 * copying and deleting files, loading and saving Properties, writing bitmaps and bytes, and
 * resolving app storage and asset paths. Most helpers catch and log their own exceptions, so
 * callers learn of a failure only through a null return where the method has one. The trip-process
 * log file is kept in a static field. createFinishTripProcessLogFile must set that field before
 * addTextToFinishTripProcessLogFile can write anything, and both do nothing unless the
 * enable_dil_logging flag is on.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.encryption.EncryptionManager;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.security.Debugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class UtilsFile {
	
	private static final String TAG = "UtilsFile";

	/**
	 * Appended after each encrypted chunk so several ciphertexts in one file can be told apart.
	 */
	public static final String TEXT_SEPARATOR = "----";
	
	public static final String ASSET_URL_BASE = "file:///android_asset/";
	
	private static final String LOGGER = "Logger";
	
	private static final String TRIP_PROCESS = "trip-process.txt";
	
	/**
	 * Set only by createFinishTripProcessLogFile; while it is still null, log writes are silently
	 * dropped by the null check in addTextToFile.
	 */
	private static File finishTripProcessLogFile;

	/**
	 * Appends without a separator, with encryption allowed; encryption still depends on the file
	 * name and the resource flag.
	 */
	public static void addTextToFile(File f, String text) {
		addTextToFile(f, text, false, true);
	}
	
	public static void addTextToFile(File f, String text, boolean whitSeparator){
		addTextToFile(f, text, whitSeparator, true);
	}
	
	/**
	 * With encrypt false, whitSeparator has no effect, because the separator is only added in the
	 * encrypted branch.
	 */
	public static void addTextToFileWithoutEncrypt(File f, String text, boolean whitSeparator){
		addTextToFile(f, text, whitSeparator, false);
	}
	
	public static void createFinishTripProcessLogFile(){
		if(Application.getContext().getResources().getBoolean(R.bool.enable_dil_logging)){
			File publicDir = new File(FileUtil.getPublicDir(), LOGGER);
			// mkdir returns false if the folder already exists, which is harmless here; only the
			// File reference matters.
			publicDir.mkdir();		
			finishTripProcessLogFile = new File(publicDir, TRIP_PROCESS);
		}
	}
	
	public static void addTextToFinishTripProcessLogFile(String text){
		if(Application.getContext().getResources().getBoolean(R.bool.enable_dil_logging)){
			Calendar cal = Calendar.getInstance(); 
			// The 'T' and 'Z' are quoted literals, so each line reads day-month-year, a literal T,
			// the local time, a literal Z, then " : " and the text.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss'Z'");
			String today = sdf.format(cal.getTime());
			String  msg = today + " : " + text + "\n";
			// Written in plain text even if the log file name were to end in _encrypted.csv.
			addTextToFile(finishTripProcessLogFile, msg, false, false);
		}
	}
	
	public static void addTextToFile(File f, String text, boolean whitSeparator, boolean encrypt) {
		// A null file is ignored without logging, which is how writes to an unset trip log vanish.
		if(f != null){
			try {
	            // Appends when the file exists and otherwise creates it, so repeated calls
	            // accumulate text.
	            FileWriter fw = new FileWriter(f, f.exists());
	            
	            if(Application.getContext().getResources().getBoolean(R.bool.encryption_is_available)){
	            	// All three conditions must hold for encryption: the feature flag, an
	            	// _encrypted.csv name, and encrypt true. Otherwise the text, and no separator,
	            	// is written as given.
	            	if(f.getName().endsWith("_encrypted.csv") && encrypt){
	            		text = EncryptionManager.getInstance().encrypt(text);
	            		if(whitSeparator){
			            	text += TEXT_SEPARATOR;
			            }
	            		Debugger.debug("encrypt", "textEncrypted --> " + text);
	            	}
	            }
	            
	            fw.append(text);
	            fw.close();
	        }
	        catch(Exception e) {
	        	Debugger.error(TAG, "Error writing to file", e);
	        }
		}
        
    }
	
	/**
	 * Returns null when the file is missing or reading fails. Every line, including the last, is
	 * followed by "\n", so "a" and "a\n" both read back as "a\n".
	 */
	public static String getStringFromFile(File f) {
		String str = null;
		if(!f.exists()) {
			Debugger.debug(TAG, "*** File --" + f.getAbsolutePath() + "-- not found");
		}
		else {
			try {
				FileInputStream is = new FileInputStream(f);
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
			    StringBuilder buf = new StringBuilder();
			    String line = null;
			    while ((line = in.readLine()) != null){
			        buf.append(line).append("\n");
			    }
			    str = buf.toString();
			    // Decrypts the whole buffer only for names ending exactly in _encrypted, with no
			    // extension; newlines added above are part of what gets decrypted.
			    if(f.getName().endsWith("_encrypted")){
			    	   str = EncryptionManager.getInstance().decrypt(str);
			    }
			    is.close();
			} 
			catch(Exception e) {
				Debugger.error(TAG, "Error reading from file", e);
			}
		}
        
        return str;
    }
	
	/**
	 * Depth-first, so children are removed before their parent; File.delete cannot remove a
	 * non-empty directory.
	 */
	public static void deleteDir(File f) {
		if(f.isDirectory()) {
			File[] files = f.listFiles();
			for(File child : files)
				deleteDir(child);
		}
		f.delete();
	}

	/**
	 * Closes both streams, so the caller must not use them afterwards. read returns -1 only at end
	 * of stream.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	    in.close();
	    out.flush();
	    out.close();
	}
	
	/**
	 * Returns null only when the source is missing. The returned destination may not hold a copy,
	 * because copyFileToFile swallows its errors.
	 */
	public static File copyFileToDir(File source, File destDir) {
		if(!source.exists()) {
			return null;
		}
		// Keeps the source name, so an existing file of that name in destDir is overwritten.
		File dest = new File(destDir, source.getName());
		UtilsFile.copyFileToFile(source, dest);
		return dest;		
	}
	
	public static void copyFileToFile(File source, File dest) {

		if(!source.exists()) {
			return;
		}

		// Creates missing parent folders first, since FileOutputStream fails when the parent
		// directory does not exist.
		if(!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		
		try {
			InputStream in = new FileInputStream(source);
	        OutputStream out = new FileOutputStream(dest);
	    
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0){
	        	out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	        Debugger.error(TAG, "File copied successfully");
	    } 
		catch (Exception e) {
	    	  Debugger.error(TAG, "Error copying file", e);
	    }
	}
	
	/**
	 * Returns null both for a missing file and for a load failure, so callers cannot tell the two
	 * apart.
	 */
	public static Properties loadProperties(File f) {
		Properties prop = null;
		
		if(!f.exists()) {
			Debugger.warning(TAG, "Properties file not found");
		}
		else {
			try {
				prop = new Properties();
				FileInputStream fis = new FileInputStream(f);
				try {
					prop.load(fis);
				} finally {
					fis.close();
				}
			} 
			catch (Exception e) {
				Debugger.error(TAG, "Failed to open properties file", e);
				prop = null;
			}
		}
		
		return prop;		
	}
	
	public static void saveProperties(Properties props, File f) {
		try{
			FileOutputStream fos = new FileOutputStream(f);
			// A null comment means no header comment line is written; the existing file is
			// replaced, not merged.
			props.store(fos, null);
			fos.close();
			
		}
		catch (Exception e) {
			Debugger.error(TAG, "Error saving properties file", e);
		}		
	}
	
	public static void saveBitmapToFile(Bitmap image, File f) {
		try{
			FileOutputStream fos = new FileOutputStream(f);
	        // PNG is lossless, so the quality argument 0 has no effect on the output.
	        image.compress(Bitmap.CompressFormat.PNG, 0, fos);
	        fos.close();
			
		}
		catch (Exception e) {
			Debugger.error(TAG, "Error saving image", e);
		}		
	}
	
	/**
	 * Returns a file Uri only after the bytes are fully written; any failure yields null.
	 */
	public static Uri saveBytesToFile(byte[] data, File f) {
		Uri fileUri = null;
		try {
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(data);
			fos.close();
			fileUri = Uri.fromFile(f);
			
		} 
		catch (Exception e) {
			Debugger.error(TAG, "Error saving bytes", e);
		}
		return fileUri;
	}
	
	/**
	 * Writes PNG data into the path returned by getDir, a file named after folderName. Returns
	 * null if that path can't be resolved or the write fails.
	 */
	public static Uri getURIFromBitmap(Bitmap bitmapImage, String folderName) {
    	
    	Uri URI = null;
    	File file = UtilsFile.getDir(Application.getContext(), folderName);
    	if(file != null){
    		try {
    			FileOutputStream fos = new FileOutputStream(file);
    			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
    			fos.close();
    			URI = Uri.fromFile(file);
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return URI;
    }
	
	/**
	 * Uses app-specific external storage when it is mounted, otherwise an app-private directory
	 * called "Drive Images". A missing path is created as an empty file. Returns null on
	 * IOException.
	 */
	public static File getDir(Context ctx, String foldername) {
    	File dir = null;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    dir = new File(ctx.getExternalFilesDir(null).getAbsolutePath(), foldername);
			} else {
			    ContextWrapper cw = new ContextWrapper(ctx.getApplicationContext());
			    dir = new File(cw.getDir("Drive Images", Context.MODE_PRIVATE), foldername);
			}
			
			if(!dir.exists()) {
				dir.createNewFile();
			}
			dir.setWritable(true);
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return dir;
    }
	
	/**
	 * Deletes everything inside the directory but keeps the directory itself; a missing path or a
	 * plain file is left alone.
	 */
	public static void emptyDir(File f) {
		if (f.exists() && f.isDirectory()) {
			for (String s : f.list()) {
				deleteDir(new File(f, s));
			}
		}
	}
	
	/**
	 * Creates the folder under internal storage but not the file; the returned File may not exist
	 * yet.
	 */
	public static File getFile(String foldername, String filename) {
		Context ctx = Application.getContext();
		File dir = new File(ctx.getFilesDir() + File.separator + foldername + File.separator);
		dir.mkdirs();

		return new File(dir, filename);
	}
	
	/**
	 * Returns the first listed asset whose name contains filename, so "logo" would also match
	 * "logo_dark.png". Returns null if none match or listing fails.
	 */
	public static String getAssetUrl(String foldername, String filename){
		AssetManager assets = Application.getContext().getAssets();
		try {
			String[] fileList = assets.list(foldername);
			for(String asset : fileList){
				if(asset.contains(filename)){
					return ASSET_URL_BASE + foldername + "/" + asset;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static File getFolder(String foldername) {
		Context ctx = Application.getContext();
		File dir = new File(ctx.getFilesDir() + File.separator + foldername + File.separator);
		dir.mkdirs();
		return dir;
	}
	
	/**
	 * Takes the text after the last dot: "a.tar.gz" gives "gz". Because i must be above 0,
	 * ".nomedia" and names without a dot give "".
	 */
	public static String getExtensionFile(File f){
	      String ext = "";
	      int i = f.getName().lastIndexOf('.');
	      if (i > 0) {
	          ext = f.getName().substring(i+1);
	      }
	      return ext;
	}
	
	/**
	 * Encrypts each line on its own and appends the separator after each one, so lines "a" and "b"
	 * become enc(a) + "----" + enc(b) + "----". Line breaks are not kept. Returns null if the file
	 * is missing or reading fails.
	 */
	public static String generateEncriptedText(File f) {
		String str = null;
		if(!f.exists()) {
			Debugger.debug(TAG, "*** File --" + f.getAbsolutePath() + "-- not found");
		}
		else {
			try {
				FileInputStream is = new FileInputStream(f);
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
			    StringBuilder buf = new StringBuilder();
			    String line = null;
			    while ((line = in.readLine()) != null){
			    	String encryptedLine = EncryptionManager.getInstance().encrypt(line);
			        buf.append(encryptedLine).append(TEXT_SEPARATOR);
			    }
			    
			    str = buf.toString();
			    if(f.getName().endsWith("_encrypted")){
			    	   str = EncryptionManager.getInstance().decrypt(str);
			    }
			    is.close();
			} 
			catch(Exception e) {
				Debugger.error(TAG, "Error reading from file", e);
			}
		}
        
        return str;
    }
}
