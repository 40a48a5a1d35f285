/*
 * Stand-in for the JPush client's notification builder (the client is not served): it holds the
 * notification flags and defaults that PushManager sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
