/*
 * Stores trips, badge definitions and unlocked user badges in one SQLite database, and converts
 * rows to and from the Trip, Badge and UserBadge models. Loading the class opens the database
 * through DatabaseHelper. On a fresh install the helper creates the three tables; on an upgrade
 * from an older schema it rebuilds the Trips table so that every trip is written again through
 * EncryptionManager. Trip fields other than the id are stored as encrypted strings and read back
 * by decrypting and parsing them, so filtering by date or pending flags happens in Java after
 * conversion, not in SQL. Badge and user badge rows are stored without encryption, and every
 * public static method of DataBase is synchronized on the class and shares one static database
 * handle.
 */
package com.dalnetix.drivesmart.persistence;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.encryption.EncryptionManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This class is the one that manage all the data inside the database.
 *
 * It allows the application to insert/delete/update different data models (Trip,Badge,UserBadge)
 */
final class DataBase implements Constants {

    /**
     * Log tag shared by the outer class and DatabaseHelper for every Debugger call.
     */
    private static final String TAG="DataBase";

    private static final String DATABASE_NAME = "drivesmart.db";

    /**
     * Schema version passed to SQLiteOpenHelper; an installed database with a lower version makes
     * the helper call onUpgrade on the next open, and onUpgrade separately hard-codes 9 as the
     * version from which nothing is migrated.
     */
    private static final int DATABASE_VERSION = 9;
    // Databases up to this version store trips without encryption
    private static final int DATABASE_ENCRYPTION_VERSION = 6;

    /**
     * Assigned while the class initialises, so the first call to any DataBase method opens the
     * database and runs onCreate or onUpgrade before that call continues; during that run this
     * field is still unassigned, which is why the upgrade path hands its own database object down
     * to the trip helpers.
     */
    private static final SQLiteDatabase mDB = new DatabaseHelper(DATABASE_NAME, DATABASE_VERSION).getDataBase();

    /////////////////////////
    //////// TABLES /////////
    /////////////////////////

    /**
     * TABLE_TRIPS schema:<br>
     *
     * <i>trip_id</i> : long<br>
     * <i>dil_trip_id</i> : string<br>
     * <i>startDate</i> : date ISO 8601<br>
     * <i>endDate</i> : date ISO 8601<br>
     * <i>totalDistance</i> : float<br>
     * <i>scoreTurns</i> : float<br>
     * <i>scoreBraking</i> : float<br>
     * <i>scoreAcceleration</i> : float<br>
     * <i>scoreGlobal</i> : float<br>
     * <i>scoreInsurance</i> : float<br>
     * <i>pending</i> : boolean<br>
     * <i>pendingDIL</i> : boolean<br>
     * <i>scoreType</i> : string<br>
     * <i>rules</i> : text<br>
     * <i>tips</i> : text<br>
     * <i>tipId</i> : string<br>
     * <i>eventId</i> : string<br>
     * <i>tipFeedback</i> : int<br>
     * <i>tipFeedbackShare</i> : int<br>
     */
    private static final String TABLE_TRIPS  = "Trips";
    /**
     * The id is the only trips column written and read in the clear, which is what lets
     * existsTrip, getTripById, updateTrip and deleteTrip match it in SQL; every other column holds
     * a string passed through EncryptionManager.
     */
    private static final String COLUMN_TRIP_ID  = "trip_id";
    private static final String COLUMN_START_DATE  = "startDate";
    private static final String COLUMN_DIL_TRIP_ID  = "dil_trip_id";
    private static final String COLUMN_END_DATE  = "endDate";
    private static final String COLUMN_DISTANCE  = "totalDistance";
    private static final String COLUMN_SCORE_TURNS  = "scoreTurns";
    private static final String COLUMN_SCORE_BRAKE  = "scoreBraking";
    private static final String COLUMN_SCORE_ACCEL  = "scoreAcceleration";
    private static final String COLUMN_SCORE_GLOBAL  = "scoreGlobal";
    private static final String COLUMN_SCORE_INSURANCE  = "scoreInsurance";
    private static final String COLUMN_TRIP_PENDING  = "pending";
    private static final String COLUMN_TRIP_PENDING_DIL  = "pendingDIL";
    private static final String COLUMN_TRIP_SCORE_TYPE = "scoreType";
    private static final String COLUMN_RULES = "rules";
    private static final String COLUMN_TIPS = "tips";
    private static final String COLUMN_TIP_ID = "tipId";
    private static final String COLUMN_EVENT_ID = "eventId";
    private static final String COLUMN_TIP_FEEDBACK = "tipFeedback";
    private static final String COLUMN_TIP_FEEDBACK_SHARE = "tipFeedbackShare";

    /**
     * Every column but the id is TEXT because insertTrip and updateTrip store each value, numbers
     * and flags included, as an encrypted string; for example a distance of 12.5 becomes the text
     * "12.5" before it is encrypted.
     */
    private static final String CREATE_TABLE_TRIPS = "CREATE TABLE "+ TABLE_TRIPS + " ("
            + COLUMN_TRIP_ID + " BIGINT PRIMARY KEY,"
            + COLUMN_START_DATE + " TEXT,"
            + COLUMN_DIL_TRIP_ID + " TEXT,"
            + COLUMN_END_DATE + " TEXT,"
            + COLUMN_DISTANCE + " TEXT,"
            + COLUMN_SCORE_TURNS + " TEXT,"
            + COLUMN_SCORE_BRAKE + " TEXT,"
            + COLUMN_SCORE_ACCEL + " TEXT,"
            + COLUMN_SCORE_GLOBAL + " TEXT,"
            + COLUMN_SCORE_INSURANCE + " TEXT,"
            + COLUMN_TRIP_PENDING + " TEXT,"
            + COLUMN_TRIP_PENDING_DIL + " TEXT,"
            + COLUMN_TRIP_SCORE_TYPE + " TEXT,"
            + COLUMN_RULES + " TEXT,"
            + COLUMN_TIPS + " TEXT,"
            + COLUMN_TIP_ID + " TEXT,"
            + COLUMN_EVENT_ID + " TEXT,"
            + COLUMN_TIP_FEEDBACK + " TEXT,"
            + COLUMN_TIP_FEEDBACK_SHARE + " TEXT"
            + ")";

    /**
     * TABLE_BADGES schema:<br>
     *
     * <i>badge_id</i> : int<br>
     * <i>name</i> : string<br>
     * <i>desc</i> : text<br>
     * <i>abt</i> : text<br>
     * <i>title</i> : string<br>
     * <i>comments</i> : text<br>
     * <i>iconS</i> : string<br>
     * <i>iconL</i> : string<br>
     */
    private static final String TABLE_BADGES  = "Badges";
    /**
     * Also the primary key of UserBadges, so a user badge row carries the same id as the badge
     * definition it refers to.
     */
    private static final String COLUMN_BADGE_ID  = "badge_id";
    private static final String COLUMN_NAME  = "name";
    private static final String COLUMN_DESC  = "desc";
    private static final String COLUMN_ABT  = "abt";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_COMMENTS = "comments";
    private static final String COLUMN_ICON_S  = "iconS";
    private static final String COLUMN_ICON_L  = "iconL";

    /**
     * Badge columns hold plain values; as an INTEGER PRIMARY KEY, badge_id is also the SQLite row
     * id, which insertBadge reads back from insert.
     */
    private static final String CREATE_TABLE_BADGES = "CREATE TABLE "+ TABLE_BADGES + " ("
            + COLUMN_BADGE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME + " TEXT,"
            + COLUMN_DESC + " TEXT,"
            + COLUMN_ABT + " TEXT,"
            + COLUMN_TITLE + " TEXT,"
            + COLUMN_COMMENTS + " TEXT,"
            + COLUMN_ICON_S + " TEXT,"
            + COLUMN_ICON_L + " TEXT"
            + ")";

    /**
     * TABLE_USER_BADGES schema:<br>
     *
     * <i>badge_id</i> : int<br>
     * <i>unlocked</i> : string<br>
     */
    private static final String TABLE_USER_BADGES  = "UserBadges";
    /**
     * Holds the unlock moment as ISO 8601 text, written by insertUserBadges and parsed by
     * convertUserBadge.
     */
    private static final String COLUMN_UNLOCKED  = "unlocked";

    /**
     * One row per unlocked badge; insertUserBadges checks for an existing id before inserting, so
     * a repeated id never reaches SQLite.
     */
    private static final String CREATE_TABLE_USER_BADGES = "CREATE TABLE "
            + TABLE_USER_BADGES + " ("
            + COLUMN_BADGE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_UNLOCKED + " TEXT"
            + ")";

    /////////////////////////
    /// UPGRADE MIGRATION ///
    /////////////////////////

    private static final String TEMP_TRIP_TABLE  = "TempTable";
    /**
     * Run after the old Trips table is dropped, so that the rebuilt table takes the name every
     * query in this class uses.
     */
    private static final String RENAME_TEMP_TRIP = "ALTER TABLE "+ TEMP_TRIP_TABLE + " RENAME TO " + TABLE_TRIPS;

    /**
     * Same columns and types as Trips, with dil_trip_id placed before startDate; ContentValues and
     * the converters address columns by name, so this order has no effect on reads or writes after
     * the rename.
     */
    private static final String CREATE_TEMP_TRIP = "CREATE TABLE "+ TEMP_TRIP_TABLE + " ("
            + COLUMN_TRIP_ID + " BIGINT PRIMARY KEY,"
            + COLUMN_DIL_TRIP_ID + " TEXT,"
            + COLUMN_START_DATE + " TEXT,"
            + COLUMN_END_DATE + " TEXT,"
            + COLUMN_DISTANCE + " TEXT,"
            + COLUMN_SCORE_TURNS + " TEXT,"
            + COLUMN_SCORE_BRAKE + " TEXT,"
            + COLUMN_SCORE_ACCEL + " TEXT,"
            + COLUMN_SCORE_GLOBAL + " TEXT,"
            + COLUMN_SCORE_INSURANCE + " TEXT,"
            + COLUMN_TRIP_PENDING + " TEXT,"
            + COLUMN_TRIP_PENDING_DIL + " TEXT,"
            + COLUMN_TRIP_SCORE_TYPE + " TEXT,"
            + COLUMN_RULES + " TEXT,"
            + COLUMN_TIPS + " TEXT,"
            + COLUMN_TIP_ID + " TEXT,"
            + COLUMN_EVENT_ID + " TEXT,"
            + COLUMN_TIP_FEEDBACK + " TEXT,"
            + COLUMN_TIP_FEEDBACK_SHARE + " TEXT"
            + ")";

    /**
     * Helper that creates, opens and upgrades the embedded SQLiteDatabase.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Cached writable handle returned by getDataBase, so later calls reuse the connection
         * opened first.
         */
        private SQLiteDatabase mDB;

        /**
         * The null cursor factory makes SQLite use its default cursor; the context comes from
         * Application, so it has to be available before DataBase is first loaded.
         */
        DatabaseHelper(String name, int version) {
            super(Application.getContext(), name, null, version);
        }

        /**
         * Runs only when no database file exists yet; the three tables are created empty and no
         * migration takes place.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Debugger.debug(TAG, "Creating new database");

            db.execSQL(CREATE_TABLE_TRIPS);
            db.execSQL(CREATE_TABLE_BADGES);
            db.execSQL(CREATE_TABLE_USER_BADGES);
        }

        /**
         * Rebuilds the trips table through a temporary table, so that every trip
         * is written back encrypted with the current encryption.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            Debugger.debug(TAG, String.format("Upgrading database from v%d to v%d", oldVersion, newVersion));

            // Equal versions and databases already at version 9 or above return here, so only
            // upgrades from versions below 9 rebuild the trips table.
            if(oldVersion==newVersion || oldVersion>=9) return;

            // trips of databases up to DATABASE_ENCRYPTION_VERSION are stored unencrypted
            boolean isDataBaseEncrypted = true;
            // Example: oldVersion 6 reads each row as plain text through convertNonEncryptedTrip,
            // while oldVersion 7 or 8 decrypts each row through convertTrip; in both cases the
            // rows are then written encrypted into TempTable.
            if(oldVersion <= DATABASE_ENCRYPTION_VERSION) isDataBaseEncrypted = false;

            //Create temp table
            database.execSQL(CREATE_TEMP_TRIP);
            Debugger.debug(TAG, "TEMP BBDD CREATED");
            //Fill temp table with values from current table
            migrateData(database,isDataBaseEncrypted);
            // The old table is dropped only after migrateData has copied its rows into TempTable;
            // dropping it first would leave nothing to copy and lose every trip.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIPS);
            Debugger.debug(TAG, "OLD BBDD DELETED");
            //Rename temp table to current table name
            database.execSQL(RENAME_TEMP_TRIP);
            Debugger.debug(TAG, "TEMP BBDD RENAMED TO TRIPS BBDD");
        }

        /**
         * Return an instance of the database.
         * It only creates one on first call. Otherwise it is just a getter.
         * @return the writable database
         */
        public SQLiteDatabase getDataBase() {
            // getWritableDatabase is the call that makes SQLiteOpenHelper run onCreate or
            // onUpgrade, so on first use those run here, inside the static initialisation of
            // DataBase.
            if(mDB == null) {
                mDB = this.getWritableDatabase();
            }
            return mDB;
        }

        /**
         * Copies the rows of the current Trips table into TempTable: each row becomes a Trip
         * through the decoder that matches isDataBaseEncrypted and is written back through
         * insertTrip, which encrypts every field. Rows that fail to convert come back as null, and
         * insertTrip ignores null, so such rows are not carried into the rebuilt table.
         */
        private void migrateData(SQLiteDatabase database,boolean isDataBaseEncrypted) {
            // Reads through the database object passed to onUpgrade, because the static handle is
            // still being assigned at this point.
            List<Trip> old_database_trips = DataBase.getTripsSortedByDate(database,isDataBaseEncrypted);
            Debugger.debug(TAG,"getting trips --> " + old_database_trips.size());
            //override tempDataBase trips
            if(old_database_trips != null) {
                for(Trip trip : old_database_trips) {
                    // Passing false skips existsTrip and updateTrip, which both work on the static
                    // handle and the Trips table instead of this database and TempTable; TempTable
                    // starts empty, so each trip is a plain insert.
                    DataBase.insertTrip(database, trip, TEMP_TRIP_TABLE,false);
                    if(trip != null) {
                        Debugger.debug(TAG, "Trip " + trip.getId() + " added in the temp DB");
                    }
                }
            }
        }
    }

    //////////////////////////////////
    //////// PUBLIC METHODS //////////
    //////////////////////////////////

    ////////////////////////////
    //////////////////////////// INSERTS
    ////////////////////////////

    public static synchronized void insertTrip(Trip trip) {
        // Targets the Trips table; a trip whose id is already stored is updated instead of
        // inserted.
        insertTrip(trip,TABLE_TRIPS);
    }

    /**
     * Uses the shared handle and always checks for an existing row first.
     */
    public static synchronized void insertTrip(Trip trip,String table) {
        insertTrip(mDB, trip,table,true);
    }

    /**
     * The annotation marks the use of beginTransactionNonExclusive, which Android provides from
     * API level 11. A null trip does nothing; with checkIfExist true, a trip whose id is already
     * in Trips goes to updateTrip instead of being inserted.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static synchronized void insertTrip(SQLiteDatabase database, Trip trip, String table, boolean checkIfExist) {
        if(trip != null) {
            Debugger.debug(TAG, "TRIP ID --> " + trip.getId());
            // If trip already exists, update it
            if(checkIfExist && existsTrip(trip)) {
                updateTrip(trip);
                Debugger.debug(TAG, "UPDATE TRIP");
            }
            else { // New trip to insert
                Debugger.debug(TAG, "CREATE NEW TRIP");
                // Each value is made a string before encryption: numbers through concatenation
                // with "", and the two flags as "1" or "0". Concatenation turns null into the text
                // "null", so a missing tip id is stored and later read back as "null"; idDIL and
                // scoreType are passed as they are.
                ContentValues values = new ContentValues();
                values.put(COLUMN_TRIP_ID, trip.getId());
                values.put(COLUMN_DIL_TRIP_ID, EncryptionManager.getInstance().encrypt(trip.getIdDIL()));
                values.put(COLUMN_START_DATE, EncryptionManager.getInstance().encrypt(UtilsDate.formatISO8601(trip.getStartDate())));
                values.put(COLUMN_END_DATE, EncryptionManager.getInstance().encrypt(UtilsDate.formatISO8601(trip.getEndDate())));
                values.put(COLUMN_DISTANCE, EncryptionManager.getInstance().encrypt("" + trip.getTotalDistance()));
                values.put(COLUMN_SCORE_TURNS, EncryptionManager.getInstance().encrypt("" + trip.getScoreTurns()));
                values.put(COLUMN_SCORE_BRAKE, EncryptionManager.getInstance().encrypt("" + trip.getScoreBraking()));
                values.put(COLUMN_SCORE_ACCEL, EncryptionManager.getInstance().encrypt("" + trip.getScoreAcceleration()));
                values.put(COLUMN_SCORE_GLOBAL, EncryptionManager.getInstance().encrypt("" + trip.getScoreGlobal()));
                values.put(COLUMN_SCORE_INSURANCE, EncryptionManager.getInstance().encrypt("" + trip.getScoreInsurance()));
                values.put(COLUMN_TRIP_PENDING, EncryptionManager.getInstance().encrypt(trip.isPending() ? "1" : "0"));
                values.put(COLUMN_TRIP_PENDING_DIL, EncryptionManager.getInstance().encrypt(trip.isPendingDIL() ? "1" : "0"));
                values.put(COLUMN_TRIP_SCORE_TYPE, EncryptionManager.getInstance().encrypt(trip.getScoreType()));
                values.put(COLUMN_RULES, EncryptionManager.getInstance().encrypt("" + trip.getExperiencePointsJSON()));
                values.put(COLUMN_TIPS, EncryptionManager.getInstance().encrypt("" + trip.getTipDescription()));
                values.put(COLUMN_TIP_ID, EncryptionManager.getInstance().encrypt("" + trip.getTipId()));
                values.put(COLUMN_EVENT_ID, EncryptionManager.getInstance().encrypt("" + trip.getEventId()));
                values.put(COLUMN_TIP_FEEDBACK, EncryptionManager.getInstance().encrypt("" + trip.getFeedBackStatus()));
                values.put(COLUMN_TIP_FEEDBACK_SHARE, EncryptionManager.getInstance().encrypt("" + trip.getFeedBackStatusShare()));


                // The insert runs in a non-exclusive transaction; calling setTransactionSuccessful
                // before endTransaction is what commits it, and ending without it would roll the
                // row back.
                database.beginTransactionNonExclusive();

                database.insert(table, null, values);

                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    //////////////////////////// DIRECT ACCESS TABLE

    private static synchronized boolean existsTrip(Trip trip) {
        return existsTrip(mDB,trip);
    }

    /**
     * Looks the trip up by its unencrypted id; finding any row means it exists, and a null trip
     * counts as absent.
     */
    private static synchronized boolean existsTrip(SQLiteDatabase database,Trip trip) {
        boolean exists = false;

        if(trip != null) {
            // The id is bound as a string argument, for example 42 becomes "42", which SQLite
            // compares against the integer column.
            String[] selectionArgs = { trip.getId() + ""};
            /* We've left the groupBy, values in GROUP and orderBy null by default */
            Cursor c = database.query(TABLE_TRIPS, null,
                    /* values in WHERE */
                    COLUMN_TRIP_ID + "=?", selectionArgs, null, null, null);
            if (c.moveToFirst()) {
                exists = true;
            }
            c.close();
        }
        return exists;
    }

    /**
     * Ids below 1 skip the query and return null, so getTripById(0) is null; a row that fails to
     * decrypt or parse also yields null.
     */
    public static synchronized Trip getTripById(long tripId) {
        Trip trip = null;

        if(tripId >= 1) {
            String[] selectionArgs = { tripId + "" };
            Cursor c = mDB.query(TABLE_TRIPS,
                    null, COLUMN_TRIP_ID +"=?", selectionArgs, null, null, null);
            if (c.moveToFirst()) {
                trip = convertTrip(c);
            }
            c.close();
        }

        return trip;
    }

    //////////////////////////// BULK INSERTS

    public static synchronized void insertTrips(List<Trip> trips) {
        insertTrips(trips,TABLE_TRIPS);
    }

    /**
     * Each trip goes through the single-argument insertTrip, so it lands in Trips and an id
     * already stored is updated; a null list does nothing, and null elements are ignored by
     * insertTrip.
     */
    public static synchronized void insertTrips(List<Trip> trips, String table) {
        if(trips != null) {
            for(Trip trip : trips) {
                insertTrip(trip);
            }
        }
    }

    ////////////////////////////
    //////////////////////////// SELECT
    ////////////////////////////

    //////////////////////////// SPECIFIC

    public static synchronized Trip getLastTrip() {
        // The list is newest first, so index 0 is the latest start date. An empty Trips table
        // returns null. A first row that failed to convert returns null.
        List<Trip> trips = getTripsSortedByDate();
        return trips.isEmpty() ? null : trips.get(0);
    }

    public static synchronized Trip getLastTripWithoutEncryption() {
        Trip trip = null;
        // The stored startDate is encrypted, so the latest trip is picked after decrypting each
        // row. Rows that fail to convert are skipped.
        Cursor c = mDB.query(TABLE_TRIPS, null, null, null, null, null, null);
        if(c.moveToFirst()) {
            do {
                Trip candidate = convertTrip(c);
                // A candidate replaces the current pick only when compareNewestFirst ranks it
                // strictly earlier, so of two trips with the same start date the one met first in
                // the cursor is kept, and a trip with no start date is kept only while no dated
                // trip has been seen.
                if(candidate != null && (trip == null || compareNewestFirst(candidate, trip) < 0)) {
                    trip = candidate;
                }
            } while (c.moveToNext());
        }
        c.close();
        return trip;
    }

    // Newest start date first; null trips and null start dates go last.
    private static int compareNewestFirst(Trip object1, Trip object2) {
        Date date1 = object1 == null ? null : object1.getStartDate();
        Date date2 = object2 == null ? null : object2.getStartDate();
        if (date1 == null || date2 == null) {
            return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
        }
        return date2.compareTo(date1);
    }

    //////////////////////////// BULK

    public static synchronized void updateTrip(Trip trip) {
        // Updates the row in Trips through the shared handle.
        updateTrip(mDB,trip);
    }

    /**
     * Rewrites every column except the id for the row with this trip's id; a null trip does
     * nothing, and an id with no row matches zero rows and changes nothing. The encoding follows
     * insertTrip, except that the score type is concatenated here, so a null score type is stored
     * as the text "null".
     */
    public static synchronized void updateTrip(SQLiteDatabase database,Trip trip) {
        if(trip != null) {
            // Flags become 1 or 0 and are encrypted as the text "1" or "0", the same text
            // insertTrip writes, so convertTrip reads rows from both paths the same way.
            int pending = 0;
            if(trip.isPending()) pending = 1;
            int pendingDIL = 0;
            if(trip.isPendingDIL()) pendingDIL = 1;

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_DIL_TRIP_ID, EncryptionManager.getInstance().encrypt(trip.getIdDIL()));
            cv.put(COLUMN_START_DATE, EncryptionManager.getInstance().encrypt(UtilsDate.formatISO8601(trip.getStartDate())));
            cv.put(COLUMN_END_DATE, EncryptionManager.getInstance().encrypt(UtilsDate.formatISO8601(trip.getEndDate())));
            cv.put(COLUMN_DISTANCE, EncryptionManager.getInstance().encrypt("" + trip.getTotalDistance()));
            cv.put(COLUMN_SCORE_TURNS, EncryptionManager.getInstance().encrypt("" + trip.getScoreTurns()));
            cv.put(COLUMN_SCORE_BRAKE, EncryptionManager.getInstance().encrypt("" + trip.getScoreBraking()));
            cv.put(COLUMN_SCORE_ACCEL, EncryptionManager.getInstance().encrypt("" + trip.getScoreAcceleration()));
            cv.put(COLUMN_SCORE_GLOBAL, EncryptionManager.getInstance().encrypt("" + trip.getScoreGlobal()));
            cv.put(COLUMN_SCORE_INSURANCE, EncryptionManager.getInstance().encrypt("" + trip.getScoreInsurance()));
            cv.put(COLUMN_TRIP_PENDING, EncryptionManager.getInstance().encrypt("" + pending));
            cv.put(COLUMN_TRIP_PENDING_DIL, EncryptionManager.getInstance().encrypt("" + pendingDIL));
            cv.put(COLUMN_TRIP_SCORE_TYPE, EncryptionManager.getInstance().encrypt("" + trip.getScoreType()));
            cv.put(COLUMN_RULES, EncryptionManager.getInstance().encrypt("" + trip.getExperiencePointsJSON()));
            cv.put(COLUMN_TIPS, EncryptionManager.getInstance().encrypt("" + trip.getTipDescription()));
            cv.put(COLUMN_TIP_ID, EncryptionManager.getInstance().encrypt("" + trip.getTipId()));
            cv.put(COLUMN_EVENT_ID, EncryptionManager.getInstance().encrypt("" + trip.getEventId()));
            cv.put(COLUMN_TIP_FEEDBACK, EncryptionManager.getInstance().encrypt("" + trip.getFeedBackStatus()));
            cv.put(COLUMN_TIP_FEEDBACK_SHARE, EncryptionManager.getInstance().encrypt("" + trip.getFeedBackStatusShare()));

            // The numeric id is appended to the WHERE clause; as the primary key it matches at
            // most one row.
            database.update(TABLE_TRIPS, cv, COLUMN_TRIP_ID + "=" + trip.getId(), null);
            Debugger.debug(TAG,"Trip ID updated: " + trip.getId());
        }
    }

    public static synchronized List<Trip> getTripsSortedByDate(boolean isEncrypted) {
        return getTripsSortedByDate(mDB,isEncrypted);
    }

    /**
     * Converts every row of Trips in cursor order, with no ORDER BY, decrypting through
     * convertTrip. A row that fails to convert is added as null, so callers can receive null
     * elements; an empty table gives an empty list. The read runs inside a non-exclusive
     * transaction that is committed before the cursor is closed.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static synchronized List<Trip> getAllTrips(SQLiteDatabase database) {
        database.beginTransactionNonExclusive();

        List<Trip> trips = new ArrayList<Trip>();

        Cursor c = database.query(TABLE_TRIPS, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Trip trip = convertTrip(c);
                trips.add(trip);
            } while (c.moveToNext());
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        c.close();
        return trips;
    }


    /**
     * Returns all trips, newest start date first. The comparator orders only pairs of non-null
     * trips and reports 0 when either is null; lists of zero or one element are returned as read.
     */
    public static synchronized List<Trip> getTripsSortedByDate() {
        List<Trip> trips = getAllTrips(mDB);
        if(trips != null &&  trips.size() > 1)
        {
            // sort
            Collections.sort(trips, new Comparator<Trip>(){
                @Override
                public int compare(Trip object1, Trip object2) {
                    if (object1 != null && object2 != null) {
                        return object2.getStartDate().compareTo(object1.getStartDate());
                    }
                    return 0;
                }
            });
        }
        Debugger.debug(TAG, "getTripsSortedByDate ------------------------------------------> " + trips.size());
        return trips;
    }


    /**
     * Keeps trips whose start is strictly after init and, when finish is given, strictly before
     * finish; a null finish leaves the range open at the end, and a trip starting exactly at init
     * is left out. Trips pending either kind of processing and rows that failed to convert are
     * skipped, and the result is sorted newest first.
     */
    public static synchronized List<Trip> getTripsBetweenDates(Date init,Date finish) {
        List<Trip> valid_trips = new ArrayList<Trip>();
        try {
            List<Trip> trips = getAllTrips(mDB);
            for(int i =0; i < trips.size();i++) {
                Trip trip_n = trips.get(i);
                if(trip_n == null) continue;
                Date tripDate = trip_n.getStartDate();
                // check if trip is not pending to be analyzed.
                if(!trip_n.isPendingDIL() && !trip_n.isPending()) {
                    if(finish==null && tripDate.after(init)) {
                        valid_trips.add(trip_n);
                    }
                    else if(finish!=null && tripDate.after(init) && tripDate.before(finish)) {
                        valid_trips.add(trip_n);
                    }
                }
            }

            if(valid_trips != null &&  valid_trips.size() > 1)
            {
                // sort
                Collections.sort(valid_trips, new Comparator<Trip>(){
                    @Override
                    public int compare(Trip object1, Trip object2) {
                        if (object1 != null && object2 != null) {
                            return object2.getStartDate().compareTo(object1.getStartDate());
                        }
                        return 0;
                    }
                });
            }
            Debugger.debug(TAG, "getTripsSortedByDate ------------------------------------------> " + trips.size());

        }
        catch (Exception e)
        {
            // Any exception ends the scan and is printed; the trips kept before it are still
            // returned.
            e.printStackTrace();
        }
        return valid_trips;
    }

    /**
     * Rows are fetched ordered by the stored startDate text, and that is the final order for
     * unencrypted rows. Each row is decoded by the converter matching isEncrypted; failed rows
     * stay in the list as null, and in the encrypted case compareNewestFirst moves them to the
     * end. onUpgrade calls this through migrateData with the database it is upgrading.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static synchronized List<Trip> getTripsSortedByDate(SQLiteDatabase database,boolean isEncrypted) {
        database.beginTransactionNonExclusive();

        List<Trip> trips = new ArrayList<Trip>();

        Cursor c = database.query(TABLE_TRIPS, null, null, null, null, null, COLUMN_START_DATE + " DESC");
        if (c.moveToFirst()) {
            do {
                Trip trip;
                if(isEncrypted) {
                    trip = convertTrip(c);
                }
                else {
                    trip = convertNonEncryptedTrip(c);
                }

                trips.add(trip);
            } while (c.moveToNext());
        }

        if(isEncrypted) {
            // The stored startDate is encrypted, so the rows are sorted again after decrypting.
            Collections.sort(trips, new Comparator<Trip>(){
                @Override
                public int compare(Trip object1, Trip object2) {
                    return compareNewestFirst(object1, object2);
                }
            });
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        c.close();
        return trips;
    }

    /**
     * Decrypts every row and keeps those whose pending flag reads as true, skipping rows that fail
     * to convert. The ORDER BY applies to the stored startDate text, and the list keeps that
     * cursor order; no transaction wraps this read.
     */
    public static synchronized List<Trip> getTripsPendingToUpdate() {
        List<Trip> trips = new ArrayList<Trip>();

        // we find all the records with 1 in the pending field, after decrypting it.
        Cursor c = mDB.query(TABLE_TRIPS, null, null, null, null, null,COLUMN_START_DATE + " DESC");
        if (c.moveToFirst()) {
            do {
                Trip trip = convertTrip(c);
                if(trip != null && trip.isPending()) trips.add(trip);
            } while (c.moveToNext());
        }

        c.close();
        Debugger.debug(TAG, "getTripsPendingToUpdate ------------------------------------------> " + trips.size());
        return trips;
	}

    /**
     * Same scan as getTripsPendingToUpdate, but on the pendingDIL flag and with no ORDER BY, so
     * the list follows cursor order.
     */
    public static synchronized List<Trip> getTripsPendingToDIL() {
        List<Trip> trips = new ArrayList<Trip>();

        // we find all the records with 1 in the pendingDIL field, after decrypting it.
        Cursor c = mDB.query(TABLE_TRIPS, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Trip trip = convertTrip(c);
                if(trip != null && trip.isPendingDIL()) trips.add(trip);
            } while (c.moveToNext());
        }

        c.close();
        Debugger.debug(TAG, "getTripsPendingToDIL ------------------------------------------> " + trips.size());
        return trips;
    }

    ////////////////////////////
    //////////////////////////// DELETES
    ////////////////////////////

    //////////////////////////// SPECIFIC

    public static synchronized void deleteTrip(Trip trip) {
        // Deletes the row whose id matches the trip; a null trip or an id with no row deletes
        // nothing.
        if(trip != null) {
            String[] selectionArgs = {"" + trip.getId()};
            mDB.delete(TABLE_TRIPS, COLUMN_TRIP_ID + "=?", selectionArgs);
        }
    }

    /**
     * Sets rules to SQL NULL in the stored rows; every other column keeps its encrypted value.
     */
    public static synchronized void deleteAllTripsExperiencePoints() {
        ContentValues cv = new ContentValues();
        cv.putNull(COLUMN_RULES);
        // no WHERE clause: clears the column in every trip
        mDB.update(TABLE_TRIPS, cv, null, null);
    }

    ////////////////////////////
    //////////////////////////// BADGES (NO ENCRYPTED)
    ////////////////////////////

    //////////////////////////// INSERTS

    public static synchronized void insertBadge(Badge badge) {
        // A null badge is ignored; the badge is inserted with no check for an existing row.
        if(badge != null) {
            insertBadge(mDB,badge);
        }
    }

    //////////////////////////// SPECIFIC

    private static synchronized void insertBadge(SQLiteDatabase db,Badge badge) {

        // Writes each badge field as a plain value, with no encryption and no existence check.
        if(badge != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_BADGE_ID, badge.getId());
            values.put(COLUMN_NAME, badge.getName());
            values.put(COLUMN_DESC, badge.getDescription());
            values.put(COLUMN_ABT, badge.getAllBadgesText());
            values.put(COLUMN_TITLE, badge.getPopupTitle());
            values.put(COLUMN_COMMENTS, badge.getPopupComments());
            values.put(COLUMN_ICON_S, badge.getSmallImageURL());
            values.put(COLUMN_ICON_L, badge.getLargeImageURL());

            // insert returns the new row id, which in this table equals badge_id, for example 12
            // for a badge with id 12; when SQLite rejects the row, such as an id that is already
            // stored, insert returns -1 and that value is set as the badge's id.
            int id = (int) db.insert(TABLE_BADGES, null, values);
            badge.setId(id);
        }
    }

    //////////////////////////// BULK

    public static synchronized void insertBadges(List<Badge> badges) {
        // A null list does nothing and null elements are ignored by insertBadge; each badge is
        // inserted on its own, with no surrounding transaction.
        if(badges != null) {
            for(Badge badge : badges) {
                insertBadge(mDB,badge);
            }
        }
    }

    //////////////////////////// SELECT

    public static synchronized Badge getBadge(long badge_id) {
        // Returns null when no row has this id or when the row fails to convert.
        Badge badge = null;
        String[] selectionArgs = { Long.toString(badge_id) };
        Cursor c = mDB.query(TABLE_BADGES,
                null, COLUMN_BADGE_ID +"=?", selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            badge = convertBadge(c);
        }
        c.close();
        return badge;
    }

    /**
     * Looks ids up one at a time and leaves out those with no row or a failed conversion, keeping
     * the order of ids: with no badge 99 stored, ids 3, 99, 1 give badges 3 then 1.
     */
    public static synchronized ArrayList<Badge> getBadges(int[] ids) {
        ArrayList<Badge> badges = new ArrayList<Badge>();
        for(int i=0;i<ids.length;i++) {
            Badge badge = getBadge(ids[i]);
            if(badge != null) {
                badges.add(badge);
            }
        }
        return badges;
    }

    /**
     * Returns every badge in ascending id order; a row that fails to convert is added as null.
     */
    public static synchronized ArrayList<Badge> getBadges() {

        ArrayList<Badge> badges = new ArrayList<Badge>();

        Cursor c = mDB.query(TABLE_BADGES, null, null, null, null, null, COLUMN_BADGE_ID + " ASC");
        if (c.moveToFirst()) {
            do {
                Badge b = convertBadge(c);
                badges.add(b);
            } while (c.moveToNext());
        }
        c.close();
        return badges;
    }

    //////////////////////////// DELETES

    public static synchronized void deleteBadges() {
        // Dropping and recreating the table empties it; unlocked user badges live in UserBadges
        // and are not touched.
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGES);
        mDB.execSQL(CREATE_TABLE_BADGES);
    }

    ////////////////////////////
    //////////////////////////// USER BADGES (NO ENCRYPTED)
    ////////////////////////////

    //////////////////////////// INSERT

    public static synchronized void insertUserBadges(List<UserBadge> user_badges) {
        // A user badge is inserted only when its id is not stored yet, so an existing unlock date
        // is never overwritten: if id 5 is stored and the list holds id 5 again with another date,
        // the stored date stays. A null list does nothing.
        if(user_badges != null) {
            for(UserBadge user_badge : user_badges) {
                UserBadge exists_user_badge = getUserBadge(user_badge.getId());
                if(exists_user_badge == null) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_BADGE_ID, user_badge.getId());
                    values.put(COLUMN_UNLOCKED, UtilsDate.formatISO8601(user_badge.getUnlocked()));
                    mDB.insert(TABLE_USER_BADGES, null, values);
                }
            }
        }
    }

    //////////////////////////// SELECT

    public static synchronized UserBadge getUserBadge(long badge_id) {
        // Returns null when no row has this id or when the row fails to convert.
        UserBadge user_badge = null;
        String[] selectionArgs = { Long.toString(badge_id) };
        Cursor c = mDB.query(TABLE_USER_BADGES,
                null, COLUMN_BADGE_ID +"=?", selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            user_badge = convertUserBadge(c);
        }
        c.close();
        return user_badge;
    }

    /**
     * Returns every user badge in ascending id order; a row that fails to convert is added as
     * null.
     */
    public static synchronized List<UserBadge> getUserBadges() {

        List<UserBadge> user_badges = new ArrayList<UserBadge>();

        Cursor c = mDB.query(TABLE_USER_BADGES,
                null, null, null, null, null, COLUMN_BADGE_ID + " ASC");
        if (c.moveToFirst()) {
            do {
                UserBadge ub = convertUserBadge(c);
                user_badges.add(ub);
            } while (c.moveToNext());
        }
        c.close();
        return user_badges;
    }

    ////////////////////////////
    //////////////////////////// CONVERTER
    ////////////////////////////

    //////////////////////////// TRIP

    private static Trip convertTrip(Cursor c){
        // Builds a Trip from the current cursor row by decrypting each column and parsing it back
        // to its type. A column missing from the cursor (getColumnIndex gives -1) is skipped and
        // that field keeps the Trip default, which lets rows from older tables with fewer columns
        // convert. Any exception from decryption or parsing, such as a score that decrypts to
        // non-numeric text, makes the whole result null.
        Trip trip = new Trip();

        try {
            if(c.getColumnIndex(COLUMN_TRIP_ID) != -1) {
                trip.setId(c.getLong(c.getColumnIndex(COLUMN_TRIP_ID)));
            }

            if(c.getColumnIndex(COLUMN_DIL_TRIP_ID) != -1) {
                trip.setIdDIL(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_DIL_TRIP_ID))));
            }

            if(c.getColumnIndex(COLUMN_START_DATE) != -1) {
                trip.setStartDate(UtilsDate.parseISO8601(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_START_DATE)))));
            }

            if(c.getColumnIndex(COLUMN_END_DATE) != -1) {
                trip.setEndDate(UtilsDate.parseISO8601(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_END_DATE)))));
            }

            if(c.getColumnIndex(COLUMN_DISTANCE) != -1) {
                trip.setTotalDistance(Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_DISTANCE)))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_TURNS) != -1) {
                trip.setScoreTurns(Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_SCORE_TURNS)))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_BRAKE) != -1) {
                trip.setScoreBraking(Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_SCORE_BRAKE)))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_ACCEL) != -1) {
                trip.setScoreAcceleration(Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_SCORE_ACCEL)))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_GLOBAL) != -1) {
                trip.setScoreGlobal(Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_SCORE_GLOBAL)))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_INSURANCE) != -1) {
                trip.setScoreInsurance(Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_SCORE_INSURANCE)))));
            }

            if(c.getColumnIndex(COLUMN_TRIP_PENDING) != -1) {
                boolean pending = false;
                // Parsed as a float so that "1", "1.0" or any positive value means pending and "0"
                // means not pending.
                float binary_pending = Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TRIP_PENDING))));
                if(binary_pending>0) {
                    pending=true;
                }
                trip.setPending(pending);
            }

            if(c.getColumnIndex(COLUMN_TRIP_PENDING_DIL) != -1) {
                boolean pending = false;
                float binary_pending = Float.parseFloat(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TRIP_PENDING_DIL))));
                if(binary_pending>0) {
                    pending=true;
                }
                trip.setPendingDIL(pending);
            }

            if(c.getColumnIndex(COLUMN_TRIP_SCORE_TYPE) != -1) {
                trip.setScoreType(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TRIP_SCORE_TYPE))));
            }

            if(c.getColumnIndex(COLUMN_RULES) != -1) {
                trip.setExperiencePointsJSON(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_RULES))));
            }

            if(c.getColumnIndex(COLUMN_TIPS) != -1) {
                trip.setTipDescription(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TIPS))));
            }

            if(c.getColumnIndex(COLUMN_TIP_ID) != -1) {
                trip.setTipId(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TIP_ID))));
            }

            if(c.getColumnIndex(COLUMN_EVENT_ID) != -1) {
                trip.setEventId(EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_EVENT_ID))));
            }
            if(c.getColumnIndex(COLUMN_TIP_FEEDBACK) != -1) {
                String status = EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TIP_FEEDBACK)));
                // Integer.parseInt rejects text such as "null" or "1.0", which makes the whole
                // trip null through the catch below.
                trip.setFeedBackStatus(Integer.parseInt(status));
            }
            if(c.getColumnIndex(COLUMN_TIP_FEEDBACK_SHARE) != -1) {
                String status = EncryptionManager.getInstance().decrypt(c.getString(c.getColumnIndex(COLUMN_TIP_FEEDBACK_SHARE)));
                trip.setFeedBackStatusShare(Integer.parseInt(status));
            }
        }
        catch (Exception e) {
            trip = null;
            Debugger.error(TAG,"Error converting trip: " + e.getMessage(),e);
        }

        return trip;
    }

    /**
     * Same mapping as convertTrip, but each column is read as plain text with no decryption. It is
     * chosen when getTripsSortedByDate runs with isEncrypted false, which onUpgrade does for
     * databases at version 6 or earlier; any parse failure makes the result null.
     */
    private static Trip convertNonEncryptedTrip(Cursor c){
        Trip trip = new Trip();
        try {
            if(c.getColumnIndex(COLUMN_TRIP_ID) != -1) {
                trip.setId(c.getLong(c.getColumnIndex(COLUMN_TRIP_ID)));
            }

            if(c.getColumnIndex(COLUMN_DIL_TRIP_ID) != -1) {
                trip.setIdDIL(c.getString(c.getColumnIndex(COLUMN_DIL_TRIP_ID)));
            }

            if(c.getColumnIndex(COLUMN_START_DATE) != -1) {
                trip.setStartDate(UtilsDate.parseISO8601(c.getString(c.getColumnIndex(COLUMN_START_DATE))));
            }

            if(c.getColumnIndex(COLUMN_END_DATE) != -1) {
                trip.setEndDate(UtilsDate.parseISO8601(c.getString(c.getColumnIndex(COLUMN_END_DATE))));
            }

            if(c.getColumnIndex(COLUMN_DISTANCE) != -1) {
                trip.setTotalDistance(Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_DISTANCE))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_TURNS) != -1) {
                trip.setScoreTurns(Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_SCORE_TURNS))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_BRAKE) != -1) {
                trip.setScoreBraking(Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_SCORE_BRAKE))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_ACCEL) != -1) {
                trip.setScoreAcceleration(Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_SCORE_ACCEL))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_GLOBAL) != -1) {
                trip.setScoreGlobal(Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_SCORE_GLOBAL))));
            }

            if(c.getColumnIndex(COLUMN_SCORE_INSURANCE) != -1) {
                trip.setScoreInsurance(Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_SCORE_INSURANCE))));
            }

            if(c.getColumnIndex(COLUMN_TRIP_PENDING) != -1) {
                boolean pending = false;
                float binary_pending = Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_TRIP_PENDING)));
                if(binary_pending>0) {
                    pending=true;
                }
                trip.setPending(pending);
            }

            if(c.getColumnIndex(COLUMN_TRIP_PENDING_DIL) != -1) {
                boolean pending = false;
                float binary_pending = Float.parseFloat(c.getString(c.getColumnIndex(COLUMN_TRIP_PENDING_DIL)));
                if(binary_pending>0) {
                    pending=true;
                }
                trip.setPendingDIL(pending);
            }

            if(c.getColumnIndex(COLUMN_TRIP_SCORE_TYPE) != -1) {
                trip.setScoreType(c.getString(c.getColumnIndex(COLUMN_TRIP_SCORE_TYPE)));
            }


            if(c.getColumnIndex(COLUMN_RULES) != -1) {
                trip.setExperiencePointsJSON(c.getString(c.getColumnIndex(COLUMN_RULES)));
            }

            if(c.getColumnIndex(COLUMN_TIPS) != -1) {
                trip.setTipDescription(c.getString(c.getColumnIndex(COLUMN_TIPS)));
            }

            if(c.getColumnIndex(COLUMN_TIP_ID) != -1) {
                trip.setTipId(c.getString(c.getColumnIndex(COLUMN_TIP_ID)));
            }

            if(c.getColumnIndex(COLUMN_EVENT_ID) != -1) {
                trip.setEventId(c.getString(c.getColumnIndex(COLUMN_EVENT_ID)));
            }

            if(c.getColumnIndex(COLUMN_TIP_FEEDBACK) != -1) {
                trip.setFeedBackStatus(Integer.parseInt(c.getString(c.getColumnIndex(COLUMN_TIP_FEEDBACK))));
            }

            if(c.getColumnIndex(COLUMN_TIP_FEEDBACK_SHARE) != -1) {
                trip.setFeedBackStatusShare(Integer.parseInt(c.getString(c.getColumnIndex(COLUMN_TIP_FEEDBACK_SHARE))));
            }

        }
        catch (Exception e) {
            trip = null;
            Debugger.error(TAG,"Error converting trip: " + e.getMessage(),e);
        }

        return trip;
    }

    //////////////////////////// BADGE

    private static Badge convertBadge(Cursor c) {

        // Copies plain column values into a Badge; missing columns are skipped, and any exception
        // while reading makes the result null.
        Badge badge = new Badge();

        try {
            if(c.getColumnIndex(COLUMN_BADGE_ID) != -1) {
                badge.setId(c.getInt(c.getColumnIndex(COLUMN_BADGE_ID)));
            }

            if(c.getColumnIndex(COLUMN_NAME) != -1) {
                badge.setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
            }

            if(c.getColumnIndex(COLUMN_DESC) != -1) {
                badge.setDescription(c.getString(c.getColumnIndex(COLUMN_DESC)));
            }

            if(c.getColumnIndex(COLUMN_ABT) != -1) {
                badge.setAllBadgesText(c.getString(c.getColumnIndex(COLUMN_ABT)));
            }

            if(c.getColumnIndex(COLUMN_TITLE) != -1) {
                badge.setPopupTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
            }

            if(c.getColumnIndex(COLUMN_COMMENTS) != -1) {
                badge.setPopupComments(c.getString(c.getColumnIndex(COLUMN_COMMENTS)));
            }

            if(c.getColumnIndex(COLUMN_ICON_S) != -1) {
                badge.setSmallImageURL(c.getString(c.getColumnIndex(COLUMN_ICON_S)));
            }

            if(c.getColumnIndex(COLUMN_ICON_L) != -1) {
                badge.setLargeImageURL(c.getString(c.getColumnIndex(COLUMN_ICON_L)));
            }
        }
        catch (Exception e) {
            badge = null;
            Debugger.error(TAG,"Error converting badge: " + e.getMessage(),e);
        }

        return badge;
    }

    //////////////////////////// USER BADGE

    private static UserBadge convertUserBadge(Cursor c) {

        // Reads the id and parses the unlock text back into a date; any exception while reading or
        // parsing makes the result null.
        UserBadge user_badge = new UserBadge();

        try {
            if(c.getColumnIndex(COLUMN_BADGE_ID) != -1) {
                user_badge.setId(c.getInt(c.getColumnIndex(COLUMN_BADGE_ID)));
            }

            if(c.getColumnIndex(COLUMN_UNLOCKED) != -1) {
                user_badge.setUnlocked(UtilsDate.parseISO8601(c.getString(c.getColumnIndex(COLUMN_UNLOCKED))));
            }
        }
        catch (Exception e) {
            user_badge = null;
            Debugger.error(TAG,"Error converting badge: " + e.getMessage(),e);
        }

        return user_badge;
    }

    ////////////////////////////
    //////////////////////////// USER DATA
    ////////////////////////////

    public static synchronized void deleteUserData() {
        // Empties trips and unlocked user badges by dropping and recreating both tables, while
        // badge definitions in Badges are kept.
        Debugger.debug(TAG,"deleteUserData");
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIPS);
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_BADGES);

        // re create table
        mDB.execSQL(CREATE_TABLE_TRIPS);
        mDB.execSQL(CREATE_TABLE_USER_BADGES);
    }
}
