// Stand-in for a received OneSignal notification (see OneSignal.java).
package com.onesignal;

public class OSNotification {
    public boolean isAppInFocus;
    public int androidNotificationId;
    public OSNotificationPayload payload;
}
