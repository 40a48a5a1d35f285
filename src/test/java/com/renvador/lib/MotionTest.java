/*
 * Checks ShakeManager and VibrationManager against Robolectric's sensor and vibrator shadows. Each
 * ShakeManager.Start(id) waits for accelerometer events and reports nativeOnShakeCallBack (id,
 * true) once for a strong enough shake. A Stop with a wait still pending reports (id, false).
 */
package com.renvador.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {
    @Test
    public void shakeOverThresholdCallsBackOnceAndStopEndsWait() {
        ShadowSensorManager sm = shadowOf((SensorManager) Host.start().getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(acc);
        ShakeManager.Start(5);
        // 9.8 (about gravity) must not count as a shake, 20 must, and -25 must leave the count at
        // one, which shows a single callback per Start; the 19 in the assertion only separates 9.8
        // from the other two values.
        for (float z : new float[] {9.8f, 20f, -25f}) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, z}).build());
            Host.idle();
            assertEquals(Math.abs(z) < 19 ? 0 : 1, NativeCalls.of("nativeOnShakeCallBack").size());
        }
        // A second Start with id 6, ended at once by Stop with no event, is reported as (6, false)
        // after the first call.
        ShakeManager.Start(6);
        ShakeManager.Stop();
        Host.idle();
        List<Object[]> calls = NativeCalls.of("nativeOnShakeCallBack");
        assertArrayEquals(new Object[] {5L, true}, calls.get(0));
        assertArrayEquals(new Object[] {6L, false}, calls.get(1));
    }

    @Test
    public void vibratesForGivenTime() {
        Vibrator vib = (Vibrator) Host.start().getSystemService(Context.VIBRATOR_SERVICE);
        VibrationManager.Run(200);
        // The vibrator shadow keeps the last requested duration, so 200 shows the milliseconds are
        // passed through unchanged.
        assertEquals(200, shadowOf(vib).getMilliseconds());
    }
}
