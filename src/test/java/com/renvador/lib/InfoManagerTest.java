/*
 * Checks the device facts that InfoManager reports once the main activity has started. Beforehand
 * it supplies two facts that Robolectric does not provide as a device would: a sticky battery
 * broadcast and the process name.
 */
package com.renvador.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest {
    @Test
    public void answersDeviceQueries() throws Exception {
        // The device's battery: a sticky broadcast of level 45 of 100, read when the task registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100));
        // A device names the app's process after its package; Robolectric leaves the running app's unset.
        ApplicationInfo ai = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Set before Host.start, so that the process name checked below equals the package.
        ai.processName = ai.packageName;
        MainActivity a = Host.start();
        assertEquals("Renvador", InfoManager.GetAndroidInfo("AppName"));
        assertEquals("com.renvador.lib", InfoManager.GetAndroidInfo("ProcessName"));

        // Robolectric starts with a connected mobile network; clearing the active network makes
        // the answer -1.
        assertEquals(ConnectivityManager.TYPE_MOBILE, InfoManager.GetNetWorkState());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-1, InfoManager.GetNetWorkState());

        assertTrue(InfoManager.GetMemorySize() > 0);
        // Two calls must give the same non-empty id, as an id made once per install and stored in
        // preferences does.
        String id = InfoManager.GetDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, InfoManager.GetDeviceId());
        assertFalse(InfoManager.IsRoot());
        // "15" is the Android release of the SDK level these tests run under, level 35.
        assertEquals("15", InfoManager.GetAndroidVersion());

        assertEquals("", InfoManager.GetClipboardText());
        InfoManager.SetClipboardText("abc");
        assertEquals("abc", InfoManager.GetClipboardText());

        // The level arrives through a background task, so this polls up to 100 times at 20 ms,
        // about 2 seconds, for 45.
        for (int i = 0; i < 100 && InfoManager.GetElectricity() != 45; i++) {
            Thread.sleep(20);
        }
        assertEquals(45, InfoManager.GetElectricity());

        // Opening a URL starts a VIEW activity with the URL as its data, which the shadow records.
        InfoManager.OpenBrowser("https://example.com/x");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/x"), view.getData());
    }
}
