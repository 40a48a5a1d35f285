/*
 * Watches the accelerometer for one shake at a time for native code. Start registers a listener
 * and remembers the native callback. The first strong reading, or a call to Stop, sends one answer
 * on the GL thread and unregisters the listener: true for a shake, false for Stop. m_callback is
 * -1 when idle, and every change to it runs on the UI thread.
 */
package com.renvador.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShakeManager {

    private static Cocos2dxActivity m_activity = null;
    private static SensorManager m_sensorManager = null;
    private static SensorEventListener m_sensor_listener = null;

    /**
     * -1 means no request is active, so a real callback value of -1 would be taken for idle.
     */
    private static long m_callback = -1;

    /**
     * Setup runs only while m_activity is still null. The context from
     * Cocos2dxActivity.getContext() must be a Cocos2dxActivity for the cast to succeed.
     */
    private static void LazyInit() {
        if (m_activity == null) {
            m_activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            m_sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
            m_sensor_listener = new SensorEventListener() {
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // The check uses strict >, so an x reading of 20.5 triggers a shake while
                    // exactly -19.0 does not.
                    int threshold = 19;
                    if (Math.abs(x) > threshold ||
                            Math.abs(y) > threshold ||
                            Math.abs(z) > threshold
                    ) {
                        SensorCallBack();
                    }
                }
            };
        }
    }

    public static void Start(final long shake_callback) {
        LazyInit();
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Start while a request is active is ignored, and its shake_callback is never
                // answered.
                if (m_callback == -1) {
                    m_callback = shake_callback;
                    m_sensorManager.registerListener(m_sensor_listener,
                            m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        });
    }

    public static void Stop() {
        LazyInit();
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stop with no active request does nothing, so no false answer is sent then.
                if (m_callback != -1) {
                    DoShakeCallBackToGLThread(false);
                }
            }
        });
    }

    public static void SensorCallBack() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because several strong readings can be queued
                // before the listener is removed. The first one clears m_callback, so the rest do
                // nothing.
                if (m_callback != -1) {
                    DoShakeCallBackToGLThread(true);
                }
            }
        });
    }

    private static void DoShakeCallBackToGLThread(final boolean ret) {
        // The value is copied before the reset so that the GL task answers the request being
        // closed.
        final long callback = m_callback;
        m_callback = -1;
        m_sensorManager.unregisterListener(m_sensor_listener);

        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnShakeCallBack(callback, ret);
            }
        });
    }

    private static native void nativeOnShakeCallBack(long callback, boolean ret);

}
