/*
 * Vibrates the device for the number of milliseconds native code asks for, on the UI thread. There
 * is no callback and no way to stop it early from here.
 */
package com.renvador.lib;

import android.content.Context;
import android.os.Vibrator;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VibrationManager {
    private static Cocos2dxActivity m_activity = null;

    private static void LazyInit() {
        if (m_activity == null) {
            m_activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        }
    }

    public static void Run(final int vibration_time_ms) {
        LazyInit();
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vib = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(vibration_time_ms);
            }
        });
    }
}
