/*
 * Static helpers for the recording flow: they read device settings to see whether GPS is among the
 * allowed providers and whether mock locations are in play, check a finished trip's distance and
 * duration, and stop recording through the recorder manager when a location can't continue the
 * trip. They also map acceleration values and raw type or level codes to the recorder's
 * WarningLevel and WarningType enums, and format numbers with at most one decimal. As a
 * LocationListener, the class's only effect is to store each update in the static mLocation, which
 * every instance shares.
 */
package com.dalnetix.drivesmart.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.recorder.DriveRecorder.WarningLevel;
import com.dalnetix.drivesmart.recorder.DriveRecorder.WarningType;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.recorder.eventRefinement.RefinementConfiguration;
import com.dalnetix.drivesmart.recorder.eventRefinement.ScoreThresholds;
import com.dalnetix.drivesmart.security.Debugger;

import java.text.DecimalFormat;

public class UtilsAlgorithm implements LocationListener {
	// Check if GPS is enabled
	public static boolean checkLocationServicesEnabled() {
		// LOCATION_PROVIDERS_ALLOWED holds the enabled provider names as one string, and the check
		// below is a plain substring test for the GPS provider name.
		String allowedLocationProviders = Settings.System.getString(
                 Application.getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // A missing setting is treated as no providers, so the method returns false instead of
        // throwing.
        if (allowedLocationProviders == null) {
                allowedLocationProviders = "";
        }
        return allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);
    }

	// Check one trip (returns StringId when the trip is not valid, else 0)
	public static int checkValidTrip(long tripTime, double tripDistance) {
		int tmp = 0;

		// Check trip distance and duration
		if (!Config.ALLOW_SMALL_USE
				&& (tripDistance < RefinementConfiguration.MIN_METERS_DISTANCE_TRIP.intValue() 
						|| tripTime < RefinementConfiguration.MIN_TIME_MILLISECONDS_TRIP.intValue())) {
			// Zero distance means the trip never started, so it gets its own message; any other
			// trip that is too short or too brief gets the small-use message. With ALLOW_SMALL_USE
			// set, every trip passes.
			if (tripDistance == 0) {
				return R.string.new_session_trip_not_started;
			}
			return R.string.new_session_small_use;
		}

		// 0 marks a valid trip; every error result is a non-zero string resource id.
		return tmp;
	}

	// Checks if the trip can go on from this location, otherwise stops recording
	public static boolean checkTrip(Location l) {
		// Check correct movement
		if (!MainManager.getInstance(Application.getContext()).canDoTheTrip(l)){
			// Recording is stopped here, before false is returned, so callers need not stop it
			// themselves.
			RecorderManager.getRecorderManager().forceStopDriving(1);			
			return false;
		}
		return true;		
	}

	@Override
	public void onLocationChanged(Location location) {
		// Any registered instance writes the shared static field, so the latest update from any of
		// them wins.
		mLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public static Location mLocation;

    /**
     * True if the user is trying simulate a trip with a mock location
     */
    public static boolean areMockLocationsEnabled(Location location) {
        // A null location is replaced by a new GPS Location, whose mock flag is unset, so on newer
        // API levels null yields false.
        if (location == null)
        	location = new Location(LocationManager.GPS_PROVIDER);
        // From API 18 the mock flag is per location; older devices only expose the global setting,
        // where any value other than "0" counts as mock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	return location.isFromMockProvider();
        } else {
            String mockLocation = Settings.Secure.getString(Application.getContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            return !mockLocation.equals("0");
        }
    }

	/**
	 * Checks the event level for a acceleration event, since there are two algorithms 'active' at the same time.
	 * 
	 * @param value
	 * @param newAlgorithm thresholds of the new algorithm, or null to use the old one
	 */
	public static WarningLevel checkLevelForAcceleration(double value, ScoreThresholds newAlgorithm) {
		// Old algorithm: the level comes from fixed entries of the shared threshold array, and
		// values below the entry at index 1 still fall through to Low, so this branch never
		// returns None.
		if (newAlgorithm == null) {
			if (value >= Constants.WARNING_LEVEL_THRESHOLD_ARRAY[6]) {
				return WarningLevel.WarningLevelHigh;
			}

			if (value >= Constants.WARNING_LEVEL_THRESHOLD_ARRAY[4]) {
				return WarningLevel.WarningLevelMedium;
			}

			if (value >= Constants.WARNING_LEVEL_THRESHOLD_ARRAY[1]) {
				return WarningLevel.WarningLevelLow;
			}

			return WarningLevel.WarningLevelLow;
		} else {
			// New algorithm: below the 50-points threshold is Low, at or above the 70-points
			// threshold is High, and anything in between, including a value equal to the 50-points
			// threshold, is Medium.
			if (value < newAlgorithm.getThreshold50Points().doubleValue()) {
				return WarningLevel.WarningLevelLow;
			}

			if (value >= newAlgorithm.getThreshold70Points().doubleValue()) {
				return WarningLevel.WarningLevelHigh;
			}

			return WarningLevel.WarningLevelMedium;
		}
	}

	public static WarningType getWarningTypeByNewAlgorithm(int type) {
		WarningType dilType;
		// Codes 2 and 3 both map to Turn, while 0 and any unknown code give None, so the result is
		// never null.
		switch(type) {
		case 1:
			dilType = WarningType.WarningTypeAcceleration;
			break;
		case 2:
			dilType = WarningType.WarningTypeTurn;
			break;
		case 3:
			dilType = WarningType.WarningTypeTurn;
			break;
		case 4:
			dilType = WarningType.WarningTypeBrake;
			break;
		case 0:
			dilType = WarningType.WarningTypeNone;
			break;
		default:
			dilType = WarningType.WarningTypeNone;
			break;
		}
		return dilType;
	}

	public static WarningType getWarningTypeByDilString(String type) {
		WarningType dilType = WarningType.WarningTypeNone;
		// Accepts either the short word or the enum constant name, ignoring case; anything else
		// stays None, and a null argument throws NullPointerException.
		if (type.equalsIgnoreCase("acceleration") || type.equalsIgnoreCase("WarningTypeAcceleration")) {
			dilType = WarningType.WarningTypeAcceleration;
		} else if (type.equalsIgnoreCase("braking") || type.equalsIgnoreCase("WarningTypeBrake")) {
			dilType = WarningType.WarningTypeBrake;
		} else if (type.equalsIgnoreCase("smoothness") || type.equalsIgnoreCase("WarningTypeTurn")) {
			dilType = WarningType.WarningTypeTurn;
		} else if (type.equalsIgnoreCase("speed") || type.equalsIgnoreCase("WarningTypeSpeed")) {
			dilType = WarningType.WarningTypeSpeed;
		}
		return dilType;
	}

	public static WarningLevel getWarningLevelByDilString(String level) {
		WarningLevel dilLevel = WarningLevel.WarningLevelNone;
		// Same scheme as the type lookup: short word or constant name, case-insensitive, with None
		// as the default.
		if (level.equalsIgnoreCase("high") || level.equalsIgnoreCase("WarningLevelHigh")) {
			dilLevel = WarningLevel.WarningLevelHigh;
		} else if (level.equalsIgnoreCase("medium") || level.equalsIgnoreCase("WarningLevelMedium")) {
			dilLevel = WarningLevel.WarningLevelMedium;
		} else if (level.equalsIgnoreCase("low") || level.equalsIgnoreCase("WarningLevelLow")) {
			dilLevel = WarningLevel.WarningLevelLow;
		}
		return dilLevel;
	}

    public static String getStringOneDecimalToShow(double totalValue) {
    	// The fraction is truncated, not rounded: 3.47 becomes "3" plus ".4", giving "3.4", and
    	// 3.0 gives just "3" because its fraction parses to 0.
    	String zlTotalValue = "" + totalValue;
		if (zlTotalValue.contains(".")) {
			String afterPoint = zlTotalValue.split("\\.")[1];
			zlTotalValue = zlTotalValue.split("\\.")[0];

			try {
				// A fraction too long for an int, or the exponent form Double uses for large
				// values, such as "1.0E10" with fraction "0E10", makes parseInt throw, and the
				// catch falls back to the rounded formatter.
				if (Integer.parseInt(afterPoint) > 0) {
					zlTotalValue += "." + afterPoint.substring(0, 1);
				}
			} catch(Exception e) {
				Debugger.error("Utils", e.toString());
				zlTotalValue = UtilsAlgorithm.getStringOneDecimalRoundedToShow(totalValue);
			}
		} else {
			// Only NaN and the infinities have no point in their string form; Math.round turns
			// them into 0 or the long limits.
			zlTotalValue = "" + Math.round(totalValue);
		}
		return zlTotalValue;
	}

    public static String getStringOneDecimalRoundedToShow(double totalValue) {
    	String zlTotalValue;
    	try {
    	// Unlike the method above, this rounds using DecimalFormat's default half-even mode and
    	// the default locale's decimal separator: 3.47 gives "3.5" (or "3,5"), and a whole number
    	// shows no fraction.
    	DecimalFormat one = new DecimalFormat("#.#");
    	zlTotalValue = one.format(totalValue);} catch(Exception e) {
    		Debugger.error("Utils", e.toString());
	    	zlTotalValue = "" + Math.round(totalValue);
    	}
    	return zlTotalValue;
    }
}
