package com.renvador.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.robolectric.Robolectric;

/**
 * Starts the program as the device would, and runs the engine's GL work. Every test shares one
 * sandbox, so the bridge classes' lazily cached state is reset before each start.
 */
public class Host {
    public static MainActivity start() {
        reset(VibrationManager.class, "m_activity", null);
        reset(ShareManager.class, "m_activity", null);
        reset(ShakeManager.class, "m_activity", null);
        reset(ShakeManager.class, "m_callback", -1L);
        reset(LocationHelper.class, "m_activity", null);
        reset(LocationHelper.class, "m_callback", -1L);
        reset(LocationHelper.class, "m_locationManager", null);
        reset(PushManager.class, "m_activity", null);
        reset(PushManager.class, "m_mipush_init_ok", false);
        reset(PushManager.class, "m_is_appear", false);
        reset(VoiceManager.class, "mIat", null);
        reset(PhotoManager.class, "m_callback", -1L);
        reset(SdkManager.SdkCallBackCtrl.class, "m_callback_item_map", new HashMap<>());
        NativeCalls.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what is queued for the UI and the GL thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reset(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
