/*
 * Static bridge that lets native game code drive JPush, and MiPush on devices whose
 * Build.MANUFACTURER equals PM_SYS_MIUI. The request methods (SetParams through SetTags) first
 * call LazyInit, which captures the Cocos2dx activity, starts JPush in running mode and registers
 * MiPush from the main process; their SDK calls are then posted to the UI thread. Lifecycle hooks
 * switch JPush between a quiet running mode and an audible ended mode and toggle MiPush to match.
 * Alias and tag results arrive through TagAliasCallback and are forwarded on the GL thread to
 * native functions, keyed by a native callback handle.
 */
package com.renvador.lib;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PushManager {
	
	private static String TAG = PushManager.class.getSimpleName();
	/**
	 * Null until LazyInit runs; the lifecycle hooks test it so they skip all SDK work before the
	 * first request.
	 */
	private static Cocos2dxActivity m_activity = null;
	/**
	 * Set only by MiPushInitOk; it gates every MiPush call except registerPush, so MiPush work is
	 * skipped until that confirmation arrives.
	 */
	private static boolean m_mipush_init_ok = false;
	
	/**
	 * Compared for exact equality with Build.MANUFACTURER to choose the MiPush path.
	 */
	private static final String PM_SYS_MIUI = "Xiaomi";
	
	// MiPush is registered only from the app's main process
	private static boolean MiPushShouldInit() {
		// Looks for a running process with this PID whose name equals the package name; a
		// secondary process declared with android:process has a different name, so the result
		// there is false.
		ActivityManager am = ((ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = m_activity.getPackageName();
        int myPid = Process.myPid();
        for (RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
            	return true;
            }
        }
        return false;
	}
	
	public static void MiPushInitOk() {
		m_mipush_init_ok = true;
	}
	
	/**
	 * Foreground flag written by the lifecycle hooks and OnFocusChange and read through
	 * IsRunOnForeground.
	 */
	private static boolean m_is_appear = false;
	
	public static boolean IsRunOnForeground() {
		return m_is_appear;
	}
	
	/**
	 * Clears every notification this app is showing, then swaps the default builder while push is
	 * stopped. Running-mode notifications auto-cancel, alert only once and use lights only, with
	 * no sound or vibration. The final resumePush is needed or push would stay stopped.
	 */
	private static void JpushSetGameRunningMode() {
		NotificationManager nm = (NotificationManager)m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		JPushInterface.stopPush(m_activity);
		BasicPushNotificationBuilder push_builder = new BasicPushNotificationBuilder(m_activity);
		push_builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		push_builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
		JPushInterface.setDefaultPushNotificationBuilder(push_builder);
		JPushInterface.resumePush(m_activity);
	}
	
	/**
	 * Keeps existing notifications and restores sound, vibration and lights; notificationFlags is
	 * left at the new builder's default, so the running-mode flags are not applied here.
	 */
	private static void JpushSetGameEndedMode() {
		JPushInterface.stopPush(m_activity);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(m_activity);
		builder.notificationDefaults = (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		JPushInterface.resumePush(m_activity);		
	}
	
	/**
	 * One-time setup keyed on m_activity being null. m_activity is assigned before any SDK call,
	 * so a later call returns at once whatever happened in the steps below.
	 */
	private static void LazyInit() {
		if(m_activity==null) {
			m_activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
			JPushInterface.setDebugMode(false);  
	        JPushInterface.init(Cocos2dxGLSurfaceView.getInstance().getContext());
	        JpushSetGameRunningMode(); 
	        // m_mipush_init_ok stays false here; it is set later through MiPushInitOk.
	        if(Build.MANUFACTURER.equals(PM_SYS_MIUI)) {
	        	boolean should_init_mipush = MiPushShouldInit();
	        	if(should_init_mipush) {
			        String mipush_appid = "";
			        String mipush_appkey = "";
			        try {
			        	// App ID and key come from the manifest meta-data keys MIPUSH_APPID and
			        	// MIPUSH_APPKEY; any exception is printed and registration proceeds with
			        	// the values read so far.
			        	ApplicationInfo info = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			        	mipush_appid = info.metaData.getString("MIPUSH_APPID");
			        	mipush_appkey = info.metaData.getString("MIPUSH_APPKEY");
			        } catch(Exception e){ 
			        	e.printStackTrace();
			        }
	        		MiPushClient.registerPush(Cocos2dxActivity.getContext(), mipush_appid, mipush_appkey);
	        	}
	        }
		}
	}

	public static void SetParams(final String params_str) {
		LazyInit();
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				HashMap<String, String> params_map = new LinkedHashMap<String, String>();
				// Pairs are comma-separated and key and value are split on '|', e.g.
				// "debug|true,stop" gives debug->true and stop->"". A pair without '|' gets an
				// empty value, and text after a second '|' is ignored.
				String[] pairs = params_str.split(",");			
				for(int i=0; i<pairs.length;++i) {
					String[] kv = pairs[i].split("\\|");
					if(kv.length<2) {
						params_map.put(kv[0], "");
					}
					else {
						params_map.put(kv[0], kv[1]);
					}
				}
				
				// LinkedHashMap keeps first-seen key order, so "stop,resume" stops then resumes; a
				// repeated key keeps its first position but takes its last value. Keys other than
				// debug, resume and stop are ignored.
				Iterator<Map.Entry<String, String>> iter = params_map.entrySet().iterator();
		        while (iter.hasNext()) {
		            Map.Entry<String, String> entry = iter.next();
		            String key = entry.getKey();
		            String value = entry.getValue();
		            switch(key) {
		            case "debug": {
		            	// Debug mode is on only for the exact value "true"; any other value,
		            	// including an empty one, turns it off.
		            	if(value.equals("true")) {
		            		JPushInterface.setDebugMode(true); 
		            	}
		            	else {
		            		JPushInterface.setDebugMode(false);
		            	}
		            	break;
		            }
		            case "resume": {
		            	JPushInterface.resumePush(Cocos2dxGLSurfaceView.getInstance().getContext());
		            	break;
		            }
		            case "stop": {
		            	JPushInterface.stopPush(Cocos2dxGLSurfaceView.getInstance().getContext());
		            	break;
		            }
		            }
		        }
			}
	    });
	}
	
	/**
	 * Hours and minutes go unchanged to JPushInterface.setSilenceTime and, when the branch below
	 * is taken, to MiPushClient.setAcceptTime.
	 */
	public static void SetSilenceTime(final int start_h, final int start_m, final int end_h, final int end_m) {
		LazyInit();
        m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
				JPushInterface.setSilenceTime(context, start_h, start_m, end_h, end_m);
			}
	    });
        // Checked on the calling thread at call time; until MiPushInitOk has run, only the JPush
        // window changes.
        if(Build.MANUFACTURER.equals(PM_SYS_MIUI)&&m_mipush_init_ok) {
        	m_activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {	
    				MiPushClient.setAcceptTime(Cocos2dxActivity.getContext(), start_h,
    						start_m, end_h, end_m, null);
    			}
    	    });
        }
	}
	
	/**
	 * Schedules a JPush local notification; notification_id is the handle DelLocalNotification
	 * later passes to removeLocalNotification.
	 */
	public static void AddLocalNotification(final int notification_id, final int time_s, final String title, final String content, final String extras) {
		LazyInit();
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
				JPushLocalNotification ln = new JPushLocalNotification();
				ln.setBuilderId(0);
				ln.setContent(content);
				ln.setTitle(title);
				ln.setNotificationId(notification_id);
				// Widened to long before multiplying, so e.g. 3,000,000 s becomes 3,000,000,000 ms
				// instead of overflowing int.
				long broadcast_time = time_s;
				broadcast_time *= 1000;
				ln.setBroadcastTime(broadcast_time);
				ln.setExtras(extras);
				JPushInterface.addLocalNotification(context, ln);
			}
	    });
	}
	
	public static void DelLocalNotification(final int notification_id) {
		LazyInit();
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
				JPushInterface.removeLocalNotification(context, notification_id);
			}
		});
	}
	
	public static void DelAllLocalNotification() {
		LazyInit();
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
				JPushInterface.clearLocalNotifications(context);
			}
		});
	}

	/**
	 * On the MiPush path the alias is sent with a null callback and call_back is not used, so
	 * native code receives no result; on every other device JPush reports through
	 * OnPushSetAliasCallBack.
	 */
	public static void SetAlias(final String alias, final long call_back) {
		LazyInit();
		switch(Build.MANUFACTURER) {
		case PM_SYS_MIUI: {
			if(m_mipush_init_ok) {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MiPushClient.setAlias(Cocos2dxActivity.getContext(), alias, null);
					}
				});				
			}
			break;
		}
		default: {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If push is stopped (for example by SetParams "stop"), it is resumed just for
					// this request and stopped again inside the callback once the result arrives.
					boolean need_stop = false;
					if(JPushInterface.isPushStopped(m_activity)) {
						JPushInterface.resumePush(m_activity);
						need_stop = true;
					}
					// A final copy is needed so the anonymous callback can capture it.
					final boolean f_need_stop = need_stop;
					TagAliasCallback alias_call_back = new TagAliasCallback() {
						final long m_call_back = call_back;
						@Override
						public void gotResult(int code, String alias, Set<String> tag_set) {
							// Result code 0 is reported as success; any other code as failure.
							OnPushSetAliasCallBack(m_call_back, (code==0), alias);
							if(f_need_stop) {
								JPushInterface.stopPush(m_activity);
							}
						}
					};
					Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
					JPushInterface.setAlias(context, alias, alias_call_back);
				}
			});
			break;
		}
		}
	}
	
	/**
	 * tags is space-separated, e.g. "vip lv10" gives two tags. On the MiPush path each tag becomes
	 * a separate subscribe call and call_back is not used. Otherwise JPush gets a set, which drops
	 * duplicates, reduced by filterValidTags, in one setTags call.
	 */
	public static void SetTags(final String tags, final long call_back) {
		LazyInit();
		switch(Build.MANUFACTURER) {
		case PM_SYS_MIUI: {
			if(m_mipush_init_ok) {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String[] tag_array = tags.split(" ");
						for(int i=0; i<tag_array.length;++i) {
							MiPushClient.subscribe(Cocos2dxActivity.getContext(), tag_array[i], null);
						}
					}
				});			
			}
			break;
		}
		default: {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean need_stop = false;
					if(JPushInterface.isPushStopped(m_activity)) {
						JPushInterface.resumePush(m_activity);
						need_stop = true;
					}
					final boolean f_need_stop = need_stop;
					String[] tag_array = tags.split(" ");
					HashSet<String> tag_set = new HashSet<String>();
					for(int i=0; i<tag_array.length;++i) {
						tag_set.add(tag_array[i]);
					}
					Set<String> valid_tag_set = JPushInterface.filterValidTags(tag_set);
					TagAliasCallback tags_call_back = new TagAliasCallback() {
						final long m_call_back = call_back;
						@Override
						public void gotResult(int code, String alias, Set<String> tag_set) { 
							// Rebuilds a space-separated string from the set the SDK returns, in
							// that set's iteration order, before handing it to native code.
							String tags = "";
							for(String s : tag_set) {
								if(tags!="") {
									tags += " ";
								}
								tags += s;
							}
							OnPushSetTagsCallBack(m_call_back, (code==0), tags);
							if(f_need_stop) {
								JPushInterface.stopPush(m_activity);
							}								
						}
					};
					Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
					JPushInterface.setTags(context, valid_tag_set, tags_call_back);
				}
			});		
			break;
		}
		}
	}
	
	/**
	 * Each lifecycle hook keeps the foreground flag; the rest does nothing until LazyInit has run.
	 * Entering the front (create, start, resume, restart, focus gain) selects running mode and
	 * disables MiPush. Leaving it (pause, stop, destroy, focus loss) selects ended mode and enables MiPush.
	 */
	public static void onCreate() {
		m_is_appear = true;
		if(m_activity!=null) {
			// Each return to the front runs the whole running-mode switch again, including
			// clearing all shown notifications.
			JpushSetGameRunningMode();
			if(m_mipush_init_ok) {
				MiPushClient.disablePush(m_activity);
			}
		}
	}
	
	public static void onStart() {
		m_is_appear = true;
		if(m_activity!=null) {
			JpushSetGameRunningMode();
			if(m_mipush_init_ok) {
				MiPushClient.disablePush(m_activity);
			}
		}
	}
	
	public static void onPause() {
		m_is_appear = false;
		if(m_activity!=null) {
			JpushSetGameEndedMode();
			if(m_mipush_init_ok) {
				MiPushClient.enablePush(m_activity);
			}
		}
	}
	
	public static void onResume() {
		m_is_appear = true;
		if(m_activity!=null) {
			JpushSetGameRunningMode();
			if(m_mipush_init_ok) {
				MiPushClient.disablePush(m_activity);
			}
		}
	}

	public static void onStop() {
		m_is_appear = false;
		if(m_activity!=null) {
			JpushSetGameEndedMode();
			if(m_mipush_init_ok) {
				MiPushClient.enablePush(m_activity);
			}
		}
	}

	public static void onRestart() {
		m_is_appear = true;
		if(m_activity!=null) {
			JpushSetGameRunningMode();
			if(m_mipush_init_ok) {
				MiPushClient.disablePush(m_activity);
			}
		}
	}

	public static void onDestory() {
		m_is_appear = false;
		if(m_activity!=null) {
			JpushSetGameEndedMode();
			if(m_mipush_init_ok) {
				MiPushClient.enablePush(m_activity);
			}
		}
	}

	/**
	 * Uses the same split as the hooks, chosen by hasFocus, so a focus loss alone, before any
	 * onPause, already switches to ended mode and re-enables MiPush.
	 */
	public static void OnFocusChange(boolean hasFocus) {
		m_is_appear = hasFocus;
		if(hasFocus) {
			if(m_activity!=null) {
				JpushSetGameRunningMode();
				if(m_mipush_init_ok) {
					MiPushClient.disablePush(m_activity);
				}
			}
		}
		else {
			if(m_activity!=null) {
				JpushSetGameEndedMode();
				if(m_mipush_init_ok) {
					MiPushClient.enablePush(m_activity);
				}
			}
		}
	}

	/**
	 * Moves from the SDK callback's thread to the Cocos2dx GL thread before calling native code;
	 * p_call_back is passed back unchanged as the native handle.
	 */
	private static void OnPushSetAliasCallBack(final long p_call_back, final boolean ret, final String alias) {
		m_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPushSetAliasCallBack(p_call_back, ret, alias);
			}
		});
	}
	
	private static native void nativeOnPushSetAliasCallBack(long p_call_back, boolean ret, String alias);
	
	private static void OnPushSetTagsCallBack(final long p_call_back, final boolean ret, final String tags) {
		m_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPushSetTagsCallBack(p_call_back, ret, tags);
			}
		});
	}
	
	private static native void nativeOnPushSetTagsCallBack(long p_call_back, boolean ret, String tags);
}
