/*
 * Reports whether the GPS or the network location provider is switched on, querying the system
 * LocationManager on each call.
 */
package com.eltetor.wallpaper.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider alone is enough, so a device with only network location enabled still
        // returns true.
        return isGpsProviderEnabled || isNetworkProviderEnabled;
    }

}
