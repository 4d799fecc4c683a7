// Stand-in for the Facebook SDK's app-events logger (see ../FacebookSdk.java): events and user
// data go to Facebook's service, so nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }

    public static void setUserID(String userId) {
    }

    public static void updateUserProperties(Bundle properties, String userId, GraphRequest.Callback callback) {
    }
}
