package com.dalnetix.drivesmart.recorder;

/**
 * Class DriveData holds one accelerometer reading of a trip: the raw values, the values
 * without the calibration offset, the filtered values and the turn, brake and acceleration
 * magnitudes taken from them.
 */
public class DriveData {
	/** Time in milliseconds of the reading */
	public long time;
	
	/** Raw values read by the sensor */
	public float rawX;
	public float rawY;
	public float rawZ;
	
	/** Raw values minus the calibration offset */
	public float cleanX;
	public float cleanY;
	public float cleanZ;
	
	/** Clean values after the noise filter */
	public float filteredX;
	public float filteredY;
	public float filteredZ;
	
	/** Turn, brake and acceleration magnitudes */
	public float rawTurn;
	public float rawBrake;
	public float rawAccel;
	
	/** Magnitudes scaled by their limits */
	public double scaledTurn;
	public double scaledBrake;
	public double scaledAccel;
	
	/** Scaled turn keeping its direction */
	public float scaledTurnSigned;
}
