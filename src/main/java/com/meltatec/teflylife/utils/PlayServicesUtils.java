/*
 * Reports whether Google Play services are usable on this device, treating every result code other
 * than success as unavailable.
 */
package com.meltatec.teflylife.utils;

import android.content.Context;

public class PlayServicesUtils {
    public static boolean isPlayServicesAvailable(Context context) {
        final com.google.android.gms.common.GoogleApiAvailability api = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int resultCode = api.isGooglePlayServicesAvailable(context);
        // 0 means the services are available
        return resultCode == 0;
    }
}
