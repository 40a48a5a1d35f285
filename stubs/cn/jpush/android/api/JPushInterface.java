/*
 * Stand-in for the JPush client's entry point (the client is not served; Maven Central has only
 * the server SDK). It keeps, per process, what PushManager sets: the debug flag, whether push is
 * stopped, the default notification builder, the silence window and the local notifications by
 * id. Alias and tag requests are answered at once through their callback with code 0 and what was
 * set. The state is public for tests to read.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
	public static boolean debugMode = false;
	private static boolean pushStopped = false;
	public static BasicPushNotificationBuilder defaultBuilder = null;
	/** start hour, start minute, end hour, end minute */
	public static int[] silenceTime = null;
	public static final Map<Integer, JPushLocalNotification> localNotifications = new LinkedHashMap<Integer, JPushLocalNotification>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		// Nothing to connect to here: the state above is all there is.
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}

	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		silenceTime = new int[] {startHour, startMinute, endHour, endMinute};
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		localNotifications.put(notification.notificationId, notification);
	}

	public static void removeLocalNotification(Context context, int notificationId) {
		localNotifications.remove(notificationId);
	}

	public static void clearLocalNotifications(Context context) {
		localNotifications.clear();
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, null, tags);
	}

	/** Drops the tags that are not valid: null or empty ones. */
	public static Set<String> filterValidTags(Set<String> tags) {
		Set<String> valid = new LinkedHashSet<String>();
		for (String tag : tags) {
			if (tag != null && !tag.isEmpty()) {
				valid.add(tag);
			}
		}
		return valid;
	}
}
