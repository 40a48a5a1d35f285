/*
 * Stores each location update it receives into LocationHelper's GPS or network field, chosen by
 * the type given at construction; status and provider changes are ignored.
 */
package com.renvador.lib;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationHelperListener implements LocationListener  {
    public static final String TYPE_NETWORK = "NETWORK";
    public static final String TYPE_GPS = "GPS";
    private String m_listen_type = "";

    public LocationHelperListener(String listen_type) {
        m_listen_type = listen_type;
    }
 
    @Override
    public void onLocationChanged(Location location) {
        // Compared with ==, so only the TYPE_ constants themselves, as LocationHelper passes them,
        // match; an equal but separate string records nothing.
        if (m_listen_type == TYPE_GPS) {
            LocationHelper.m_gps_location = location;
        }
        else if (m_listen_type == TYPE_NETWORK) {
            LocationHelper.m_network_location = location;
        }
    }
 
    // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
 
    // Provider被enable时触发此函数，比如GPS被打开
    @Override
    public void onProviderEnabled(String provider) { }
 
    // Provider被disable时触发此函数，比如GPS被关闭
    @Override
    public void onProviderDisabled(String provider) { }
}
