/*
 * Lets OneSignal show a notification only when NotificationFilter allows it, and reports the
 * "type" of each allowed notification to analytics as received.
 */
package com.meltatec.teflylife.utils.onesignal

import com.meltatec.teflylife.App
import com.meltatec.teflylife.utils.DebugLog
import com.onesignal.OSNotificationReceivedResult
import unnamed.AnalyticsTracker

class NotificationExtenderService : com.onesignal.NotificationExtenderService() {

    companion object {
        private var TAG = "NotificationExtenderService"
    }

    override fun onNotificationProcessing(notification: OSNotificationReceivedResult): Boolean {
        DebugLog.verbose(TAG, "onNotificationProcessing")

        // 过滤了的应该抛弃
        val isAllowed = NotificationFilter.isAllowed(notification)

        if (isAllowed) {
            val notificationType = notification.payload?.additionalData?.optString("type")
            if (notificationType != null) {
                AnalyticsTracker.logNotificationReceived(App.instance, notificationType)
            }
        }

        // Returning true tells OneSignal the notification was handled here and must not be shown,
        // so the filter's answer is inverted.
        return !isAllowed
    }
}
