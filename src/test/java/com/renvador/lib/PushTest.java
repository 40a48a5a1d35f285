/*
 * Checks PushManager against JPushInterface and MiPushClient classes whose public static fields
 * hold what PushManager set. The first test covers the JPush path: parameters, silence time, local
 * notifications, alias and tag callbacks, and the notification defaults that switch with the
 * activity's pause and resume. The second forces a Xiaomi device and shows that MiPush registers
 * only from the main process, takes tags as topics after MiPushInitOk, and turns push on and off
 * with the lifecycle.
 */
package com.renvador.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.content.Context;
import android.os.Process;

import cn.jpush.android.api.JPushInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void jpushCallsAndLifecycle() {
        MainActivity a = Host.start();
        // Right after start the activity counts as running in the foreground.
        assertTrue(PushManager.IsRunOnForeground());
        // Comma-separated entries: "debug|true" turns debug mode on and the bare "stop" stops
        // push, as the asserts below show.
        PushManager.SetParams("debug|true,stop");
        // The silence window 22:00 to 08:00 is stored as the four ints in the order given.
        PushManager.SetSilenceTime(22, 0, 8, 0);
        PushManager.AddLocalNotification(5, 60, "t", "c", "{}");
        assertTrue(JPushInterface.debugMode);
        assertTrue(JPushInterface.isPushStopped(a));
        assertArrayEquals(new int[] {22, 0, 8, 0}, JPushInterface.silenceTime);
        // The delay 60 is stored as 60000L, i.e. multiplied by 1000.
        assertEquals(60000L, JPushInterface.localNotifications.get(5).broadcastTime);
        PushManager.DelLocalNotification(5);
        assertFalse(JPushInterface.localNotifications.containsKey(5));
        PushManager.AddLocalNotification(6, 1, "t", "c", "{}");
        PushManager.DelAllLocalNotification();
        assertTrue(JPushInterface.localNotifications.isEmpty());

        PushManager.SetAlias("bob", 9);
        // "a  b a" is reported as "a b": the double space adds no empty tag and the repeated "a"
        // is dropped, keeping first-seen order.
        PushManager.SetTags("a  b a", 4);
        Host.idle();
        assertArrayEquals(new Object[] {9L, true, "bob"}, NativeCalls.of("nativeOnPushSetAliasCallBack").get(0));
        assertArrayEquals(new Object[] {4L, true, "a b"}, NativeCalls.of("nativeOnPushSetTagsCallBack").get(0));
        // Setting an alias and tags does not restart the push that "stop" ended.
        assertTrue(JPushInterface.isPushStopped(a));

        a.onPause();
        assertFalse(PushManager.IsRunOnForeground());
        // In the background, notifications get sound, vibration and lights.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
                JPushInterface.defaultBuilder.notificationDefaults);
        a.onResume();
        assertTrue(PushManager.IsRunOnForeground());
        // Back in the foreground, only lights remain.
        assertEquals(Notification.DEFAULT_LIGHTS, JPushInterface.defaultBuilder.notificationDefaults);
    }

    @Test
    public void xiaomiRegistersFromMainProcessOnly() {
        // Reporting a Xiaomi manufacturer selects the MiPush path for the rest of this test.
        ShadowBuild.setManufacturer("Xiaomi");
        // A process named package + ":push" is not the main process, so SetTags registers nothing
        // and appId stays null.
        setProcess(Host.start(), ":push");
        PushManager.SetTags("a b", 4);
        Host.idle();
        assertNull(MiPushClient.appId);

        MainActivity a = Host.start();
        // An empty suffix makes the process name equal the package name, i.e. the main process, so
        // registration goes ahead.
        setProcess(a, "");
        PushManager.SetTags("a b", 4);
        Host.idle();
        assertEquals("YOUR_MIPUSH_APPID", MiPushClient.appId);
        assertEquals("YOUR_MIPUSH_APPKEY", MiPushClient.appKey);
        // Before MiPushInitOk, tags are not turned into topics.
        assertTrue(MiPushClient.topics.isEmpty());

        PushManager.MiPushInitOk();
        PushManager.SetTags("a b", 4);
        Host.idle();
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(MiPushClient.topics.toArray()));
        // On this path tags become MiPush topics "a" and "b", and no JPush-style tags callback is
        // recorded.
        assertTrue(NativeCalls.of("nativeOnPushSetTagsCallBack").isEmpty());
        a.onResume();
        // Under MiPush it runs the other way round: resuming disables push and pausing enables it.
        assertFalse(MiPushClient.pushEnabled);
        a.onPause();
        assertTrue(MiPushClient.pushEnabled);
    }

    /**
     * Makes the ActivityManager shadow list exactly one running process, with this pid and the
     * name package + suffix, which is what the main-process check reads.
     */
    private static void setProcess(MainActivity a, String suffix) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(a.getPackageName() + suffix, Process.myPid(), null);
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
    }
}
