/*
 * Writes debug messages to the log under the tag "sdk".
 */
package com.obteria.sdk.tools;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("sdk", msg);
    }
}
