/*
 * Gives one static entry point for stored data. Badges and trips are read and written through
 * DataBase. The user profile, language, country, app locale and analytics tracking id go to the
 * app's shared preferences. Trip saving assigns an id when the trip has none, and trip deletion
 * removes the trip's three data files before its database row. The profile is kept as flat keys
 * and read back in full only when LoginManager reports a logged-in user; otherwise only country
 * and guest language are read. resetAllUserData clears database user data and user files, then
 * overwrites the profile keys with those of an empty profile.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.security.Debugger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Persistence implements Constants {
	
	private static final String TAG = "Persistence";

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Badges
	
	public static Badge getBadge(long badgeId) {
		return DataBase.getBadge(badgeId);
	}
	
	public static ArrayList<Badge> getBadges() {
		return DataBase.getBadges();
	}
	
	public static ArrayList<Badge> getBadges(List<UserBadge> badges) {
		
		// Keeps list order; an empty list yields an empty id array that is still passed on to
		// DataBase.
		int[] badgesList = new int[badges.size()];
		
		for (int i = 0; i < badges.size(); i++) {
			badgesList[i] = badges.get(i).getId();
		}
		
		return DataBase.getBadges(badgesList);
	}
	
	public static ArrayList<Badge> getBadges(int[] badges) {
		return DataBase.getBadges(badges);
	}
	
	public static void saveBadge(Badge badge) {
		DataBase.insertBadge(badge);
	}
	
	public static void saveBadges(List<Badge> badges) {
		DataBase.insertBadges(badges);
	}

	public static UserBadge getUserBadge(long userBadgeId) {
		return DataBase.getUserBadge(userBadgeId);
	}
	
	public static void saveUserBadges(List<UserBadge> userBadges) {
		DataBase.insertUserBadges(userBadges);
	}
	
	public static List<UserBadge> getUserBadges() {
		return DataBase.getUserBadges();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Trips

	public static Trip getLastTrip() {
		return DataBase.getLastTrip();
	}

	public static List<Trip> getTripsByDate() {
		return DataBase.getTripsSortedByDate();
	}

	public static List<Trip> getTripsBetweenDates(Date init, Date finish) {
		return DataBase.getTripsBetweenDates(init, finish);
	}

	public static List<Trip> getTripsPendingToUpdate() {
		return DataBase.getTripsPendingToUpdate();
	}
	public static List<Trip> getTripsPendingToDIL() {
		return DataBase.getTripsPendingToDIL();
	}

	public static long saveTrip(Trip trip) {
		long tripId;
		try {
			Debugger.debug(TAG, "***********************");

			// Any id below 1, including 0 and negatives, counts as unsaved and gets a new one.
			if(trip.getId() < 1) {
				// Generate new ID
				Random rand = new Random();
				// nextInt(999) yields 0 to 998, which is added to the start time in milliseconds;
				// for example, a start of 1000000 ms with 42 drawn gives id 1000042.
				int randomNum = rand.nextInt(999);
				long unixTime = trip.getStartDate().getTime() + randomNum;
				trip.setId(unixTime);
				Debugger.debug(TAG, "New Trip ID generated: " + trip.getId());
			}

			DataBase.insertTrip(trip);
			Debugger.debug(TAG, "Trip ID saved: " + trip.getId() + " with score --> " + trip.getScoreGlobal());

			tripId = trip.getId();
		} catch (Exception e) {
			e.printStackTrace();
			tripId = -1;
		}
		return tripId;
	}

	public static void saveTrips(List<Trip> trips) {
		 DataBase.insertTrips(trips);
	}

	public static Trip getTripById(long id) {
		return DataBase.getTripById(id);
	}

	public static void deleteTrip(Trip trip) {
		// File.delete returns false rather than throwing for a missing file, so absent files do
		// not stop the row deletion.
		DataLogger.getAccelerationFile(trip).delete();
		DataLogger.getPathFile(trip).delete();
		DataLogger.getEventsFile(trip).delete();
		DataBase.deleteTrip(trip);
	}

	public static void deleteAllTripsExperiencePoints() {
		DataBase.deleteAllTripsExperiencePoints();
	}
	
	public static void updateTrip(Trip trip) {
		DataBase.updateTrip(trip);
	}

	public static void deleteAllBadges() {
		DataBase.deleteBadges();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// User profile
	
	public static void saveUserLanguage(String language) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// The guest key is always written, and "language" only for a logged-in user, so
		// getUserProfile can fall back to the guest value.
		editor.putString("language_guest", language);
		if(LoginManager.isUserLogged()){
			editor.putString("language", language);
		}
		editor.commit();
	}
	
	public static void saveUserCountry(String country) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("country", country);
		editor.commit();
	}

	public static void saveGanalyticsId(String trackingId) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ga_tracking_id", trackingId);
		editor.commit();
	}

	public static String getGanalyticsId() {
		SharedPreferences prefs = Application.getSharedPreferences();
		// Null when no id has ever been saved.
		String ganalyticsId = prefs.getString("ga_tracking_id", null);
		return ganalyticsId;
	}

	public static void saveUserProfile(UserProfile user) {		
		// A null user stores the values of a freshly built profile; resetAllUserData relies on
		// this to overwrite the stored profile.
		if(user==null){
			user = new UserProfile();
		}
		UserPoints userPoints = user.getUserPoints();
		if(userPoints==null){
			userPoints = new UserPoints();
		}
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("userId", user.getUserId());
		editor.putString("addressCity", user.getAddressCity());
		editor.putString("addressNumber", user.getAddressNumber());
		editor.putString("addressPostcode", user.getAddressPostcode());
		editor.putString("addressStreet", user.getAddressStreet());
		editor.putString("email", user.getEmail());
		editor.putString("firstName", user.getFirstName());
		editor.putString("language", user.getLanguage());
		editor.putString("lastName", user.getLastName());

		// A null birthday clears the stored one, like every other field.
		if(user.getBirthday()!=null){
			String birthdayFormat = Application.getContext().getResources().getString(R.string.birthdate_date_format);
			// The date is stored as text in the resource's format, and getUserProfile passes that
			// string straight to setBirthday.
			editor.putString("birthday", (String) DateFormat.format(birthdayFormat, user.getBirthday()));
		} else {
			editor.remove("birthday");
		}
		editor.putBoolean("newsLetterUpdates", user.getNewsLetterUpdates());
		editor.putString("phone", user.getPhone());
		editor.putString("vehicleBrand", user.getVehicleBrand());
		editor.putString("vehicleVersion", user.getVehicleVersion());
		editor.putInt("vehicleCombustion", user.getVehicleCombustion());

		// Each key's stored type (long, float, int, string) must match the getter used in
		// getUserProfile, or SharedPreferences throws ClassCastException on read.
		editor.putLong("points", userPoints.getPoints());
		editor.putLong("nextLevel", userPoints.getNextLevel());
		editor.putString("nextLevelName", userPoints.getNextLevelName());
		editor.putFloat("distance", userPoints.getDistance());
		editor.putInt("sessions", userPoints.getSessions());
		editor.putInt("level", userPoints.getLevel());
		editor.putString("levelName", userPoints.getLevelName());
		editor.putInt("bestScore", userPoints.getBestScore());

		// One commit writes every field in a single synchronous batch.
		editor.commit();
	}

	public static void setAppLocale(String appLocale) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("applocale", appLocale);
		editor.commit();
	}

	public static String getAppLocale() {
		SharedPreferences prefs = Application.getSharedPreferences();
		String appLocale = prefs.getString("applocale", null);
		return appLocale;
	}

	public static UserProfile getUserProfile() {
		SharedPreferences prefs = Application.getSharedPreferences();

		UserProfile user = new UserProfile();
		UserPoints userPoints = new UserPoints();
		user.setUserPoints(userPoints);
		// Country is read whether or not a user is logged in.
		user.setCountry(prefs.getString("country", null));

		// For a guest, the profile keeps default-built points and only country and the guest
		// language are filled in.
		if(LoginManager.isUserLogged()){

			userPoints.setPoints(prefs.getLong("points", 0));
			userPoints.setNextLevel(prefs.getLong("nextLevel", 0));
			userPoints.setNextLevelName(prefs.getString("nextLevelName", null));
			userPoints.setDistance(prefs.getFloat("distance", 0));
			userPoints.setSessions(prefs.getInt("sessions", 0));
			userPoints.setLevel(prefs.getInt("level", 0));
			userPoints.setLevelName(prefs.getString("levelName", ""));
			userPoints.setBestScore(prefs.getInt("bestScore", 0));

			user.setUserId(prefs.getString("userId", null));
			user.setAddressCity(prefs.getString("addressCity", ""));
			user.setAddressNumber(prefs.getString("addressNumber", ""));
			user.setAddressPostcode(prefs.getString("addressPostcode", ""));
			user.setAddressStreet(prefs.getString("addressStreet", ""));
			user.setEmail(prefs.getString("email", ""));
			user.setFirstName(prefs.getString("firstName", ""));
			user.setLanguage(prefs.getString("language", null));
			user.setLastName(prefs.getString("lastName", ""));
			user.setBirthday(prefs.getString("birthday", null));
			user.setNewsLetterUpdates(prefs.getBoolean("newsLetterUpdates", false));
			user.setPhone(prefs.getString("phone", ""));
			user.setVehicleBrand(prefs.getString("vehicleBrand", ""));
			user.setVehicleVersion(prefs.getString("vehicleVersion", ""));
			user.setVehicleCombustion(prefs.getInt("vehicleCombustion", 0));
		}

		// For example, a logged-in user with no "language" key, or any guest, gets the guest
		// language, which may itself be null.
		if (user.getLanguage() == null){
			user.setLanguage(prefs.getString("language_guest", null));
		}

		return user;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Others

	public static void resetAllUserData() {
		// Country, guest language, app locale and tracking id are not among the keys
		// saveUserProfile writes, so they survive this reset.
		DataBase.deleteUserData();
		FileUtil.deleteAllUserFiles();
		saveUserProfile(null);
	}

}
