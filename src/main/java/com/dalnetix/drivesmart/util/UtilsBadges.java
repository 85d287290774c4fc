/*
 * Keeps the local badge catalogue in step with the server and resolves the badges earned on a
 * trip. UpdateChecker asks for every badge id and keeps those not among the stored badges. It then
 * requests their metadata twenty at a time; each reply is saved, starts downloads of both images
 * per badge and asks for the next batch until the pending ids run out. NewBadgesChecker loads the
 * stored badges for a trip's ids, fetches only the missing ones and hands the combined list to the
 * caller's callback; a trip without badges reports its records instead.
 */
package com.dalnetix.drivesmart.util;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Util class for badges
 */
public class UtilsBadges {
    private static final String TAG = "UtilsBadges";

    /**
     * Retrieves the url to be used in the intent for sharing a badge from the badge object
     * @param badge Badge object
     * @return image url
     */
    public static String getBadgeSharingImageUrl(Badge badge) {
        // The badge id is appended to a fixed query for the large xhdpi image, so the link depends
        // only on the id and the configured server base.
        return Config.SERVER_URL + "getBadgeImage?density=xhdpi&size=large&id=" + badge.getId();
    }

    /**
     * Returns at once; the results are only persisted, and nothing is reported back to the caller.
     */
    public static void checkUpdates() {
        // Start the task
        new UpdateChecker().execute();
    }

    public static void checkNewBadges(TripPoints tripPoints, Trip lastTrip, CheckNewAchievementsCallback callback) {
        new NewBadgesChecker().checkNewBadges(tripPoints, lastTrip, callback);
    }

    /**
     * One instance serves the whole chain: it is the callback both for the id list and for every
     * metadata batch, and newIds carries the remaining ids from one reply to the next.
     */
    private static class UpdateChecker extends AsyncTask<Void, Void, Void> implements WebServiceRequest.WebServicesCallback {
        int[] newIds;

        @Override
        protected Void doInBackground(Void... params) {
            WebServices.getAllBadgesIds(this);
            return null;
        }

        @Override
        public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
                byte[] responseBytes, JSONObject JSONResponse) {

            // Any error ends the chain; ids not yet saved are still missing locally, so the next
            // checkUpdates call computes them again.
            if (error != WebServices.ServiceError.ServiceErrorNone) {
                Log.e(TAG, "Error getting badges list: " + error);
                return;
            }

            if (requestType == WebServices.RequestType.RequestTypeGetAllBadgesIds) {
                int[] ids = UtilsJSON.getBadgesIdsFromJSON(JSONResponse);
                List<Badge> badges = Persistence.getBadges();
                // newIds must be set before getNewBadges reads it; server ids already stored
                // locally are dropped here.
                newIds = getNewBadgesIds(ids, badges);
                getNewBadges();

            } else if (requestType == WebServices.RequestType.RequestTypeGetBadges) {
                List<Badge> badges = UtilsJSON.getBadgesFromJSON(JSONResponse);
                Persistence.saveBadges(badges);
                for (Badge badge : badges) {
                    // Download large/small image
                    new ImageDownloader().download(badge.getLargeImageURL());
                    new ImageDownloader().download(badge.getSmallImageURL());
                }
                // Retrieve next badges metadata
                getNewBadges();
            }
        }

        private void getNewBadges() {
            // Consumes newIds in slices of 20: with 45 pending ids the requests carry 20, 20 and
            // 5, and the reply after the last one finds the array empty and stops.
            if (newIds.length != 0) {
                int numberBadges = 20;
                int[] ids;
                if (newIds.length > numberBadges) {
                    ids = Arrays.copyOfRange(newIds, 0, numberBadges);
                    newIds = Arrays.copyOfRange(newIds, numberBadges, newIds.length);
                } else {
                    ids = newIds;
                    newIds = new int[0];
                }
                WebServices.getBadges(ids, this);
            }
        }
    }

    /**
     * Filters the ids of the current badges retrieving only the new ones
     * @param currentIds Current badges stored on the server
     * @param currentBadges Badges already stored on the local database
     * @return New badge ids
     */
    private static int[] getNewBadgesIds(int[] currentIds, List<Badge> currentBadges) {
        // A nested linear search over the local badges keeps the server's order, and an id
        // repeated in currentIds is kept each time it appears.
        List<Integer> newBadgesIds = new ArrayList<Integer>();
        for (int id : currentIds) {
            boolean isNotNew = false;
            for (Badge badge : currentBadges) {
                if (id == badge.getId()) {
                    isNotNew = true;
                    break;
                }
            }

            if (!isNotNew) {
                newBadgesIds.add(id);
            }
        }

        int[] newBadgesIdsArray = newBadgesIds.isEmpty() ?
                new int[0] : new int[newBadgesIds.size()];
        for (int i = 0; i < newBadgesIds.size(); i++) {
            newBadgesIdsArray[i] = newBadgesIds.get(i);
        }
        return newBadgesIdsArray;
    }

    private static class NewBadgesChecker implements WebServiceRequest.WebServicesCallback {
        private ArrayList<Badge> badges;
        private CheckNewAchievementsCallback callback;

        public void checkNewBadges(TripPoints tripPoints, Trip lastTrip, CheckNewAchievementsCallback callback) {
            this.callback = callback;
            // badgesIds must not be null; only its length is checked.
            int[] badgesIds = tripPoints.getBadges(); // IDs of the badges earned in the latest trip

            // Check whether we have any badges in the new trip object
            if (badgesIds.length == 0) {
                // Records are reported only when the trip earned no badges; when it has badges,
                // this class never calls onNewRecord.
                if (tripPoints.getRecords() != null && tripPoints.getRecords().length > 0) {
                    ArrayList<Record> records = getRecordsFromId(tripPoints);
                    callback.onNewRecord(records);
                }
                return;
            }

            // The stored badges are kept in the field so that the later web reply can append to
            // them.
            badges = Persistence.getBadges(badgesIds);
            // Reuses the catalogue filter: the trip ids missing from the loaded badges are the
            // ones whose metadata must be fetched.
            int[] newBadgesIds = UtilsBadges.getNewBadgesIds(badgesIds, badges);

            // Check if any badge is not on the database and we need to retrieve metadata for them
            if (newBadgesIds.length > 0) {
                // In this case the callback fires from onWebServiceResponse, not here.
                WebServices.getBadges(newBadgesIds, this);

            } else if (!badges.isEmpty()) {
                callback.onNewBadges(badges);
            }
        }

        private ArrayList<Record> getRecordsFromId(TripPoints tripPoints) {
            ArrayList<Record> recordList = new ArrayList<Record>();
            for (int i = 0; i < tripPoints.getRecords().length; i++) {
                // Each raw record entry from the trip points is wrapped in a Record; adding at
                // index i to the growing list appends in order.
                recordList.add(i, new Record(tripPoints.getRecords()[i]));
            }

            return recordList;
        }

        @Override
        public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
                byte[] responseBytes, JSONObject JSONResponse) {

            if (error == WebServices.ServiceError.ServiceErrorNone) {
                List<Badge> newBadges = UtilsJSON.getBadgesFromJSON(JSONResponse);
                Persistence.saveBadges(newBadges);
                // The fetched badges are merged into the list loaded from storage, so the callback
                // receives the trip's badges from both sources.
                badges.addAll(newBadges);

                if (!badges.isEmpty()) {
                    callback.onNewBadges(badges);
                }

            } else {
                // On error the callback is not called, so the caller receives neither badges nor
                // records.
                Log.e(TAG, "Error getting badges list: " + error);
            }
        }
    }

    /**
     * At most one of the two methods is called per checkNewBadges call, and neither when there is
     * nothing to report or the fetch fails.
     */
    public interface CheckNewAchievementsCallback {
        void onNewBadges(ArrayList<Badge> badges);

        void onNewRecord(ArrayList<Record> records);
    }
}
