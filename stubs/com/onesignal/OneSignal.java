// Stand-in for the OneSignal push SDK 3.x (com.onesignal:OneSignal, whose bytecode needs the old
// android.support libraries): push needs OneSignal's service, which can't be reached here. The
// device never subscribes, so it has no player id and no notification arrives; init keeps the
// handlers, sendTag keeps the tags in memory, cancelNotification removes a notification from the
// tray.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private final Context context;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.context = context;
            OneSignal.builder = this;
        }
    }

    static Context context;
    static Builder builder;
    static final Map<String, String> tags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption option) {
    }

    /** The device never subscribes here; only a test's own call may set a subscribed state. */
    public static OSSubscriptionState subscriptionState = new OSSubscriptionState(null, false);

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(subscriptionState);
    }

    /** The state never changes here, so the observer is never called. */
    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void cancelNotification(int id) {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }
}
