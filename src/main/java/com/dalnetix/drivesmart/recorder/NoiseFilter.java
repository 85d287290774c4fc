package com.dalnetix.drivesmart.recorder;

/**
 * Class NoiseFilter smooths the accelerometer readings: x, y and z hold the mean of the last
 * readings added, so single peaks of sensor noise are softened.
 */
public class NoiseFilter {
	/** Number of readings averaged */
	private static final int WINDOW_SIZE = 5;
	
	/** Filtered values of the last reading added */
	public float x;
	public float y;
	public float z;
	
	/** The last readings, used as a circular buffer */
	private final float[] valuesX = new float[WINDOW_SIZE];
	private final float[] valuesY = new float[WINDOW_SIZE];
	private final float[] valuesZ = new float[WINDOW_SIZE];
	/** Number of readings added, up to WINDOW_SIZE */
	private int count;
	/** Position of the next reading in the buffer */
	private int next;
	
	/**
	 * Adds a reading and updates the filtered values.
	 * @param newX The X value of the reading
	 * @param newY The Y value of the reading
	 * @param newZ The Z value of the reading
	 */
	public void addAcceleration(float newX, float newY, float newZ) {
		valuesX[next] = newX;
		valuesY[next] = newY;
		valuesZ[next] = newZ;
		next = (next + 1) % WINDOW_SIZE;
		if (count < WINDOW_SIZE) {
			count++;
		}
		
		float sumX = 0f, sumY = 0f, sumZ = 0f;
		for (int i = 0; i < count; i++) {
			sumX += valuesX[i];
			sumY += valuesY[i];
			sumZ += valuesZ[i];
		}
		x = sumX / count;
		y = sumY / count;
		z = sumZ / count;
	}
}
