// Stand-in for the result of opening a OneSignal notification (see OneSignal.java).
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
