/*
 * Registers a shake detector on a shadow accelerometer, feeds it readings with chosen timestamps
 * and counts the callbacks. Strength is the vector length in units of g, so (2, 0, 1.6) g gives
 * √6.56 ≈ 2.56 g and (2, 2, 1) g gives √9 = 3 g.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ShakeDetectorTest {

    /**
     * Readings are built as multiples of standard gravity, so each can be read directly in g.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;

    private int shakes;

    /** Registered on the accelerometer as MainActivity does: only a reading over 2.7 g, once per 500 ms, is a shake. */
    @Test
    public void shakeIsAReadingOverTheThresholdOncePerSlopTime() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(new ShakeDetector(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                shakes++;
            }
        }), accelerometer, SensorManager.SENSOR_DELAY_UI);

        // A reading of 1 g at rest gives no shake.
        send(shadow, accelerometer, 0, 0, G, 1000);            // at rest: 1 g
        send(shadow, accelerometer, 2 * G, 0, 1.6f * G, 1100); // 2.56 g, under the threshold
        assertEquals(0, shakes);

        send(shadow, accelerometer, 2 * G, 2 * G, G, 1200);    // 3 g
        assertEquals(1, shakes);
        // This comes 499 ms after the shake at 1200, so even a 3 g reading is not counted again.
        send(shadow, accelerometer, 3 * G, 0, 0, 1699);        // same shake
        assertEquals(1, shakes);
        // This comes exactly 500 ms after 1200, which already counts as a new shake.
        send(shadow, accelerometer, 0, -3 * G, 0, 1700);       // a new one
        assertEquals(2, shakes);
    }

    /**
     * Timestamps are given in milliseconds and multiplied by one million because sensor events
     * carry nanoseconds.
     */
    private static void send(ShadowSensorManager shadow, Sensor sensor, float x, float y, float z, long millis) {
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(new float[]{x, y, z})
                .setTimestamp(millis * 1000000L)
                .build());
    }
}
