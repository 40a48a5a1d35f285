/*
 * Stand-in for the JPush client's local notification (the client is not served): it holds what
 * PushManager sets on it.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {
	public int builderId;
	public String content;
	public String title;
	public int notificationId;
	public long broadcastTime;
	public String extras;

	public void setBuilderId(int builderId) {
		this.builderId = builderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
