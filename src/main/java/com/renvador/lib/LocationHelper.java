/*
 * Runs one location request at a time for native code and reports a single fix back through
 * nativeOnLocationCallBack on the GL thread. Start registers GPS and network listeners on the UI
 * thread, keeps the best provider's last known fix as a fallback, and arms a timer that calls Stop
 * after the timeout. The listeners overwrite the shared GPS and network fields on each update.
 * Stop removes the listeners, cancels the timer, picks a fix, and clears the state so another
 * Start can begin.
 */
package com.renvador.lib;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocationHelper{
    private static Cocos2dxActivity m_activity = null;
    private static Timer m_timer = null;
    private static Criteria m_criteria = null;
    private static LocationManager m_locationManager = null;
    private static LocationHelperListener m_gps_listener = null;
    private static LocationHelperListener m_network_listener = null;
    private static Location m_last_location = null;
    /**
     * Public so LocationHelperListener can store updates here; both fields are cleared after each
     * report.
     */
    public static Location m_network_location = null;
    public static Location m_gps_location = null;
    /**
     * Native callback handle of the pending request; -1 means none is pending.
     */
    private static long m_callback = -1;

    private static void LazyInit() {
        // Runs its body only on the first Start or Stop; the criteria serve only getBestProvider
        // when choosing the fallback fix.
        if (m_activity == null) {
            m_activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            m_criteria = new Criteria();
            m_criteria.setAccuracy(Criteria.ACCURACY_FINE);
            m_criteria.setBearingRequired(false);
            m_criteria.setSpeedRequired(false);
            m_criteria.setPowerRequirement(Criteria.POWER_LOW);
            m_criteria.setAltitudeRequired(false);
            m_criteria.setCostAllowed(false);
        }
    }

    private static void StartNewLocation() {
        m_locationManager = (LocationManager)m_activity.getSystemService(
            Context.LOCATION_SERVICE);
        m_gps_listener = new LocationHelperListener(LocationHelperListener.TYPE_GPS);
        m_network_listener = new LocationHelperListener(LocationHelperListener.TYPE_NETWORK);
        // A new Timer for each request, since a cancelled Timer cannot schedule again.
        m_timer = new Timer();
    }

    private static void StopLocation() {
        // A non-null manager marks an active request, so a second Stop, such as the timer firing
        // after an early Stop, skips this cleanup.
        if (m_locationManager != null) {
            m_locationManager.removeUpdates(m_gps_listener);
            m_locationManager.removeUpdates(m_network_listener);
            m_gps_listener = null;
            m_network_listener = null;
            m_locationManager = null;
            m_timer.cancel();
        }
    }

    public static void Start(int timeout_ms, long callback) {
        LazyInit();
        m_activity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                // A Start while another request is pending is ignored, and its callback is never
                // reported.
                if (m_callback == -1 && m_locationManager == null) {
                    m_callback = callback;
                    StartNewLocation();
                    String provider = m_locationManager.getBestProvider(m_criteria, true);
                    // The last known fix is the fallback if neither listener reports before Stop.
                    // With every provider off there is no best provider, and so no such fix.
                    m_last_location = provider == null ? null : m_locationManager.getLastKnownLocation(provider);
                    try {
                        // Updates come at most every 500 ms with no minimum distance, on the UI
                        // thread's looper because that is the calling thread.
                        m_locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 500, 0, m_gps_listener);
                        m_locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 500, 0, m_network_listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Stop still reports, with the fallback fix if one was found, so the
                        // caller hears back.
                        Stop();
                        return;
                    }
                    TimerTask task = new TimerTask() {  
                        public void run() {  
                          // Runs on the Timer thread; Stop moves back to the UI thread before it
                          // touches shared state.
                          Stop();
                        }  
                    };
                    // E.g. Start(5000, cb) reports after 5000 ms unless Stop is called sooner.
                    m_timer.schedule(task, timeout_ms); 
                }
            }
       });
    }

    public static void Stop() {
        LazyInit();
        m_activity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                LocationHelper.StopLocation();
                DoCallBackToGLThread();
            }
       });
    }

    private static void DoCallBackToGLThread() {
        // A Stop with no pending request, e.g. after the timeout already reported, reports nothing.
        if (m_callback == -1) {
            return;
        }
        Location best_location = m_last_location;
        if (m_network_location != null) {
            best_location = m_network_location;
        }
        // Checked last so that GPS wins: with GPS and network fixes both present, the GPS one is
        // reported.
        if (m_gps_location != null) {
            best_location = m_gps_location;
        }
        final Location callback_location = best_location;
        final boolean ret = callback_location != null;
        // Values are copied before the fields are reset, because the GL-thread runnable runs later
        // and a new Start may have begun by then.
        final long callback = m_callback;
        m_last_location = null;
        m_network_location = null;
        m_gps_location = null;
        m_callback = -1;
        m_activity.runOnGLThread(new Runnable() {
            @Override 
            public void run() {
                if (callback_location == null) { 
                    nativeOnLocationCallBack(callback, false, 0, 0);
                }
                else {
                    // Longitude goes before latitude, matching the native signature.
                    nativeOnLocationCallBack(callback, ret, callback_location.getLongitude(), 
                        callback_location.getLatitude());
                }
            }
        });
    }

    // Native Layer
    private static native void nativeOnLocationCallBack(long callback,
        boolean ret, double longitude, double latitude);
}
