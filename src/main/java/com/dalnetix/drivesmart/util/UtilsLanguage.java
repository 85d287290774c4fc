/*
 * Holds the app's language and country state, using the languages and countries resource arrays as
 * the allowed values and the JVM default Locale as the current value. initDefaultLanguage picks a
 * starting language from the stored user profile, the network country and the device locale.
 * setUserLanguage applies a new locale and, when the two-letter language really changes for a
 * signed-in user, refreshes account, badge and experience data through web services. setCountry
 * stores the country, reapplies the language with it and notifies listeners. Code lists and their
 * string resource ids are cached in static fields on first use.
 */
package com.dalnetix.drivesmart.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UtilsLanguage implements Constants{

	private static final String TAG = "UtilsLanguage";

	public static interface CountryChangeListener {
		void onCountryChanged(String currentCountry);
	}
	
	/**
	 * Created lazily on the first registration; the same callback added twice is stored and
	 * notified twice.
	 */
	private static List<CountryChangeListener> _listeners;
	public static void addCountryChangeListener(CountryChangeListener callback){
		if(callback != null){
			if(_listeners == null){
				_listeners = new ArrayList<CountryChangeListener>();
			}
			_listeners.add(callback);
		}
	}
	
	public static void removeListener(CountryChangeListener callback){
		if(callback != null && _listeners != null){
			_listeners.remove(callback);
		}
	}

	private static void notifyCountryChanged(String curCountry){
		if(_listeners == null){
			return;
		}
		for(CountryChangeListener l : _listeners){
			l.onCountryChanged(curCountry);
		}
	}
	
	public static interface ChangeLanguageCallback{
		void callback(boolean success);
	}

	public static interface ChangeCountryCallback{
		void callback(boolean success);
	}
	
	private static String[] languageCodes;
	private static List<Integer> languageIds;

	/**
	 * Listeners run only after the country and language have been applied, so they see the new
	 * default Locale.
	 */
	public static void setCountry(final String counCode){
		setUserCountry(counCode);
		notifyCountryChanged(counCode);

	}
	
	/**
	 * Ids line up by index with getLanguagesCodes. Codes longer than two characters keep their
	 * full form, so "de_AT" looks up "language_de_AT" and "de" looks up "language_de". A missing
	 * resource gives id 0.
	 */
	public static List<Integer> getLanguagesIds(){
		if(languageIds == null){
			languageIds = new ArrayList<Integer>();
			String packageName = Application.getContext().getPackageName();

			for(String code : getLanguagesCodes()){
				String resource;
				if(code.length() > 2)
					resource = code;
				else
					resource = getLanguageCode(getLocaleByCode(code)).substring(0,2);

				resource = "language_" + resource;
				int resourceID = Application.getContext().getResources().getIdentifier(resource, "string", packageName);
				languageIds.add(resourceID);
			}
		}

		return languageIds;
	}
	
	public static String[] getLanguagesCodes(){
		if(languageCodes == null){
			languageCodes = Application.getContext().getResources().getStringArray(R.array.languages);
		}
		
		return languageCodes;
	}
	
	private static String[] countriesCodes;
	private static List<Integer> countriesIds;
	
	/**
	 * Ids line up by index with getCountriesCodes; "ES" looks up "country_es", and a missing
	 * resource gives 0.
	 */
	public static List<Integer> getCountriesIds(){
		if(countriesIds == null){
			countriesIds = new ArrayList<Integer>();
			String packageName = Application.getContext().getPackageName();
		
			for(String country : getCountriesCodes()){
				String resource = "country_" + country.toLowerCase();
				int resourceID = Application.getContext().getResources().getIdentifier(resource, "string", packageName);
				countriesIds.add(resourceID);
			}
		}
		
		return countriesIds;
	}
	
	public static String[] getCountriesCodes(){
		if(countriesCodes == null){
			countriesCodes = Application.getContext().getResources().getStringArray(R.array.countries);
		}
		
		return countriesCodes;
	}
	
	public static void initDefaultLanguage(){
			UserProfile userProfile = Persistence.getUserProfile();
			
			// The network country is used only when no country is stored, the app lists countries,
			// the phone is not roaming, and the ISO code appears in the countries array.
			if(userProfile == null || userProfile.getCountry() == null){
				if(isMultiCountry()){
					String counCode = null;
					TelephonyManager tel = (TelephonyManager)Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
					counCode = tel.getNetworkCountryIso();
					if(counCode != null && !tel.isNetworkRoaming() && isValidCountry(counCode)){
						Persistence.saveUserCountry(counCode);
						userProfile = Persistence.getUserProfile();
						userProfile.setCountry(counCode);
					}
				}
			}
			// A stored language plus country is applied as a code such as "de_AT". A language
			// alone is applied as stored. With no stored language, the device language is used if
			// it is listed, otherwise the first configured language.
			if (userProfile != null && userProfile.getLanguage() != null && userProfile.getCountry()!=null) {
				String lang = userProfile.getLanguage().substring(0, 2);
				String coun = userProfile.getCountry();
				setAppLanguage(lang + "_"
						+ coun);
			} 
			else if (userProfile != null && userProfile.getLanguage() != null) {
				setAppLanguage(userProfile.getLanguage());
			}
			else {
				String lang = getCurrentLanguageCountryCode();
				if (isValidLanguage(lang.substring(0, 2))) {
					if(userProfile != null && userProfile.getCountry()!=null){
						setUserLanguage(lang.substring(0, 2) + "_" + userProfile.getCountry());
					}else{
						setUserLanguage(lang.substring(0, 2));
					}
				} else {
					if(userProfile != null && userProfile.getCountry()!=null){
						setUserLanguage(getLanguagesCodes()[0] + "_" + userProfile.getCountry());
					}else{
						setUserLanguage(getLanguagesCodes()[0]);
					}
				}
			}
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean setAppLanguage(String language) {
		
		Debugger.debug(TAG, "setAppLanguage, code:" + language);
		String oldLanguage = getCurrentLanguageCode();
		Debugger.debug(TAG, "setAppLanguage, old:" + oldLanguage);
		boolean changed = false;
		
		// The old value is only the language part, so a code with a country suffix always counts
		// as a change. With "de" current, "de_AT" returns true but "de" returns false and nothing
		// is updated.
		if (language != null && !oldLanguage.equalsIgnoreCase(language)) {
			Locale.setDefault(getLocaleByCode(language));
			Resources res = Application.getContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = getLocaleByCode(language);
			res.updateConfiguration(conf, dm);
			Persistence.setAppLocale(language);
			Debugger.debug(TAG, "setAppLanguage, new:" + language);
			changed = true;
		} 
		
		return changed;
	}
	
	/**
	 * Two characters give a language-only Locale. Anything else is read as language at 0-2 and
	 * country at 3-5, so "de_AT" becomes de/AT, and a code shorter than five characters (other
	 * than two) throws.
	 */
	public static Locale getLocaleByCode(String code){
		Locale locale;
		
		if (code.length()==2){
			locale = new Locale(code);
		}else{
			String lang = code.substring(0, 2);
			String coun = code.substring(3, 5);
			locale = new Locale(lang, coun);
		}
		
		return locale;
	}
	
	/**
	 * An empty or null country gives a language-only Locale; a failed construction is printed and
	 * null is returned.
	 */
	public static Locale getLocaleByCodeAndCountry(String code,String country){
		Locale locale=null;
		
		try{
			if (country !=null && !country.isEmpty()){
				locale = new Locale(code, country);
			}else{
				locale = new Locale(code);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return locale;
	}
	
	@SuppressLint("DefaultLocale")
	public static void setUserLanguage(String language) {
		setUserLanguage(language, null, null);
	}
	
	public static void setUserCountry(final String counCode){

		final UserProfile userProfile = Persistence.getUserProfile();

		userProfile.setCountry(counCode);

		Persistence.saveUserCountry(counCode);

		// Rebuilds the code from the current language and the new country, so "de" plus "at"
		// becomes "de_at".
		String lang = UtilsLanguage.getCurrentLanguageCode();
		String cat = lang + "_" + counCode;
		setUserLanguage(cat);

	}
	
	@SuppressLint("DefaultLocale")
	public static void setUserLanguage(String language, final Context context, final ChangeLanguageCallback callback) {
		
		// Nothing is saved and the callback gets false when setAppLanguage reports no change. Only
		// the first two characters of the code are persisted as the user language.
		if(setAppLanguage(language)){
			final UserProfile userProfile = Persistence.getUserProfile();
			String codeLanguage = language.substring(0,2);
			if (userProfile == null) {
				Persistence.saveUserLanguage(codeLanguage);
				if(callback != null){
					callback.callback(true);
				}
			} else if (!codeLanguage.equals(userProfile.getLanguage())) {
				
				Persistence.saveUserLanguage(codeLanguage);
				
				userProfile.setLanguage(codeLanguage);
				// Signed-in users get a connecting dialog; stored trip experience points and
				// badges are wiped, the account is updated, and experience is refetched. The
				// callback reports true and the dialog closes whether or not that fetch succeeds.
				if(userProfile.getUserId() != null){
					WebServicesUtil.showConnectingDialog(context, R.string.message_connecting_connecting);
					
					Persistence.deleteAllTripsExperiencePoints();
					WebServices.updateAccount(userProfile, null);
					Persistence.deleteAllBadges();
					UtilsBadges.checkUpdates();
					WebServices.getUserExperience(new WebServiceRequest.WebServicesCallback() {
						
						@Override
						public void onWebServiceResponse(WebServices.RequestType request, WebServices.ServiceError error, byte[] result, JSONObject jsonObject) {
							
							if(error == WebServices.ServiceError.ServiceErrorNone){
								UserPoints uPoints = UtilsJSON.getUserPointsFromJSON(jsonObject);
								userProfile.setUserPoints(uPoints);
								Persistence.saveUserProfile(userProfile);
							}
							if(callback != null){
								callback.callback(true);
							}
							WebServicesUtil.hideConnectingDialog();
						}
					});
				}else{
					if(callback != null){
						callback.callback(true);
					}
				}
			} else {
				if(callback != null){
					callback.callback(true);
				}
			}
		}else{
			if(callback != null){
				callback.callback(false);
			}
		}
		
	}
	
	/**
	 * Gives "de_AT" style codes when the app lists countries, and only "de" otherwise. An empty
	 * default country yields "de_".
	 */
	public static String getCurrentLanguageCountryCode(){
		if(isMultiCountry()){
			return getCurrentLanguageCode() + "_" + getCurrentCountryCode();
		}
		

		return getCurrentLanguageCode();

	}
	
	
	/**
	 * Takes the last two characters of app_id, lowercased; an app_id shorter than two characters
	 * throws.
	 */
	public static String getCountryByAppId(){
		String applicationId = Application.getContext().getResources().getString(R.string.app_id);
		String countryCode = applicationId.substring(applicationId.length()-2,applicationId.length()).toLowerCase();
		
		return countryCode;
	}
	
	public static String getCurrentLanguageCode() {
		return getLanguageCode(Locale.getDefault());
	}
	
	public static String getCurrentCountryCode() {
		return getCountryCode(Locale.getDefault());
	}
	
	public static String getLanguageSameLanguages() {
		return getLanguagesCodes()[getCurrentLanguageIndex()].toLowerCase();
	}
	
	public static String getLanguageCode(Locale locale) {
		return locale.getLanguage();
	}
	
	public static String getCountryCode(Locale locale) {
		return locale.getCountry();
	}
	
	/**
	 * Falls back to index 0 when nothing matches or an exception is thrown. With no country, an
	 * entry matches when its first two characters equal the language. With a country, the whole
	 * entry must equal e.g. "de_AT", ignoring case.
	 */
	public static int getCurrentLanguageIndex() {
		int index = 0;
		try {
			String currentLanguage = getCurrentLanguageCode();
			String currCountry = getCurrentCountryCode();
			
			if(currCountry != null && !currCountry.isEmpty())
				currentLanguage +=  "_" + currCountry;
			
			final int length = getLanguagesCodes().length;
			for (int i = 0; i < length; i++) {
				String language = getLanguagesCodes()[i];
				final String country = currCountry;
				
				if((country.isEmpty() && language.substring(0, 2).equalsIgnoreCase(currentLanguage)) || language.equalsIgnoreCase(currentLanguage)) {
					index = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return index;
	}
	
	/**
	 * Returns 0 both for the first country and for no match.
	 */
	public static int getCurrentCountryIndex() {
		int index = 0;
		String currentCountry = getCurrentCountryCode();

		for (int i = 0; i < getCountriesCodes().length; i++) {
			String country = getCountriesCodes()[i];
			if (country.equalsIgnoreCase(currentCountry)) {
				index = i;
				break;
			}
		}

		return index;
	}
		
	private static boolean isValidLanguage(String code){
		for(String lang : getLanguagesCodes()){
			if(lang.equalsIgnoreCase(code))
				return true;
		}
		return false;
	}
	
	private static boolean isValidCountry(String code){
		for(String country : getCountriesCodes()){
			if(country.equalsIgnoreCase(code))
				return true;
		}
		return false;
	}
	
	/**
	 * For languages containing "el", text is upper-cased and then split by NFD into base letters
	 * plus combining marks. The regex removes every character that is not a letter, space, digit
	 * or one of the listed punctuation marks, which drops the accents, so "ά" becomes "Α".
	 */
	public static String toUpperCase (String string, Locale locale) {
     String rv = "";
     if (locale.getLanguage().contains("el")) {
         // Greek: strip accents after upper-casing
         String normalized = Normalizer.normalize(string.toUpperCase(locale), Normalizer.Form.NFD);
         rv = normalized.replaceAll("[[^\\p{L}]&&[^\\p{Space}]&&[^\\p{Digit}]&&[^.,;:/¡!¿?$%&]]","");
     } else {
         rv = string.toUpperCase(locale);
     }
     return rv;
 }
	
	/**
	 * Multi-country mode is simply a non-empty countries array.
	 */
	public static boolean isMultiCountry(){
		return Application.getContext().getResources().getStringArray(R.array.countries).length > 0;
	}
	
	public static String latinToArabic(String str){
		char[] digits = { '٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩' };
	    StringBuilder builder = new StringBuilder();
	    
	    for(int i=0; i<str.length(); i++){
	    	if(Character.isDigit(str.charAt(i))){
	    		int c = str.codePointAt(i);
	    	
	    		// Digits already in the Arabic block are copied as they are. Others map through
	    		// their offset from '0', so '7' (55) minus 48 picks index 7.
	    		if(c >= 0x0600 && c <= 0x06E0){
	    			builder.append(str.charAt(i));
	    		}else{
	    			builder.append(digits[(int)str.charAt(i)-48]);
	    		}
	    	}else{
	    		builder.append(str.charAt(i));
	    	}
	    		
	    }
	    
	    return builder.toString();
	}
}
