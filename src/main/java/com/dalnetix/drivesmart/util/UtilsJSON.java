/*
 * Turns server and asset JSON (org.json) into the app's model objects, such as profiles, trips,
 * friends, badges, events and settings. Most parsers first open the "resultdata" member, then read
 * each field through the private getX helpers at the bottom, which return null, 0 or false instead
 * of throwing when a key is missing or has the wrong type. Only structural gaps, such as a missing
 * object or array or a non-object array element, reach a parser's own catch. That catch returns an
 * empty or partial list, null, or a partly filled object, depending on the method.
 * getEventsFromDIL walks nested Java maps instead of JSON.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.AxaLink;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FreemiumSummaryItem;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.PoiEvent;
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.SettingsCommunity;
import com.dalnetix.drivesmart.model.SettingsValues;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.model.community.User;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.webservices.WebServices;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsJSON {

	private static final String TAG = "UtilsJSON";

	/**
	 * The buffer is sized from available() and filled by one read, then decoded as UTF-8. Any
	 * failure, such as a missing asset or invalid JSON, is printed and gives null.
	 */
	public static JSONObject loadJSONFromAsset(Context ctx, String asset) {
		JSONObject json = null;
		try {
			InputStream inputStream = ctx.getAssets().open(asset);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String jsonStr = new String(buffer, "UTF-8");
			json = new JSONObject(jsonStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return json;
	}

	/**
	 * Only the outer lookup can fail here. Missing profile fields become null, 0 or false through
	 * the helpers, so null is returned only when "resultdata" is absent or not an object.
	 */
	public static UserProfile getUserProfileFromJSON(JSONObject json) {
		UserProfile profile;

		try {

			JSONObject obj = json.getJSONObject("resultdata");

			profile = new UserProfile();
			profile.setUserId(getString(obj, "UserId"));
			profile.setEmail(getString(obj, "UserEmail"));
			profile.setFirstName(getString(obj, "FistName"));
			profile.setLastName(getString(obj, "LastName"));
			profile.setBirthday(getString(obj, "Birthday"));

			profile.setPhone(getString(obj, "Phone"));

			profile.setAddressNumber(getString(obj, "AddressNumber"));
			profile.setAddressStreet(getString(obj, "AddressStreet"));
			profile.setAddressCity(getString(obj, "AddressCity"));
			profile.setAddressPostcode(getString(obj, "AddressPostcode"));
			profile.setLanguage(getString(obj, "DefaultLanguageId"));
			// getBoolean accepts either a JSON boolean or the number 1 as true.
			profile.setNewsLetterUpdates(getBoolean(obj, "NewsletterActive"));

			profile.setVehicleBrand(getString(obj, "VehicleBrand"));
			profile.setVehicleVersion(getString(obj, "VehicleVersion"));
			profile.setVehicleCombustion(getInt(obj, "VehicleTypeId"));

			profile.setCountry(getString(obj, "Country"));

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing user profile", e);
			profile = null;
		}

		return profile;
	}

	/**
	 * Reads "UserId" from the top level, not from "resultdata". Null is returned when the key is
	 * absent.
	 */
	public static String getUserIdFromJSON(JSONObject json) {
		String userId = null;
		try {
			userId = json.getString("UserId");
		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing user ID", e);
		}
		return userId;
	}

	/**
	 * Returns null, after printing the trace, when "resultdata" is missing or is not an object.
	 */
	public static JSONObject getResultDataJson(JSONObject json) {
		JSONObject jsonFP = null;

		try {
			jsonFP = json.getJSONObject("resultdata");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonFP;
	}

	public static int getStatusFromJSON(JSONObject json) {
		// -1 remains when "FreemiumUserStatus" is absent or not an int.
		int status = -1;

		try {
			status = json.getInt("FreemiumUserStatus");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * A failure partway through the array ends the loop but keeps the trips already added. For
	 * example, if element 2 of 5 is not an object, the list holds trips 0 and 1. A missing
	 * "resultdata" gives an empty list, never null.
	 */
	public static List<Trip> getTripsFromJSON(JSONObject json) {
		List<Trip> trips = new ArrayList<Trip>();
		try {
			JSONArray result = json.getJSONArray("resultdata");

			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Trip trip = new Trip();

				trip.setId(getLong(obj, "TripIdUser"));
				trip.setIdDIL(getString(obj, "DilId"));
				trip.setStartDate(getDate(obj, "DateStart"));
				trip.setEndDate(getDate(obj, "DateEnd"));

				trip.setScoreTurns(getDouble(obj, "ScoreCornering"));
				trip.setScoreBraking(getDouble(obj, "ScoreBreaking"));
				trip.setScoreAcceleration(getDouble(obj, "ScoreAcceleration"));
				trip.setScoreGlobal(getDouble(obj, "GlobalScore"));
				trip.setScoreInsurance(getDouble(obj, "ScoreInsurance"));

				trip.setTotalDistance(getDouble(obj, "Distance"));
				// Every trip built here is marked not pending.
				trip.setPending(false);

				trips.add(trip);
			}
		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing trips", e);
		}
		return trips;
	}

	public static FreemiumSummaryItem getFreemiumSummaryItemFromJson(
			JSONObject json) {

		// The item is always returned non-null. On failure, fields set before the failing step
		// keep their values and the rest stay at the item's defaults. For example, a missing
		// "UserMilestones" leaves the test flags, dates, policy number and remaining days filled
		// and all milestone values untouched.
		FreemiumSummaryItem summaryItem = new FreemiumSummaryItem();

		try {
			JSONObject result = json.getJSONObject("resultdata");

			summaryItem.setTestPassed(getBoolean(result, "IsTestPassed"));
			summaryItem.setIsTestPeriodTimeOut(getBoolean(result,
					"IsTestPeriodTimeOut"));

			summaryItem.setStart_test_date(UtilsDate.parseISO8601(getString(
					result, "StartTestDate")));
			summaryItem.setFinish_test_date(UtilsDate.parseISO8601(getString(
					result, "FinishTestDate")));

			// The policy number arrives Base64-encoded and is decoded through WebServices before
			// it is stored.
			summaryItem.setPolicyNumber(WebServices
					.decodeBase64(getString(result, "PolicyNumber")));

			int remainingDays = getInt(result, "RemainingDayTrips");
			// Negative remaining days are clamped, so -3 is stored as 0.
			if (remainingDays < 0)
				remainingDays = 0;

			summaryItem.setCurrent_remaining_day_trips(remainingDays);

			// The three milestone objects are each required. The first missing one stops parsing
			// at that point.
			JSONObject userMilestonesList = result
					.getJSONObject("UserMilestones");

			summaryItem.setCurrentInsuranceScore(getDouble(
					userMilestonesList, "InsuranceScore"));

			// DISTANCE ROW
			JSONObject distanceMilestone = userMilestonesList
					.getJSONObject("DistanceMilestone");

			summaryItem.setCriteria_min_distance(getDouble(
					distanceMilestone, "Min"));
			summaryItem.setCurrent_total_distance(getDouble(
					distanceMilestone, "Current"));

			// TRIPS ROW
			JSONObject tripsNumberMilestone = userMilestonesList
					.getJSONObject("TripsNumberMilestone");

			summaryItem.setCriteria_trips_min(getInt(
					tripsNumberMilestone, "Min"));
			summaryItem.setCurrent_trips_number(getInt(
					tripsNumberMilestone, "Current"));

			// WEEKS ROW
			JSONObject consecutiveWeeksMilestone = userMilestonesList
					.getJSONObject("ConsecutiveWeeksMilestone");

			summaryItem.setCriteria_week_consecutives_min(getInt(
					consecutiveWeeksMilestone, "Min"));

			summaryItem.setCurrent_weeks(getInt(
					consecutiveWeeksMilestone, "Current"));

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing evaluation response", e);
		}
		return summaryItem;
	}

	/**
	 * Handles two response shapes. "resultdata" as an object is parsed directly. If getJSONObject
	 * throws, for example because "resultdata" is an array, the stored form is tried instead.
	 * getTripPoints returns null rather than throwing, so a malformed object does not trigger the
	 * fallback.
	 */
	public static TripPoints getTripPointsFromJSON(JSONObject json) {
		TripPoints tripPoints;

		try {
			JSONObject result = json.getJSONObject("resultdata");
			tripPoints = getTripPoints(result);
		} catch (Exception e) {
			tripPoints = getStoredTripPointsFromJSON(json);
		}

		return tripPoints;
	}

	/**
	 * Uses only element 0 of the "resultdata" array. An empty or missing array gives null.
	 */
	public static TripPoints getStoredTripPointsFromJSON(JSONObject json) {
		TripPoints tripPoints;

		try {
			JSONArray array = json.getJSONArray("resultdata");
			JSONObject result = array.getJSONObject(0);
			tripPoints = getTripPoints(result);
		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing trip points", e);
			tripPoints = null;
		}

		return tripPoints;
	}

	/**
	 * "rules", "badges" and "records" must all be arrays, or the whole result is null. Inside
	 * rules and the xp fields, missing values default to 0, null or false.
	 */
	private static TripPoints getTripPoints(JSONObject json) {
		TripPoints points;

		try {

			points = new TripPoints();
			List<Rule> rules = new ArrayList<Rule>();
			JSONArray jsonRules = json.getJSONArray("rules");
			JSONArray jsonBadges = json.getJSONArray("badges");
			JSONArray jsonRecords = json.getJSONArray("records");

			// Records and badges are copied into int arrays in their JSON order.
			int[] records = new int[jsonRecords.length()];
			for (int i = 0; i < jsonRecords.length(); i++) {
				records[i] = jsonRecords.getInt(i);
			}

			int[] badges = new int[jsonBadges.length()];
			for (int i = 0; i < jsonBadges.length(); i++) {
				badges[i] = jsonBadges.getInt(i);
			}

			for (int i = 0; i < jsonRules.length(); i++) {
				JSONObject obj = jsonRules.getJSONObject(i);
				Rule rule = new Rule();
				rule.setId(getInt(obj, "id"));
				rule.setText(getString(obj, "text"));
				rule.setPoints(getInt(obj, "points"));
				rules.add(rule);
			}

			points.setRules(rules);
			// "tripxp" and "userxp" default to 0 when absent.
			points.seTripPoints(getInt(json, "tripxp"));
			points.setUserPoints(getInt(json, "userxp"));
			points.setPointExperienceRecord(getBoolean(json, "highest"));
			Debugger.debug("record", "*** EXPERIENCE POINTS JSON PARSER --> "
					+ points.isPointExperienceRecord());
			points.setBadges(badges);
			points.setRecords(records);

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing trip points", e);
			points = null;
		}

		return points;
	}

	/**
	 * Builds the friend list from "resultdata". Parsing stops at the first non-object element, and
	 * earlier friends are kept.
	 */
	public static List<Friend> getFriendsListFromJSON(JSONObject json,
			boolean allow_me) {
		List<Friend> friends = new ArrayList<Friend>();
		try {
			JSONArray result = json.getJSONArray("resultdata");

			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				UserPoints points = new UserPoints();
				points.setPoints(getLong(obj, "ExperiencePoints"));
				points.setLevelName(getString(obj, "LevelName"));
				Friend friend = new Friend();
				friend.setUserId(getString(obj, "UserID"));
				friend.setFirstName(getString(obj, "FirstName"));
				friend.setLastName(getString(obj, "LastName"));
				friend.setEmail(getString(obj, "UserEmail"));
				friend.setAddressCity(getString(obj, "AddressCity"));
				friend.setAddressNumber(getString(obj, "AddressNumber"));
				friend.setAddressPostcode(getString(obj, "AddressPostcode"));
				friend.setAddressStreet(getString(obj, "AddressStreet"));

				friend.setPhone(getString(obj, "Phone"));

				friend.setConnectRequestReceived(getBoolean(obj,
						"ConnectRequestReceived"));
				friend.setConnectRequestSent(getBoolean(obj, "ConnectRequestSent"));
                friend.setConnected(getBoolean(obj, "Connected"));

				// Image URL is read from "ImageUrl" here, while getNotFriendsListFromJSON reads
				// "ImageURL".
				friend.setImageURL(getString(obj, "ImageUrl"));
				friend.setSocialID(getString(obj, "SocialID"));

				friend.setUsingApp(getBoolean(obj, "IsUsingApp"));

				// Experience points and level name travel in a separate UserPoints object attached
				// to the friend.
				friend.setUserPoints(points);

				// skip the logged-in user unless allow_me is set
				if (!LoginManager.getUserId().equalsIgnoreCase(
						friend.getUserId())
						|| allow_me)
					friends.add(friend);

			}

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing friends list", e);
		}

		return friends;
	}

	public static List<Event> getEventsListFromJSON(JSONObject json,
			String userID) {
		// Reads the top-level "eventDataResult" array. Unlike most parsers, it uses strict getters
		// for nearly every field, so any missing field in an event throws and ends the loop.
		// Events added before that point are kept.
		List<Event> events = new ArrayList<Event>();

		try {

			JSONArray json_results = json.getJSONArray("eventDataResult");
			if (json_results != null && json_results.length() > 0) {
				for (int i = 0; i < json_results.length(); i++) {
					JSONObject eventDataResult = json_results.getJSONObject(i);

					// The user, relatedUser, sharedBy and eventType objects are all required on
					// every event.
					JSONObject jsonPersonInfo = eventDataResult
							.getJSONObject("user");
					JSONObject jsonRelatedPersonInfo = eventDataResult
							.getJSONObject("relatedUser");
					JSONObject jsonSharedByPersonInfo = eventDataResult
							.getJSONObject("sharedBy");
					JSONObject jsonEventTypeInfo = eventDataResult
							.getJSONObject("eventType");

					// Info 1st level
					int id_event = eventDataResult.getInt("id");
					int type_event = jsonEventTypeInfo.getInt("type");
					Event event = new Event(id_event, type_event, userID);
					String time_event = eventDataResult.getString("dateTime");
					event.setTime(time_event);
					String title_event = eventDataResult.getString("title");
					event.setTitle(title_event);
					// Only the event type id uses the lenient helper, so a missing value becomes 0
					// instead of aborting.
					int id_type_event = getInt(jsonEventTypeInfo, "id");
					event.setId_event_type(id_type_event);

					// Like information
					int likes = eventDataResult.getInt("likes");
					event.setLikes(likes);
					int shares = eventDataResult.getInt("shares");
					event.setShares(shares);
					int shared = eventDataResult.getInt("isShared");
					// Any non-zero value counts as true, so 2 gives true and only 0 gives false.
					// The same holds for isLiked.
					event.setShared(shared == 0 ? false : true);
					int liked = eventDataResult.getInt("isLiked");
					event.setLiked(liked == 0 ? false : true);

					// Main user information
					String main_id_person = jsonPersonInfo.getString("id");
					String main_name_person = jsonPersonInfo.getString("name");
					String main_photo_url = jsonPersonInfo.getString("photoURL");
					User mainUser = new User(main_id_person);
					mainUser.setName(main_name_person);
					mainUser.setPhotoURL(main_photo_url);
					event.setUser(mainUser);

					// Related user information
					String related_id_person = jsonRelatedPersonInfo
							.getString("id");
					String related_name_person = jsonRelatedPersonInfo
							.getString("name");
					String related_photo_url = jsonRelatedPersonInfo
							.getString("photoURL");
					User relatedUser = new User(related_id_person);
					relatedUser.setName(related_name_person);
					relatedUser.setPhotoURL(related_photo_url);
					event.setRelatedUser(relatedUser);

					// Shared by user information
					String shared_id_person = jsonSharedByPersonInfo
							.getString("id");
					String shared_name_person = jsonSharedByPersonInfo
							.getString("name");
					String shared_photo_url = jsonSharedByPersonInfo
							.getString("photoURL");
					User sharedUser = new User(shared_id_person);
					sharedUser.setName(shared_name_person);
					sharedUser.setPhotoURL(shared_photo_url);
					event.setShareByUser(sharedUser);
                    events.add(event);
				}
			}
		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing Events list", e);
		}



		return events;
	}

	/**
	 * Parses the same fields as getFriendsListFromJSON. It does not filter out the logged-in user,
	 * and it also reads "OurFriend" into the myFriend flag.
	 */
	public static List<Friend> getNotFriendsListFromJSON(JSONObject json) {
		List<Friend> friends = new ArrayList<Friend>();
		try {
			JSONArray result = json.getJSONArray("resultdata");

			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				// Logs each index as it is parsed, which helps locate the element that stopped the
				// loop.
				Debugger.debug("friend", "NOT FRIEND - " + i);
				UserPoints points = new UserPoints();
				points.setPoints(getLong(obj, "ExperiencePoints"));
				points.setLevelName(getString(obj, "LevelName"));
				Friend friend = new Friend();
				friend.setUserId(getString(obj, "UserID"));
				friend.setFirstName(getString(obj, "FirstName"));
				friend.setLastName(getString(obj, "LastName"));
				friend.setEmail(getString(obj, "UserEmail"));
				friend.setAddressCity(getString(obj, "AddressCity"));
				friend.setAddressNumber(getString(obj, "AddressNumber"));
				friend.setAddressPostcode(getString(obj, "AddressPostcode"));
				friend.setAddressStreet(getString(obj, "AddressStreet"));

				friend.setPhone(getString(obj, "Phone"));

				friend.setConnectRequestReceived(getBoolean(obj,
						"ConnectRequestReceived"));
				friend.setConnectRequestSent(getBoolean(obj,
						"ConnectRequestSent"));
				friend.setConnected(getBoolean(obj, "Connected"));

				friend.setImageURL(getString(obj, "ImageURL"));
				friend.setSocialID(getString(obj, "SocialID"));

				friend.setUsingApp(getBoolean(obj, "IsUsingApp"));

				friend.setUserPoints(points);

				friend.setMyFriend(getBoolean(obj, "OurFriend"));

				// usingApp is set to true here, which replaces the IsUsingApp value read above.
				friend.setUsingApp(true);

				friends.add(friend);
			}

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing friends list", e);
		}
		return friends;
	}

	/**
	 * Returns null only when "resultdata" is missing. Individual totals and level fields default
	 * to 0 or null.
	 */
	public static UserPoints getUserPointsFromJSON(JSONObject json) {
		UserPoints points;

		try {
			JSONObject obj = json.getJSONObject("resultdata");
			points = new UserPoints();
			points.setPoints(getInt(obj, "totalPoints"));
			points.setDistance(getFloat(obj, "totalDistance"));
			points.setSessions(getInt(obj, "totalSessions"));
			points.setLevel(getInt(obj, "userLevel"));
			points.setLevelName(getString(obj, "userLevelName"));

			points.setBestScore(getInt(obj, "bestScore"));
			points.setNextLevel(getInt(obj, "nextLevel"));
			points.setNextLevelName(getString(obj, "nextLevelName"));

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing user points", e);
			points = null;
		}

		return points;
	}

	/**
	 * Unlike the other list parsers, any failure returns null rather than an empty or partial
	 * list. Badges parsed before the failure are discarded.
	 */
	public static List<UserBadge> getUserBadgesFromJSON(JSONObject json) {
		List<UserBadge> badges = new ArrayList<UserBadge>();

		try {
			JSONArray jsonBadges = json.getJSONObject("resultdata")
					.getJSONArray("badges");

			for (int i = 0; i < jsonBadges.length(); i++) {
				JSONObject jsonBadge = jsonBadges.getJSONObject(i);
				UserBadge badge = new UserBadge();
				badge.setId(getInt(jsonBadge, "id"));
				// A missing or unparseable "unlocked" date becomes null through getDate.
				badge.setUnlocked(getDate(jsonBadge, "unlocked"));
				badges.add(badge);
			}

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing user badges", e);
			badges = null;
		}

		return badges;
	}

	/**
	 * Each badge gets two image URLs built from one format string. The density is fixed once per
	 * call, and %d and %s take the badge id and size. For example, id 7 gives
	 * "...getBadgeImage?id=7&density=<density>&size=small", and the same with "large".
	 */
	public static List<Badge> getBadgesFromJSON(JSONObject json) {
		List<Badge> badges = new ArrayList<Badge>();

		try {
			JSONArray result = json.getJSONArray("resultdata");

			String density = Application.getDensityName();
			String imgFormat = Config.SERVER_URL + "getBadgeImage?id=%d&density="
					+ density + "&size=%s";

			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);

				int id = getInt(obj, "id");

				Badge badge = new Badge();
				badge.setId(id);
				badge.setName(getString(obj, "name"));
				badge.setDescription(getString(obj, "description"));

				badge.setAllBadgesText(getString(obj, "allBadgesText"));
				badge.setPopupTitle(getString(obj, "popupTitle"));
				badge.setPopupComments(getString(obj, "popupComments"));

				// The English locale makes %d print ASCII digits regardless of the device locale,
				// so the id in the URL stays numeric.
				badge.setSmallImageURL(String.format(new Locale("en"), imgFormat, id,
						"small"));
				badge.setLargeImageURL(String.format(new Locale("en"), imgFormat, id,
						"large"));

				badges.add(badge);
			}

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing badges list", e);
		}

		return badges;
	}

	/**
	 * Never returns null. Any failure, including one midway, gives an empty array and drops ids
	 * already read.
	 */
	public static int[] getBadgesIdsFromJSON(JSONObject json) {
		int[] ids;

		try {
			JSONArray result = json.getJSONArray("resultdata");
			ids = new int[result.length()];

			for (int i = 0; i < result.length(); i++) {
				ids[i] = result.getInt(i);
			}

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing badges ids", e);
			ids = new int[0];
		}

		return ids;
	}

	/**
	 * Counts come from lowercase keys inside "resultdata". The object is returned even on failure,
	 * with defaults.
	 */
	public static Notifications getNotificationsFromJSON(JSONObject json) {
		Notifications notif = new Notifications();

		try {
			JSONObject obj = json.getJSONObject("resultdata");

			notif.setNewFriendRequests(getInt(obj, "totalNewFriendRequests"));
			notif.setTotalFriends(getInt(obj, "totalFriends"));

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing notifications", e);
		}

		return notif;
	}

	/**
	 * Reads capitalized keys from the top level rather than "resultdata". getInt never throws, so
	 * missing counts simply become 0.
	 */
	public static Notifications getStartUpDataFromJSON(JSONObject json) {
		Notifications notif = new Notifications();

		try {

			notif.setNewFriendRequests(getInt(json, "NewFriendsRequests"));
			notif.setTotalFriends(getInt(json, "TotalFriends"));

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing notifications", e);
		}

		return notif;
	}

	/**
	 * 0 is returned when "MigrationVersion" is missing or not an int.
	 */
	public static int getMigrationVersionFromJSON(JSONObject json) {
		return getInt(json, "MigrationVersion");
	}

	public static int getResult(JSONObject jsonResponse) {

		// -1 remains when "result" is absent or not an int.
		int result = -1;
		try {
			result = jsonResponse.getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public static boolean getResultData(JSONObject jsonResponse) {

		// false is returned both for a real false value and when "resultdata" is missing or not a
		// boolean.
		boolean result = false;
		try {
			result = jsonResponse.getBoolean("resultdata");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public static boolean getIsDuplicatedPolicyNumber(JSONObject jsonResponse) {

		// false is returned when "resultdata" or its "DuplicatedPolicyNumber" key is missing.
		boolean result = false;
		try {

			result = jsonResponse.getJSONObject("resultdata").getBoolean(
					"DuplicatedPolicyNumber");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

    /**
     * "BadgesId" and "Trips" must be arrays, or the whole profile is null. Other missing fields
     * only take their defaults.
     */
    public static FriendProfile getFriendProfileFromJSON(JSONObject json) {
        FriendProfile profile;
		try {
			JSONObject obj = json.getJSONObject("resultdata");

			// Build badges list
			JSONArray jsonBadges = obj.getJSONArray("BadgesId");
			int[] badges = new int[jsonBadges.length()];
			for (int i = 0; i < jsonBadges.length(); i++) {
				badges[i] = jsonBadges.getInt(i);
			}

			// Build user points
			UserPoints points = new UserPoints();
			points.setLevelName(getString(obj, "LevelName"));
			// Total XP is read as an int here, while the friend lists read experience points as a
			// long.
			points.setPoints(getInt(obj, "TotalXP"));
			points.setDistance(getFloat(obj, "TotalKms"));
			points.setSessions(getInt(obj, "TotalSessions"));

			// Build user profile
			profile = new FriendProfile();
			profile.setUserId(getString(obj, "UserId"));
			profile.setImageURL(getString(obj, "ImageUrl"));
			profile.setFirstName(getString(obj, "FirstName"));
			profile.setLastName(getString(obj, "LastName"));
			profile.setVehicleVersion(getString(obj, "VehicleVersion"));
			profile.setAddressCity(getString(obj, "AddressCity"));
			profile.setFriends(getInt(obj, "TotalFriends"));

			profile.setUserPoints(points);
			profile.setBadges(badges);
			profile.setRelationship(getInt(obj, "FriendRelationship"));

			// "isPublic" is read from the top-level object, not from "resultdata".
			profile.setPublic(getBoolean(json, "isPublic"));

            // Trips here carry only a global score and a start date. All other Trip fields keep
            // their defaults.
            JSONArray jsonTrips = obj.getJSONArray("Trips");
            ArrayList<Trip> trips = new ArrayList<Trip>();
			for (int i = 0; i < jsonTrips.length(); i++) {
                Trip trip = new Trip();
                JSONObject tripObject = jsonTrips.getJSONObject(i);
                trip.setScoreGlobal(getDouble(tripObject, "Score"));
                trip.setStartDate(getDate(tripObject, "Date"));
                trips.add(trip);
			}
            profile.setTrips(trips);

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing friend profile", e);
			profile = null;
		}

		return profile;
	}

	/**
	 * Returns null, and drops entries already built, if "resultdata" is not an array or an element
	 * is not an object. The Android package id comes from "AndroidId". The link type is resolved
	 * from the backend "Type" string.
	 */
	public static List<AxaLink> getAxaLinksByJson(JSONObject json) {
		List<AxaLink> list;

		try {
			list = new ArrayList<AxaLink>();

			JSONArray mainArray = json.getJSONArray("resultdata");

			for (int i = 0; i < mainArray.length(); i++) {
				JSONObject obj = mainArray.getJSONObject(i);
				String imageURL = getString(obj, "IconUrl");
				String name = getString(obj, "Name");
				String bundleId = getString(obj, "AndroidId");
				AxaLink.AxaLinkTypes type = AxaLink.getAxaLinkTypeFromBackendname(getString(obj, "Type"));

				String iosId2 = getString(obj, "IosId2");

				list.add(new AxaLink(imageURL, name, bundleId, type, iosId2));
			}

		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing AXA Links", e);
			list = null;
		}

		return list;
	}

	/**
	 * The caller names the array key, so one method serves both likers and sharers. The person's
	 * single "name" is stored as the first name.
	 */
	public static List<Friend> getPeopleLikesOrShares(JSONObject json,
			String mainTypeKey) {
		List<Friend> list;

		try {
			list = new ArrayList<Friend>();

			JSONArray likesArray = json.getJSONArray(mainTypeKey);

			for (int i = 0; i < likesArray.length(); i++) {
				// The explicit cast throws ClassCastException for a non-object element, which the
				// catch turns into a null result.
				JSONObject likeObj = (JSONObject) likesArray.get(i);
				Friend friend = new Friend();
				friend.setUserId(getString(likeObj, "id"));
				friend.setImageURL(getString(likeObj, "photoURL"));
				friend.setFirstName(getString(likeObj, "name"));
				list.add(friend);
			}
		} catch (Exception e) {
			Debugger.error(TAG, "Error parsing people likers", e);
			list = null;
		}
		return list;
	}

	/**
	 * Android's org.json getString turns JSON null into the text "null", so that text is mapped
	 * back to null. Numbers are coerced to text, so 42 becomes "42". A missing key also gives
	 * null.
	 */
	private static String getString(JSONObject obj, String name) {
		String str;
		try {
			str = obj.getString(name);
			if ("null".equals(str)) {
				return null;
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}

	/**
	 * Gives null when the string is missing or UtilsDate.parseISO8601 throws.
	 */
	private static Date getDate(JSONObject obj, String name) {
		Date date;
		try {
			String str = getString(obj, name);
			date = UtilsDate.parseISO8601(str);
		} catch (Exception e) {
			date = null;
		}
		return date;
	}

	/**
	 * A JSON boolean is used as is. Otherwise the value counts as true only when getInt reads
	 * exactly 1, so 0, 2, a missing key or non-numeric text all give false.
	 */
	private static boolean getBoolean(JSONObject obj, String name) {
		boolean str;
		try {
			str = obj.getBoolean(name);
		} catch (Exception e) {
			// fall back to a numeric flag where 1 means true
			str = getInt(obj, name) == 1;
		}
		return str;
	}

	/**
	 * A missing or non-numeric value gives 0. A fractional number is cut to its int value, so 3.7
	 * gives 3.
	 */
	private static int getInt(JSONObject obj, String name) {
		int integer;
		try {
			integer = obj.getInt(name);
		} catch (Exception e) {
			integer = 0;
		}
		return integer;
	}

	/**
	 * The double value is narrowed to float. A missing or non-numeric value gives 0.
	 */
	private static float getFloat(JSONObject obj, String name) {
		float f;
		try {
			f = (float) obj.getDouble(name);
		} catch (Exception e) {
			f = 0;
		}
		return f;
	}

	/**
	 * A missing or non-numeric value gives 0.
	 */
	private static double getDouble(JSONObject obj, String name) {
		double d;
		try {
			d = obj.getDouble(name);
		} catch (Exception e) {
			d = 0;
		}
		return d;
	}

	/**
	 * A missing or non-numeric value gives 0.
	 */
	private static long getLong(JSONObject obj, String name) {
		long l;
		try {
			l = obj.getLong(name);
		} catch (Exception e) {
			l = 0;
		}
		return l;
	}

	/**
	 * Reads the top-level "settings" object. The result is null when "settings" or its "type" is
	 * missing. If only "values" is missing, the settings are returned with their type but without
	 * values. Only JSONException is caught.
	 */
	public static SettingsCommunity getCommunitySettings(JSONObject json) {

		SettingsCommunity settings = null;
		try {
			JSONObject settingsObject = json.getJSONObject("settings");
			int type = settingsObject.getInt("type");
			settings = new SettingsCommunity(type);
			List<SettingsValues> values = new ArrayList<SettingsValues>();

			JSONObject valuesObject = settingsObject.getJSONObject("values");
			// Only enabled flags are added, each with value true, in the order 1, 2, 3, 6, 4, 5,
			// 7, 8, 9, 10. For example, {"1":true,"4":1,"5":false} gives entries (1,true) and
			// (4,true).
			if (getBoolean(valuesObject, "1"))
				values.add(new SettingsValues(1, getBoolean(valuesObject, "1")));
			if (getBoolean(valuesObject, "2"))
				values.add(new SettingsValues(2, getBoolean(valuesObject, "2")));
			if (getBoolean(valuesObject, "3"))
				values.add(new SettingsValues(3, getBoolean(valuesObject, "3")));
			if (getBoolean(valuesObject, "6"))
				values.add(new SettingsValues(6, getBoolean(valuesObject, "6")));
			if (getBoolean(valuesObject, "4"))
				values.add(new SettingsValues(4, getBoolean(valuesObject, "4")));
			if (getBoolean(valuesObject, "5"))
				values.add(new SettingsValues(5, getBoolean(valuesObject, "5")));
			if (getBoolean(valuesObject, "7"))
				values.add(new SettingsValues(7, getBoolean(valuesObject, "7")));
			if (getBoolean(valuesObject, "8"))
				values.add(new SettingsValues(8, getBoolean(valuesObject, "8")));
			if (getBoolean(valuesObject, "9"))
				values.add(new SettingsValues(9, getBoolean(valuesObject, "9")));
			if (getBoolean(valuesObject, "10"))
				values.add(new SettingsValues(10, getBoolean(valuesObject, "10")));
			settings.setValues(values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return settings;
	}

	/**
	 * Walks a nested map rather than JSON. The entry keyed "scores_dil", matched
	 * case-insensitively, must hold a LinkedHashMap whose "poi_dil" value is a list of event maps.
	 */
	public static List<PoiEvent> getEventsFromDIL(Map<String, Object> fetchScorevalues) {
		List<PoiEvent> events = new ArrayList<PoiEvent>();
		try {
			for (Map.Entry<String, Object> entry : fetchScorevalues.entrySet()) {
				String key = entry.getKey();
				if(key.equalsIgnoreCase("scores_dil")){
					@SuppressWarnings("unchecked")
					ArrayList<LinkedHashMap<String, Object>> eventsArray = (ArrayList<LinkedHashMap<String, Object>>) ((LinkedHashMap<String, Object>)entry.getValue()).get("poi_dil");
					
					for (int i = 0; i < eventsArray.size(); i++) {
						// Each event has its own try, so a malformed event is skipped and the
						// others are still added.
						try {
						PoiEvent event = new PoiEvent();
						LinkedHashMap<String, Object> eventMap = eventsArray.get(i);
						// The value must be a boxed Double, or the cast throws and the event is
						// skipped. The distance is scaled by 1000, so 0.25 becomes 250.0.
						event.setDistance((float)(double) (Double)eventMap.get("distance") * 1000);
						// The timestamp must be a boxed Long. An Integer would fail the cast and
						// skip the event.
						event.setTimestamp((Long)eventMap.get("timestamp"));
						event.setLongitude((float)(double)(Double)eventMap.get("longitude"));
						event.setIntensity((String)eventMap.get("intensity"));
						event.setLatitude((float)(double)(Double)eventMap.get("latitude"));
						event.setType((String)eventMap.get("type"));
						@SuppressWarnings("unchecked")
						ArrayList<String> descriptions = (ArrayList<String>)eventMap.get("alerts"); 
						// Only the first alert becomes the description. An empty alert list leaves
						// it unset.
						if(descriptions.size() > 0)
						event.setDescription(descriptions.get(0));
						events.add(event );
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures outside a single event, such as a missing "poi_dil" list, end the walk.
			// Events already added are kept and returned.
			e.printStackTrace();
		}
		
		return events;
	}
}
