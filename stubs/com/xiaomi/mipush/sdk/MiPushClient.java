/*
 * Stand-in for the MiPush client (not served). It keeps, per process, what PushManager tells it:
 * the registration (app id and key), the accept time, the alias, the subscribed topics and whether
 * push is enabled. The state is public for tests to read.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {
	public static String appId = null;
	public static String appKey = null;
	/** start hour, start minute, end hour, end minute */
	public static int[] acceptTime = null;
	public static String alias = null;
	public static final Set<String> topics = new LinkedHashSet<String>();
	public static boolean pushEnabled = false;

	public static void registerPush(Context context, String id, String key) {
		appId = id;
		appKey = key;
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		acceptTime = new int[] {startHour, startMin, endHour, endMin};
	}

	public static void setAlias(Context context, String newAlias, String category) {
		alias = newAlias;
	}

	public static void subscribe(Context context, String topic, String category) {
		topics.add(topic);
	}

	public static void enablePush(Context context) {
		pushEnabled = true;
	}

	public static void disablePush(Context context) {
		pushEnabled = false;
	}
}
