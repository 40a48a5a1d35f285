/*
 * Looks up layout and view ids by name in the running app's package, and shows an indeterminate
 * progress dialog with a message.
 */
package com.obteria.sdk.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Helper {
    /**
     * getIdentifier returns 0 when no resource of that type has the name, so callers get 0 rather
     * than an exception.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static Dialog loadingDialog(Context context, String msg) {
        return ProgressDialog.show(context, null, msg);
    }
}
