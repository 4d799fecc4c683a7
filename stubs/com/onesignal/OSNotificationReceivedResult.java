// Stand-in for a notification handed to a NotificationExtenderService (see OneSignal.java).
package com.onesignal;

public class OSNotificationReceivedResult {
    public boolean isAppInFocus;
    public OSNotificationPayload payload;
}
