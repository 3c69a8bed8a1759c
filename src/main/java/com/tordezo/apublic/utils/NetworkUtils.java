/*
 * Answers yes/no questions about the device's connectivity, Wi-Fi and location settings. Each
 * method queries the platform system services afresh on every call and keeps no state.
 */
package com.tordezo.apublic.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    public static boolean isWifi(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service or an active network is missing, so being
        // offline reads as not Wi-Fi.
        if (connectMgr == null)
            return false;
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        return connectMgr.getActiveNetworkInfo()
                .getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isDivaNetwork(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // A case-sensitive substring test, so it matches whether or not the platform wraps the
        // SSID in quotes, and either marker string is enough.
        return ssid.contains("DIVA") || ssid.contains("iPocket");
    }

    public static boolean isStaNetwork(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Any SSID containing STA in uppercase matches.
        return ssid.contains("STA");
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Counts as enabled if either the GPS provider or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
