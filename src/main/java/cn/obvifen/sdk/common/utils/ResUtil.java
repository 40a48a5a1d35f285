package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package.
 */
public class ResUtil {
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
