/*
 * Checks that server JSON survives being parsed by UtilsJSON and stored and read back by
 * Persistence. The first test builds user 42's profile and experience, then stores the profile,
 * the unlocked badges and the badge catalogue and reads them back. The second puts a parsed
 * FriendProfile into a Bundle, flattens it to a Parcel and restores it. The third stores a trip's
 * points reply as raw JSON text with the trip and parses it again after reading the trip by its
 * id.
 */
package com.dalnetix.drivesmart.persistence;

import android.os.Bundle;
import android.os.Parcel;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the server sends about a user and a trip, as UtilsJSON parses it and Persistence stores and reads it back. */
@RunWith(AppTestRunner.class)
public class ProfileStorageTest {

    /**
     * Login chain: the profile, experience and badges survive storage; the stored birthday is the one that
     * updateaccount sends back.
     */
    @Test
    public void profilePointsAndBadgesSurviveStorage() throws Exception {
        // User 42 is logged in first, matching the UserId of the profile JSON below.
        LoginManager.userLogged("42", "ana@example.com", "secret1", true, true);
        // One experience reply feeds both the profile's points and the list of unlocked badges;
        // badge 4 is unlocked at an ISO 8601 time.
        JSONObject experience = new JSONObject("{\"resultdata\":{\"totalPoints\":1200,\"totalDistance\":345.5,"
                + "\"totalSessions\":12,\"userLevel\":3,\"userLevelName\":\"Expert\",\"bestScore\":270,\"nextLevel\":300,"
                + "\"nextLevelName\":\"Master\",\"badges\":[{\"id\":4,\"unlocked\":\"2015-03-01T10:20:30Z\"}]}}");
        // The keys, FistName included, are those this parser reads, and the birthday is
        // day-month-year, the form it is compared in below.
        UserProfile profile = UtilsJSON.getUserProfileFromJSON(new JSONObject("{\"resultdata\":{\"UserId\":\"42\","
                + "\"FistName\":\"Ana\",\"LastName\":\"Berg\",\"Birthday\":\"05-03-1990\",\"VehicleTypeId\":1,"
                + "\"NewsletterActive\":1}}"));
        // The points are attached to the profile before saving so that they are stored and read
        // back with it.
        profile.setUserPoints(UtilsJSON.getUserPointsFromJSON(experience));
        Persistence.saveUserProfile(profile);
        Persistence.saveUserBadges(UtilsJSON.getUserBadgesFromJSON(experience));
        Persistence.saveBadges(UtilsJSON.getBadgesFromJSON(new JSONObject(
                "{\"resultdata\":[{\"id\":4,\"name\":\"Explorer\",\"description\":\"100 km\"}]}")));

        UserProfile stored = Persistence.getUserProfile();
        // First and last name are joined with a space: Ana and Berg give Ana Berg.
        assertEquals("Ana Berg", stored.getFullName());
        assertEquals("05-03-1990", UtilsDate.getBirthDayFromCalendar(stored.getBirthday()));
        // VehicleTypeId 1 comes back as combustion 1, and NewsletterActive 1 comes back as true.
        assertEquals(1, stored.getVehicleCombustion());
        assertTrue(stored.getNewsLetterUpdates());
        assertEquals(1200, stored.getUserPoints().getPoints());
        assertEquals(300, stored.getUserPoints().getNextLevel());
        assertEquals("Master", stored.getUserPoints().getNextLevelName());
        // 345.5 is exact in binary floating point, so a zero tolerance holds after storage.
        assertEquals(345.5f, stored.getUserPoints().getDistance(), 0f);

        List<UserBadge> unlocked = Persistence.getUserBadges();
        assertEquals(UtilsDate.parseISO8601("2015-03-01T10:20:30Z"), unlocked.get(0).getUnlocked());
        // getBadges takes the unlocked list and returns catalogue entries; the first here is badge
        // 4, Explorer.
        Badge badge = Persistence.getBadges(unlocked).get(0);
        assertEquals("Explorer", badge.getName());
        // The small image URL is built from the badge id, the app's density name and size small,
        // so only its end is compared.
        assertTrue(badge.getSmallImageURL().endsWith("getBadgeImage?id=4&density=" + com.dalnetix.drivesmart.Application.getDensityName() + "&size=small"));
    }

    /** A friend's wall profile, which WallFragment keeps with saveObject, survives the saved instance state. */
    @Test
    public void friendWallProfileSurvivesSavedState() throws Exception {
        // The friend JSON uses FirstName and TotalXP, and isPublic sits beside resultdata rather
        // than inside it.
        FriendProfile profile = UtilsJSON.getFriendProfileFromJSON(new JSONObject("{\"isPublic\":true,\"resultdata\":"
                + "{\"UserId\":\"7\",\"FirstName\":\"Bo\",\"TotalXP\":900,\"BadgesId\":[1,4],"
                + "\"Trips\":[{\"Score\":250.0,\"Date\":\"2015-03-01T10:00:00Z\"}]}}"));
        Bundle state = new Bundle();
        state.putSerializable("savedObject", profile);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back forces the profile through Java
        // serialization, and setDataPosition(0) rewinds the parcel before reading.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The test's class loader is passed so the Bundle can resolve FriendProfile when it is
        // unparcelled.
        FriendProfile restored = (FriendProfile) parcel.readBundle(getClass().getClassLoader()).getSerializable("savedObject");
        parcel.recycle();

        assertEquals("Bo", restored.getFullName());
        assertTrue(restored.isPublic());
        assertEquals(900, restored.getUserPoints().getPoints());
        // BadgesId [1,4] keeps its order, so index 1 holds badge 4.
        assertEquals(4, restored.getBadges()[1]);
        assertEquals(250.0, restored.getTrips().get(0).getScoreGlobal(), 0);
    }

    /** End of trip: the points the server gave a trip are stored with it and read back for the score screen. */
    @Test
    public void tripPointsStoredWithTheTripAreReadBack() throws Exception {
        // This is the points reply for a trip: tripxp 150, two rules, badge 4 and record 1 are
        // each checked after the round trip.
        JSONObject reply = new JSONObject("{\"resultdata\":{\"rules\":[{\"id\":0,\"text\":\"Badge\",\"points\":50},"
                + "{\"id\":3,\"text\":\"Smooth\",\"points\":100}],\"badges\":[4],\"records\":[1],\"tripxp\":150,"
                + "\"userxp\":1350,\"highest\":true}}");
        Trip trip = new Trip();
        trip.setStartDate(new Date());
        trip.setExperiencePointsJSON(reply.toString());
        // The trip has no id before saving, and saveTrip returns the id it is read back by.
        long id = Persistence.saveTrip(trip);

        // The reply is stored as text with the trip and parsed only after reading it back, so the
        // stored string must still be valid JSON.
        TripPoints points = UtilsJSON.getTripPointsFromJSON(new JSONObject(Persistence.getTripById(id).getExperiencePointsJSON()));
        assertEquals(150, points.getTripPoints());
        assertTrue(points.isPointExperienceRecord());
        // get(1) is the second rule, Smooth, worth 100 points.
        assertEquals(100, points.getRules().get(1).getPoints());
        assertEquals(4, points.getBadges()[0]);
        assertEquals(1, points.getRecords()[0]);
    }
}
