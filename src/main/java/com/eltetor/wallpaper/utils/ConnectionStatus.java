/*
 * Answers whether Wi-Fi or mobile data is connected right now, with both answers coming from one
 * lookup in the system connectivity service by network type.
 */
package com.eltetor.wallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStatus {

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True when the network of the given type exists and is connected.
     */
    private static boolean isConnected(Context context, int networkType) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
        // getNetworkInfo gives null when the device has no network of that type, and that counts
        // as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
