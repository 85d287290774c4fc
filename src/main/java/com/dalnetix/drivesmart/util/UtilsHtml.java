/*
 * Builds file URLs for localized HTML pages, either inside the APK assets or in the app's internal
 * files folder. The suffix comes from UtilsLanguage's current language and country and depends on
 * the have_same_languages flag. When that flag is off, a missing asset-localized page falls back
 * to the unsuffixed name.
 */
package com.dalnetix.drivesmart.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;

import java.io.File;
import java.io.IOException;

public class UtilsHtml {
	
	private static final String TAG = "UtilsHtml";
	private static final String INVITE_NAME_FILE = "invite_message";
	
	public static String getLocalizedUrl(String assetsPath, String fileName) {
		String url;
		
		String currentCountryLanguage = UtilsLanguage.getCurrentLanguageCountryCode();
		String filePath;

			if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)) {
				
				String nameFile = getFileNameByCountry(fileName);
				filePath = String.format("%s/%s", assetsPath, nameFile);
			}else {
				
				filePath = String.format("%s/%s_%s.html", assetsPath, fileName, currentCountryLanguage);
				
				// Fall back to the file without language suffix
				if (!assetExists(filePath)) {
					filePath = String.format("%s/%s.html", assetsPath, fileName);
				}
			}
		
		Debugger.debug(TAG, "asset: " + filePath);
		url = UtilsFile.ASSET_URL_BASE + filePath;
		return url;
	}
	
	/**
	 * getFile creates the folder if needed but not the file, so the URL can point at a file that
	 * does not exist yet.
	 */
	public static String getLocalizedInternalUrl(String folerName, String base_name){
		String nameFile = getFileNameByCountry(base_name);
		File parentFolder = UtilsFile.getFile(folerName, nameFile);
		Debugger.debug("termsConditions", "URL FILE ---> " + parentFolder.getAbsolutePath());
		return "file:///"+parentFolder.getAbsolutePath();
	}
	
	/**
	 * With the flag on, the suffix is the lowercased entry of the languages array at the current
	 * language index. Otherwise it is the lowercased language-country code, e.g. "terms" becomes
	 * "terms_de_at.html".
	 */
	public static String getFileNameByCountry(String initialFilename){
		String nameFile;
		String currentCountry = UtilsLanguage.getCurrentLanguageCountryCode().toLowerCase();

		if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)){
				String language_country = UtilsLanguage.getLanguageSameLanguages();
				nameFile = String.format("%s_%s.html", initialFilename, language_country);	
			}
		else{
				nameFile = String.format("%s_%s.html", initialFilename, currentCountry);
			}
		return nameFile;
	}
	
	/**
	 * Lists the parent asset folder and looks for an exact name match; the asset root is used when
	 * the path has no parent. An IOException is logged and treated as absent.
	 */
	private static boolean assetExists(String filePath) {  
		boolean result = false;

		try {  
			File f = new File(filePath);
			String folderPath = f.getParent();
			String filename = f.getName();

			AssetManager assetManager = Application.getContext().getAssets();

			if (folderPath == null)
				folderPath = "";

			String filesStringsArray[] = assetManager.list(folderPath);

			if (filesStringsArray != null) {
				for (String file : filesStringsArray) {
					if (filename.equals(file)) {
						result = true;
						break;
					}
				}
			}
		} 
		catch (IOException e) {
			Log.w(TAG, e);
		}

		return result;
	}
	
	/**
	 * True for any URL containing "http" anywhere, including https and strings that only mention
	 * it later on.
	 */
	public static boolean isExternalUrl(String url){
		return url.contains("http");
	}
}
