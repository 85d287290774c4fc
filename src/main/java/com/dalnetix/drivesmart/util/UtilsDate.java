/*
 * Converts between dates and strings for server data and the UI. A shared GMT formatter reads and
 * writes ISO-8601 timestamps, and DateFormat gives the locale's medium and long dates. Event
 * stamps of the form yyyyMMddHHmmss become relative now, minutes, hours or days text from string
 * resources, and birthdays move between dd-MM-yyyy text and Calendar for the age calculation. The
 * parsing and formatting methods log failures and return null or an empty string instead of
 * throwing, so callers must check their results.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.util.Log;

import com.dalnetix.drivesmart.de.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class that has functions to get or format dates
 */
public class UtilsDate {
    private static final String TAG = "UtilsDate";
    private static final SimpleDateFormat ISO_DATE_FORMAT;
    /**
     * Thresholds in milliseconds: 60,000, 3,600,000 and 86,400,000, all within int range.
     */
    private static final int MINUTE_LIMIT = 60 * 1000;
    private static final int HOUR_LIMIT = 60 * 60 * 1000;
    private static final int DAY_LIMIT = 24 * 60 * 60 * 1000;
    private static final String DAY_PATTERN = "dd-MM-yyyy";
    private static final String EVENT_PATTERN = "yyyyMMddHHmmss";

    static {
        // The quoted 'Z' is read and written as a literal letter; the GMT zone set below makes
        // every timestamp UTC, which matches that letter.
        ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static Date parseISO8601(String isoDate) {
        Date date = null;
        try {
            // A string that doesn't match the pattern is logged and null is returned; the
            // formatter is shared by every caller.
            date = ISO_DATE_FORMAT.parse(isoDate);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return date;
    }

    /**
     * Date to GMT format. Check and handle Daylight Saving Time
     */
    public static Date dateToGmt(Date date) { 
        // Local timezone
        TimeZone tz = TimeZone.getDefault(); 

        // Convert date to gmt, in ms
        Date ret = new Date(date.getTime() - tz.getRawOffset());

        // If we are now in DST, remove the DST 
        if (tz.inDaylightTime(ret)){
            // The raw offset ignores DST, so when the shifted time falls in DST the savings are
            // subtracted too: with a +1 h raw offset and 1 h savings, a local 14:00 becomes 13:00
            // and then 12:00.
            date = new Date(ret.getTime() - tz.getDSTSavings());

            // Check to make sure we have not crossed back into standard time
            // This happens when we are on the cusp of DST
            if (tz.inDaylightTime(date)){
                ret = date;
            }
        }
        return ret;
    }


    public static String formatISO8601(Date date) {
        String s = null;
        try {
            // Always writes UTC with a trailing Z, whatever the device zone.
            s = ISO_DATE_FORMAT.format(date);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return s;
    }

    public static String formatMedium(Date date) {
        String s = null;
        try {
            // Uses the device locale's medium style and returns null on failure.
            s = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return s;
    }

    public static String formatLong(Date date) {
        String s = null;
        try {
            // Same as formatMedium, but with the locale's long style.
            s = DateFormat.getDateInstance(DateFormat.LONG).format(date);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return s;
    }

    // Get time from now to past date
    public static String getTimeToNow(Context context, String previousDate) {
        String text = "";

        try {
            // An unparseable string leaves the calendar null; the exception that follows is caught
            // below, and the method returns an empty string.
            Calendar eventCalendar = getEventCalendar(previousDate);
            long eventDate = eventCalendar.getTimeInMillis();

            Calendar nowCalendar = Calendar.getInstance();
            long nowDate = nowCalendar.getTimeInMillis();

            text = getTimeDifference(context, nowDate, eventDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    // Parse an event date into a calendar
    private static Calendar getEventCalendar(String eventDate) {
        Calendar cal = null;
        try {
            // A new formatter is made on each call and reads in the device's default zone, unlike
            // the shared GMT one.
            SimpleDateFormat sdf = new SimpleDateFormat(EVENT_PATTERN);
            Date formatedEventDate = sdf.parse(eventDate);
            cal = Calendar.getInstance();
            cal.setTime(formatedEventDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    // Get the elapsed time as text (now, minutes, hours or days)
    private static String getTimeDifference(Context cxt, Long nowDate, long eventDate) {
        String text = "";
        int time_unit;
        long difference = nowDate - eventDate;
        // A difference of one minute or less, including an event time in the future, reads as now.
        if (difference <= MINUTE_LIMIT) {
            text = cxt.getResources().getString(R.string.community_newsfeed_time_now);
        } else if (difference > MINUTE_LIMIT
                        && difference <= HOUR_LIMIT) {
            // Integer division truncates: 45 minutes (2,700,000 ms) shows 45 minutes, and exactly
            // 60 minutes still shows 60 minutes.
            time_unit = (int)(difference/(MINUTE_LIMIT));
            text = cxt.getResources().getString(R.string.community_newsfeed_time_minutes, Integer.valueOf(Math.abs(time_unit)));
        } else if (difference > HOUR_LIMIT
                        && difference <= DAY_LIMIT) {
            // 90 minutes (5,400,000 ms) lands here and shows 1 hour.
            time_unit = (int)(difference/(HOUR_LIMIT));
            text = cxt.getResources().getString(R.string.community_newsfeed_time_hours, Integer.valueOf(Math.abs(time_unit)));
        } else if (difference > DAY_LIMIT) {
            int days_diference = (int)(difference);
            // Days truncate the same way: 47 hours is 1 day.
            time_unit = (int)(difference/(DAY_LIMIT));
            text = cxt.getResources().getString(R.string.community_newsfeed_time_days, Integer.valueOf(Math.abs(time_unit)));
        }
        return text;
    }

    public static Calendar getCalendarFromStringTime(String birthday) {
        Calendar c = null;
        try {
            // Null or empty input returns null without parsing, as does text that fails to parse;
            // SimpleDateFormat is lenient by default, so a day out of range rolls into the next
            // month instead of failing.
            if (birthday != null && !birthday.equals("")) {
                c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern(DAY_PATTERN);
                Date date = sdf.parse(birthday);
                c.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }

    public static String getBirthDayFromCalendar(Calendar calendarBirthday) {
        String lBirthdayToReturn = "";
        try {
            if (calendarBirthday != null) {
                String day = addZeroIfLowThanTen(calendarBirthday.get(Calendar.DAY_OF_MONTH));
                // Calendar months are zero-based, hence the +1.
                String month = addZeroIfLowThanTen(calendarBirthday.get(Calendar.MONTH) + 1);
                // The year is padded only below 10, so a four-digit year passes unchanged and the
                // result matches the dd-MM-yyyy pattern used for parsing.
                String year = addZeroIfLowThanTen(calendarBirthday.get(Calendar.YEAR));
                lBirthdayToReturn = day + "-"
                                + month + "-"
                                + year;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // A null calendar or a failure returns the empty string.
                return lBirthdayToReturn;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String addZeroIfLowThanTen(int number) {
        // Pads to two digits: 7 gives "07", and 12 stays "12".
        if (number < 10) return "0"+number;
        else return "" + number;
    }

    /**
     * Returns the current age from the birthday calendar
     */
    public static int getCurrentAgeFromCalendar(Calendar birthday) {
        Calendar actuaSelectCalendar = Calendar.getInstance();
        // Starts from the difference in years and subtracts one if this year's birthday hasn't
        // come yet: for a birthday on day 20, a date earlier in the same month, such as day 10,
        // lowers the count, while day 20 itself does not.
        int age = actuaSelectCalendar.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (actuaSelectCalendar.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
            age--;
        } else if (actuaSelectCalendar.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                        && actuaSelectCalendar.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }
}
