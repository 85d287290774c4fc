package com.dalnetix.drivesmart.recorder;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsFile;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Class DataLogger is used to save the accelerometer and GPS data to files.
 */
public class DataLogger {
	/** Tag used for log messages and preference keys */
	private static final String TAG = "DataLogger";
	
	/** Constants used to define the file prefix */
	public static final String SUFFIX_EVENTS = "events";
	public static final String SUFFIX_PATH = "path";
	private static final String SUFFIX_ACCEL = "accel";
	
	private File accelerationFile;
	private File pathFile;
	
	/**
	 * The suffix is stored so deleteUnusedFiles keeps this trip's files before the trip is in
	 * Persistence.
	 */
	DataLogger(Trip trip) {
		
		// Initializing.
		accelerationFile = getAccelerationFile(trip);
		pathFile = getPathFile(trip);
		
		// Adding the header to the output files. 
		UtilsFile.addTextToFile(accelerationFile, "time;rawX;rawY;rawZ;filteredX;filteredY;filteredZ;rawTurn;rawBrake;rawAccel;scaledTurn;scaledBrake;scaledAccel\n");
		UtilsFile.addTextToFile(pathFile, "time;latitude;longitude;accuracy;heading;speed\n", true);
		
		setLastUsedSuffix(getFileSuffix(trip));
	}
	
	private static void setLastUsedSuffix(String suffix) {
		Application.getSharedPreferences().edit().putString(TAG + ":LastUsedSuffix", suffix).commit();
	}
	
	private static String getLastUsedSuffix() {
		return Application.getSharedPreferences().getString(TAG + ":LastUsedSuffix", "");
	}
	
	/**
	 * Writes a motion data entry to the acceleration file.
	 * @param data The motion data to save
	 */
	void addMotionData(DriveData data) {
		writeFormatToFile(accelerationFile, "%d;%f;%f;%f;%f;%f;%f;%f;%f;%f;%f;%f;%f\n", false, 
			data.time, data.rawX, data.rawY, data.rawZ, data.filteredX, data.filteredY, data.filteredZ, 
			data.rawTurn, data.rawBrake, data.rawAccel, data.scaledTurn, data.scaledBrake, data.scaledAccel);
	}
	
	/**
	 * Writes a path data entry to the path file.
	 * @param data The path data to save
	 */
	void addPathData(PathData data) {
		writeFormatToFile(pathFile, "%d;%f;%f;%f;%f;%f\n", true,
			data.time, data.latitude, data.longitude, data.accuracy, data.heading, data.speed);
	}
	
	/**
	 * Writes the given values using a specified format to a given file.
	 * @param file The file to write the values to.
	 * @param format The String with the desired format.
	 * @param values The values to write to the file.
	 */
	private void writeFormatToFile(File file, String format, boolean addSeparator, Object... values) {
		// Locale.US makes decimals always use '.' whatever the device locale, so the CSV columns
		// read the same on every device.
		String text = String.format(Locale.US, format, values);
		UtilsFile.addTextToFile(file, text, addSeparator);
	}
	
	public static File getAccelerationFile(Trip trip) {
		return FileUtil.getTripsFile(SUFFIX_ACCEL + getFileSuffix(trip));
	}
	
	public static File getPathFile(Trip trip) {
		return FileUtil.getTripsFile(SUFFIX_PATH + getFileSuffix(trip));
	}
	
	public static File getEventsFile(Trip trip) {
		return FileUtil.getTripsFile(SUFFIX_EVENTS + getFileSuffix(trip));
	}
	
	public static String getFileSuffix(Trip trip) {
		// Example: a start time of 1400000000123 ms gives "_1400000000123", and cutting three
		// characters gives "_1400000000", in whole seconds.
		String time = String.format(Locale.US, "_%d", trip.getStartDate().getTime());
		time = time.substring(0, time.length() - 3); // Truncates the last three characters (seconds conversion)
		String suffix;
		// With encryption the suffix becomes "_1400000000_encrypted.csv", otherwise
		// "_1400000000.csv". Files are matched only by this ending, so the accel, path and events
		// files of one trip share it.
		if (Application.getContext().getResources().getBoolean(R.bool.encryption_is_available)) {
			suffix = String.format(Locale.US, "_%s_encrypted.csv", time);
		} else {
			suffix = String.format(Locale.US, "_%s.csv", time);
		}

		return suffix;
	}
	
	public static void deleteUnusedFiles() {
		try {
			List<Trip> allTrips = Persistence.getTripsByDate();
			String lastUsedSuffix = getLastUsedSuffix();
			
			// If listFiles returns null, the loop throws into the catch below and nothing is
			// deleted.
			File[] files = FileUtil.getTripsDir().listFiles();
			boolean remove;
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".csv")) {
					remove = true;
					// Acceleration files are only kept when sending data is enabled
					if (!file.getName().startsWith(SUFFIX_ACCEL) || Config.ENABLE_SEND_DATA) {
						// A file is kept if it ends with the last used suffix or with any stored
						// trip's suffix, so a trip being recorded keeps its files before it is stored.
						remove = !file.getName().endsWith(lastUsedSuffix);
						for (Trip trip : allTrips) {
							if (file.getName().endsWith(getFileSuffix(trip))) {
								remove = false;
								break;
							}
						}
					}
					if (remove) {
						file.delete();
						Debugger.debug(TAG, "Deleted file: " + file.getName());
					}
				}
			}
		} catch (Exception ex) {
			// Any failure stops the remaining deletions; it is only printed.
			ex.printStackTrace();
		}
	}
}
