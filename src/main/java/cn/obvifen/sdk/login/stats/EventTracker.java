/*
 * Writes each statistics event as one info-level log line under a fixed tag, its three parts
 * joined by commas.
 */
package cn.obvifen.sdk.login.stats;

import android.content.Context;
import android.util.Log;

public class EventTracker {
	private static final String TAG = "EventTracker";

	/** Records the event in the log. */
	public static void track(Context context, String category, String action, String label) {
		Log.i(TAG, category + "," + action + "," + label);
	}
}
