// Stand-in for the OneSignal push SDK 3.x (com.onesignal:OneSignal, whose bytecode needs the old
// android.support libraries): push needs OneSignal's service, which can't be reached here. The
// device never subscribes, so it has no player id and no notification arrives; init keeps the
// handlers, sendTag keeps the tags in memory, cancelNotification removes a notification from the
// tray. Only a test subscribes the device (changeSubscription) or hands on a push (receive, open),
// which then goes the way the SDK takes it.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

        /**
         * This stub ignores the flag; the SDK uses it to unsubscribe the device while the user has
         * notifications turned off.
         */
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

        /** A start of the app finds the device as a first start does: not subscribed, nobody observing. */
        public void init() {
            OneSignal.context = context;
            OneSignal.builder = this;
            subscriptionState = new OSSubscriptionState(null, false);
            observers.clear();
        }
    }

    static Context context;
    static Builder builder;
    static final Map<String, String> tags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * This stub ignores the option; in the SDK it decides whether a push that arrives while the
     * app is in focus shows as an alert, as a tray notification or not at all.
     */
    public static void setInFocusDisplaying(OSInFocusDisplayOption option) {
    }

    /** The device never subscribes here; only a test's own call may set a subscribed state. */
    public static OSSubscriptionState subscriptionState = new OSSubscriptionState(null, false);

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(subscriptionState);
    }

    static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    /** The device's subscription changes to [state], and the observers hear of it. */
    public static void changeSubscription(OSSubscriptionState state) {
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(subscriptionState, state);
        subscriptionState = state;
        for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }

    private static int lastNotificationId = 0;

    /**
     * A push for this app arrives: the app's NotificationExtenderService (the service with the
     * action com.onesignal.NotificationExtender) may drop it; else it is shown and the received
     * handler hears of it. Returns the shown notification, or null.
     */
    public static OSNotification receive(OSNotificationPayload payload, boolean appInFocus) throws ReflectiveOperationException {
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = payload;
        received.isAppInFocus = appInFocus;
        Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(extender, 0)) {
            NotificationExtenderService service = (NotificationExtenderService) Class.forName(info.serviceInfo.name).newInstance();
            if (service.onNotificationProcessing(received)) return null;
        }
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        notification.isAppInFocus = appInFocus;
        notification.androidNotificationId = ++lastNotificationId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder shown = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentText(payload.launchURL);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("onesignal", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            shown.setChannelId("onesignal");
        }
        manager.notify(notification.androidNotificationId, shown.build());
        if (builder.receivedHandler != null) builder.receivedHandler.notificationReceived(notification);
        return notification;
    }

    /** The user opens a shown notification, and the opened handler hears of it. */
    public static void open(OSNotification notification) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        if (builder.openedHandler != null) builder.openedHandler.notificationOpened(result);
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
