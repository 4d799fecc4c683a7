/*
 * Handles a tap on a OneSignal notification by routing the user to the launch URL or into the app,
 * removing the notification from the tray and logging the open to analytics. The SplashActivity
 * path carries the URL and type as extras so that the launch screen does the redirect, and it sets
 * not_log_open because this handler logs the open itself at the end.
 */
package com.meltatec.teflylife.utils.onesignal

import android.content.Intent
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.utils.DebugLog
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import unnamed.AnalyticsTracker

class NotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

  companion object {
    private var TAG = "NotificationOpenedHandler"
  }

  override fun notificationOpened(result: OSNotificationOpenResult?) {
    DebugLog.verbose(TAG, "notificationOpened: ${result?.notification?.payload?.toJSONObject()}")
    val redirectUrl = result?.notification?.payload?.launchURL

    // optString returns an empty string when "type" is absent, so the analytics call below can run
    // with an empty type, while the intent extras are added only for a non-empty one.
    val notificationType = result?.notification?.payload?.additionalData?.optString("type")

    // The browser is used only when isAppInFocus is true and launchURL is non-empty. Everything else goes through
    // SplashActivity.
    if (result?.notification?.isAppInFocus == true && !redirectUrl.isNullOrEmpty()) {
      AppNavigator.startBrowser(App.instance, redirectUrl)
    } else {
      val intent = Intent(App.instance, SplashActivity::class.java)
      if (!redirectUrl.isNullOrEmpty()) intent.putExtra("teflylife_redirect_url", redirectUrl)
      if (!notificationType.isNullOrEmpty()) {
        intent.putExtra("notification_type", notificationType)
        intent.putExtra("not_log_open", true)
      }
      // Required because the activity is started from the application context rather than from an
      // activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      App.instance.startActivity(intent)
    }

    if (result != null) {
      // Removes the tapped notification from the tray by its Android id.
      OneSignal.cancelNotification(result.notification.androidNotificationId)
    }

    if (notificationType != null) {
      AnalyticsTracker.logNotificationOpen(App.instance, notificationType)
    }
  }

}
