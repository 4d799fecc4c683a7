package com.meltatec.teflylife.utils;

import android.content.Context;

public class PlayServicesUtils {
    public static boolean isPlayServicesAvailable(Context context) {
        final com.google.android.gms.common.d api = com.google.android.gms.common.d.ʻ();
        // Every nonzero code counts as unavailable, whatever its reason.
        final int resultCode = api.ʽ(context);
        // 0 means the services are available
        return resultCode == 0;
    }
}
