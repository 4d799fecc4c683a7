/*
 * Reacts to notifications that arrive while the app is in the foreground by posting RxBus refresh
 * events, chosen from the first path segment of the launch URL. Home with tab=message and the
 * forum-related paths post "need_refresh_message_count" with an empty payload. A patient_inquiry
 * URL with an id posts "need_refresh_doctor_reply" carrying that id, whichever inquiry is open.
 */
package com.meltatec.teflylife.utils.onesignal

import android.net.Uri
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.ui.common.isTeflyUri
import com.meltatec.teflylife.utils.DebugLog
import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.hwangjr.rxbus.RxBus

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {
  companion object {
    private var TAG = "NotificationReceivedHandler"
  }

  override fun notificationReceived(notification: OSNotification) {
    // Nothing is recorded unless isAppInFocus is true.
    if (notification.isAppInFocus) {
      val url = notification.payload.launchURL
      val uri = runSafelyForResult { Uri.parse(url) }
      DebugLog.verbose(TAG, "url:$url")
      if (uri != null && uri.isTeflyUri()) {
        when(uri.pathSegments[0]) {
          "home" -> {
            val tab = uri.getQueryParameter("tab")
            // Unlike NotificationFilter, this does not check the type parameter, so forum message
            // notifications also refresh the count.
            if (tab == "message") {
              RxBus.get().post("need_refresh_message_count", "")
            }
          }

          "patient_inquiry" -> {
            if (uri.pathSegments.size > 1) {
              RxBus.get().post("need_refresh_doctor_reply", uri.pathSegments[1])
            }
          }

          "parent_detail", "forum", "forum_post", "forum_comment", "forum_likes", "forum_post_comment" -> {
            RxBus.get().post("need_refresh_message_count", "")
          }
        }

      }

    }
  }

}
