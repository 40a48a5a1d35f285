/*
 * Shows a toast with the given text and duration, one toast per call.
 */
package com.obteria.sdk.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
