/*
 * Checks how LocationHelper reports one location per Start(timeout, callback id). The tests feed
 * fixes and last known locations through Robolectric's shadow LocationManager, then read the
 * single nativeOnLocationCallBack that NativeCalls records. Its arguments are the callback id, a
 * success flag, the longitude and then the latitude. awaitCall polls because the report only comes
 * once the timer runs out.
 */
package com.renvador.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    /**
     * Launches the host activity and returns the shadow of its LocationManager, so a test can push
     * fixes and set last known locations on the manager LocationHelper uses.
     */
    private ShadowLocationManager start() {
        return shadowOf((LocationManager) Host.start().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a bare fix for one provider; only latitude and longitude are set, everything else
     * keeps the Location defaults.
     */
    private static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Waits (bounded) for the timer's Stop, running the UI and GL queues meanwhile. */
    private static Object[] awaitCall() throws InterruptedException {
        List<Object[]> calls = NativeCalls.of("nativeOnLocationCallBack");
        // Polls at most 200 times with a 10 ms sleep each, so it waits about two seconds; it
        // re-reads each time because NativeCalls.of returns a fresh list.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            Host.idle();
            calls = NativeCalls.of("nativeOnLocationCallBack");
        }
        // Takes the first matching call; null (no call in time) then fails the caller's
        // assertArrayEquals against a non-null array.
        return calls.isEmpty() ? null : calls.remove(0);
    }

    @Test
    public void reportsGpsFixAfterTimeout() throws Exception {
        ShadowLocationManager lm = start();
        LocationHelper.Start(300, 1);
        // A network fix arrives first and a GPS fix after it; the expected result is the GPS one,
        // so the GPS fix is the one reported when the 300 ms run out.
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1, 2));
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 3, 4));
        Host.idle();
        // fix(..., 3, 4) is latitude 3, longitude 4, which shows up as 4.0, 3.0 because the
        // longitude is passed first.
        assertArrayEquals(new Object[] {1L, true, 4.0, 3.0}, awaitCall());
    }

    @Test
    public void fallsBackAndStopsEarly() throws Exception {
        ShadowLocationManager lm = start();
        // There is no fix and no last known location, so after 50 ms the call reports false with
        // zero coordinates.
        LocationHelper.Start(50, 2);
        assertArrayEquals(new Object[] {2L, false, 0.0, 0.0}, awaitCall());

        NativeCalls.clear();
        // With no live fix, a last known GPS location is used: latitude 5, longitude 6 comes back
        // as 6.0, 5.0 with true.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 5, 6));
        LocationHelper.Start(50, 3);
        assertArrayEquals(new Object[] {3L, true, 6.0, 5.0}, awaitCall());

        NativeCalls.clear();
        // A 60 s timeout can't run out within the test, so only the Stop below can end this
        // request and report the network fix held so far.
        LocationHelper.Start(60000, 4);
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 7, 8));
        Host.idle();
        LocationHelper.Stop();
        Host.idle();
        assertArrayEquals(new Object[] {4L, true, 8.0, 7.0}, NativeCalls.of("nativeOnLocationCallBack").get(0));
        // a Stop with nothing pending reports nothing
        LocationHelper.Stop();
        Host.idle();
        assertEquals(1, NativeCalls.of("nativeOnLocationCallBack").size());
    }
}
