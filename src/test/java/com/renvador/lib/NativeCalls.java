/*
 * Stands in for the game's native side in tests, using Robolectric shadows that replace the
 * nativeOn... static methods of the bridge classes. Every shadow method forwards its callback name
 * and arguments to record, which appends them to one shared list in call order. Tests read calls
 * back through of(name), or reset the list through clear(). All access is synchronized on the
 * class, so recordings and reads from different threads don't interleave.
 */
package com.renvador.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game's native side: shadows of the bridge classes' nativeOn... callbacks record each
 * call (name and arguments), and print it when echo is set.
 */
public class NativeCalls {
    /**
     * When true, each recorded call is also printed; StartExample turns it on for its run and off
     * again afterwards.
     */
    public static boolean echo = false;
    /**
     * One list for all callbacks; each entry is the callback name followed by its arguments.
     */
    private static final List<Object[]> calls = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        if (echo) {
            System.out.println("native: " + name + Arrays.toString(args));
        }
        // The stored entry puts the name at index 0, e.g. record("nativeOnShakeCallBack", 5L,
        // true) stores ["nativeOnShakeCallBack", 5L, true].
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /** The arguments of every recorded call of the given callback, in order. */
    public static synchronized List<Object[]> of(String name) {
        // Each returned array is a copy without the name, so callers may keep or remove entries
        // (awaitCall removes) without touching the record; an unknown name gives an empty list.
        List<Object[]> ret = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                ret.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return ret;
    }

    /**
     * Each shadow method has the bridge's native signature and passes its parameters straight to
     * record, so primitives are boxed: tests compare Long, Integer, Boolean and Double values such
     * as 7L or 4.0.
     */
    @Implements(SdkManager.class)
    public static class ShadowSdkManager {
        @Implementation
        protected static void nativeOnSDKCallBack(int op_id, String method_name, long call_back_p, boolean invoke_ret, String ret_json_str) {
            record("nativeOnSDKCallBack", op_id, method_name, call_back_p, invoke_ret, ret_json_str);
        }
    }

    @Implements(VoiceManager.class)
    public static class ShadowVoiceManager {
        @Implementation
        protected static void nativeOnVoiceRecordFinishCallBack(long m_finish_callback, String full_file_name, int error_code, int time_ms, String record_words) {
            record("nativeOnVoiceRecordFinishCallBack", m_finish_callback, full_file_name, error_code, time_ms, record_words);
        }

        @Implementation
        protected static void nativeOnVoiceRecordVolumeCallBack(long p_call_back, int volume) {
            record("nativeOnVoiceRecordVolumeCallBack", p_call_back, volume);
        }

        @Implementation
        protected static void nativeOnVoiceToWordFinishCallBack(long m_finish_callback, String full_file_name, int error_code, int time_ms, String words) {
            record("nativeOnVoiceToWordFinishCallBack", m_finish_callback, full_file_name, error_code, time_ms, words);
        }

        @Implementation
        protected static void nativeOnAmrToWavCallBack(long p_call_back, String amr_file_name, String ret) {
            record("nativeOnAmrToWavCallBack", p_call_back, amr_file_name, ret);
        }
    }

    @Implements(PushManager.class)
    public static class ShadowPushManager {
        @Implementation
        protected static void nativeOnPushSetAliasCallBack(long p_call_back, boolean ret, String alias) {
            record("nativeOnPushSetAliasCallBack", p_call_back, ret, alias);
        }

        @Implementation
        protected static void nativeOnPushSetTagsCallBack(long p_call_back, boolean ret, String tags) {
            record("nativeOnPushSetTagsCallBack", p_call_back, ret, tags);
        }
    }

    @Implements(PhotoManager.class)
    public static class ShadowPhotoManager {
        @Implementation
        protected static void nativeOnPhotoCallBack(long callback, boolean ret, String save_path, String save_file_name) {
            record("nativeOnPhotoCallBack", callback, ret, save_path, save_file_name);
        }
    }

    @Implements(LocationHelper.class)
    public static class ShadowLocationHelper {
        /**
         * The order stays as declared, longitude before latitude, which is why location tests
         * expect {id, ok, longitude, latitude}.
         */
        @Implementation
        protected static void nativeOnLocationCallBack(long callback, boolean ret, double longitude, double latitude) {
            record("nativeOnLocationCallBack", callback, ret, longitude, latitude);
        }
    }

    @Implements(ShakeManager.class)
    public static class ShadowShakeManager {
        @Implementation
        protected static void nativeOnShakeCallBack(long callback, boolean ret) {
            record("nativeOnShakeCallBack", callback, ret);
        }
    }

    @Implements(ShareManager.class)
    public static class ShadowShareManager {
        @Implementation
        protected static void nativeOnShareCallBack(long callback, boolean ret) {
            record("nativeOnShareCallBack", callback, ret);
        }
    }
}
