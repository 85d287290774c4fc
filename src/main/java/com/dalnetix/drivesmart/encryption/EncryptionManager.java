package com.dalnetix.drivesmart.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.security.SecurePreferences;
import com.dalnetix.drivesmart.util.UtilsAppVersion;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsFile;

import java.io.File;
import java.util.Map;

/**
 * This class decides whether to encrypt or not depending on the shared preference are_files_encrypted<br>
 * and the resource encryption_is_available.
 */
public class EncryptionManager {

	/**
	 * Lazy singleton, not synchronized; the context is taken from Application on first
	 * getInstance.
	 */
	private static EncryptionManager instance;
	private static Context context;
	public final static String KEY_ENCRYPTED_FILES = "are_files_encrypted";
	public final static String ENCRYPTED_FILENAME = "_encrypted";
	
	private OnEncryptionListener listener;
		
	/**
	 * The cipher is set up here, before any encrypt or decrypt call can reach AESCipher.
	 */
	private EncryptionManager() {
		context = Application.getContext();
		initEncryption();
	}

	public static EncryptionManager getInstance(){
		if (instance == null)
			instance = new EncryptionManager();
		return instance;
	}
	
	/**
	 * Encrypts existing files and preferences once, when the app version is older than 1.10
	 */
	public void checkEncryptedFiles(OnEncryptionListener listener){
		
		// Must be non-null; it hears of a migration only, and encryptFolder calls
		// OnEncryptionFinished once per folder, so three times per migration.
		this.listener = listener;
		
		String version = UtilsApplication.getAppVersionOnly(context);
		
		Debugger.debug("encrypt", "current version --> "+ version);
		
		SharedPreferences sp = Application.getSharedPreferences();
		// Runs only while the flag is unset and the version compares below "1.10". When encryption
		// is unavailable, the flag is never set, so this check repeats on every call.
		if(!sp.getBoolean(KEY_ENCRYPTED_FILES, false)
				&& UtilsAppVersion.compare(version, "1.10").equals("<")) {
			if (context.getResources().getBoolean(R.bool.encryption_is_available) == true)	{

				// encryption is available, get all files needed and encrypt them
				listener.OnEncryptionStarted();
				Debugger.debug("encrypt", "*** BEGIN THE ENCRYPTIONS *** --> reason Update application");			
				encryptFolder(FileUtil.getUserDir());
				encryptFolder(FileUtil.getTripsDir());
				encryptFolder(FileUtil.getAppDir());
				encryptAllPreferences();
				
				// commit writes synchronously, so the flag is stored before returning.
				Application.getSharedPreferences().edit().putBoolean(KEY_ENCRYPTED_FILES, true).commit();
			}
		}
	}
	

	/**
	 * Initializes the cipher
	 */
	public void initEncryption(){
		AESCipher.init(context);
	}
	
	/**
	 * @param textToEncrypt text to be encrypted
	 * @return new text encrypted
	 */
	public String encrypt(String textToEncrypt){
		
		String newText = textToEncrypt;
		
		// Null or empty text, or an unavailable encryption resource, returns the input unchanged;
		// decrypt follows the same rule.
		if (context.getResources().getBoolean(R.bool.encryption_is_available) == true)
			if (textToEncrypt != null && textToEncrypt.isEmpty() == false)
				newText = AESCipher.encrypt(textToEncrypt);
	
		return newText;
	}
	
	/**
	 * @param textToDecrypt text to be decrypted
	 * @return new text decrypted
	 */
	public String decrypt(String textToDecrypt){

		String newText = textToDecrypt;
		
		if (context.getResources().getBoolean(R.bool.encryption_is_available) == true)
			if (textToDecrypt != null && textToDecrypt.isEmpty() == false)
				newText = AESCipher.decrypt(textToDecrypt);
		
		return newText;
	}
	
	/**
	 * Encrypts the given file, or every file directly inside it if it is a folder
	 * @param file file or folder to be encrypted
	 */
	private void encryptFolder(File file) {
	
		
		try {
			// Only direct children are handled; nested folders are not walked. Any exception is
			// swallowed and the finish callback still fires.
			if(file.isDirectory()) {
				
				for(int i=0; i<file.listFiles().length; i++)
					generateEncryptedStrings(file.listFiles()[i]);
			}
			else
				generateEncryptedStrings(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		listener.OnEncryptionFinished();
			
	}
	
	
	public static boolean generateEncryptedStrings (File file) {
		
		boolean result = false;
		// Strips only the last extension: "trip.data.csv" becomes "trip.data".
		String filename = file.getName().replaceFirst("[.][^.]+$", "");
		
		Debugger.debug("encrypt", "filename = " + filename);
		
		// check if it has not been encrypted yet
		if (filename.endsWith("_encrypted") == false 
				// avoid no csv files
				&& UtilsFile.getExtensionFile(file).equalsIgnoreCase("csv")) {
			
			Debugger.debug("encrypt", "** Trying to encrypt " + filename + " **");
			Log.d ("FILES", "** Trying to encrypt " + filename + " **");
			// "/x/trip.csv" becomes "/x/trip_encrypted.csv"; the source file is left in place.
			String absolute_filename = file.getAbsolutePath().replace(".csv", "_encrypted.csv");
			
			if (filename.startsWith("path"))	// if file is a "path" file, add every AESCipher line to the file
				UtilsFile.addTextToFile(new File(absolute_filename), UtilsFile.generateEncriptedText(file),
						false, false);
			else
				UtilsFile.addTextToFile(new File(absolute_filename), UtilsFile.getStringFromFile(file));
			
			result = true;
			Log.d ("FILES", "** new file --> " + absolute_filename + " created **");
			Debugger.debug("encrypt", "** new file --> " + absolute_filename + " created **");
		}
		
		// True only when a new encrypted file was written.
		return result;
		
	}
	
	
	/**
	 * Get all current Shared preferences and copy them to a {@link SecurePreferences}
	 */
	private void encryptAllPreferences() {

		try {
			
			// These literals must match the preference names in Constants.
			encryptPreferences("UserPreferences");								
			encryptPreferences("TwitterUtilPrefs");
			
			// web services preferences are stored in the user login preferences
			encryptPreferences("UserLogin");
			// WebServicesPrefs is committed into UserLogin after UserLogin itself, so a key
			// present in both ends with the WebServicesPrefs value.
			encryptPreferences("WebServicesPrefs", "UserLogin");
		}
		catch (Exception e){
			e.printStackTrace();
			
			// Any failure while copying preferences logs the user out.
			LoginManager.logOut();
		}
	}
		
	private void encryptPreferences (String namePreference)
	{
		encryptPreferences(namePreference, namePreference);
	}
	
	/**
	 * Copies every entry of the preferences namePreference into the secure preferences nameDestination
	 * @param namePreference
	 * @param nameDestination
	 */
	private void encryptPreferences (String namePreference, String nameDestination)
	{
		
		Map<String, ?> prefs_data = null;
		
		try{
			// Opening a preference file that does not exist yields an empty map, so nothing is
			// copied for it.
			SharedPreferences normal_prefs = Application.getContext()
					.getSharedPreferences(namePreference, Context.MODE_PRIVATE); 

			prefs_data = normal_prefs.getAll();
		}
		catch (Exception e) {
			// if file does not exist, nothing to do
			return;
		}
		

		// the destination may differ from the source preferences
		SecurePreferences encrypted_prefs = (SecurePreferences)Application.getSharedPreferences(nameDestination);
		
		SharedPreferences.Editor editor = encrypted_prefs.edit();

		// Null values are skipped; all other entries from one source are stored by a single commit
		// at the end.
		if (prefs_data != null && prefs_data.size() > 0){
			
			for (Map.Entry<String, ?> entry : prefs_data.entrySet()) {
				
				if (entry.getValue() != null)
				{
					// Values must be Boolean, Float, Integer, Long or String; any other type fails
					// the String cast.
					if (entry.getValue() instanceof Boolean){
						editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
						Debugger.debug("encryption", entry.getKey() + " Boolean");
					}
					
					else if (entry.getValue() instanceof Float){
						editor.putFloat(entry.getKey(), (Float)entry.getValue());
						Debugger.debug("encryption", entry.getKey() + " Float");
					}
					
					else if (entry.getValue() instanceof Integer){
						editor.putInt(entry.getKey(), (Integer)entry.getValue());
						Debugger.debug("encryption", entry.getKey() + " Integer");
					}

					else if (entry.getValue() instanceof Long){
						editor.putLong(entry.getKey(), (Long)entry.getValue());
						Debugger.debug("encryption", entry.getKey() + " Long");
					} 
					
					else {
						// default put String
						editor.putString(entry.getKey(), (String)entry.getValue());
						Debugger.debug("encryption", entry.getKey() + " String");
					}
					
					Application.getSharedPreferences().edit().remove(entry.getKey());
				}
			}
			
			editor.commit();
		}
	}
	
	public static interface OnEncryptionListener
	{
		void OnEncryptionStarted();
		void OnEncryptionFinished();
	}
}
