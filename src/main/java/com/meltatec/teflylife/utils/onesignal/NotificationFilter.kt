/*
 * Decides from its launch URL whether a push notification should be shown while the app is in the
 * foreground. Notifications about the doctor inquiry that is currently open, or about the home
 * message tab other than forum, are dropped. Every other case is allowed, including any
 * notification that arrives in the background.
 */
package com.meltatec.teflylife.utils.onesignal

import android.net.Uri
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.ui.common.isTeflyUri
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryDetailActivity
import com.onesignal.OSNotificationReceivedResult
import com.hwangjr.rxbus.RxBus

object NotificationFilter {

  /**
   * Returns false to drop the notification. For example, a home URL with tab=message and no type
   * parameter is dropped, because the missing parameter reads as null, which differs from "forum".
   * With type=forum it is kept.
   */
  private fun checkUri(extender: OSNotificationReceivedResult):Boolean {
    if (extender.isAppInFocus) {
      val notificationPayload = extender.payload
      val url = notificationPayload.launchURL

      val data = notificationPayload.additionalData

      val uri = runSafelyForResult { Uri.parse(url) }
      // 是否是 patient_inquiry，且 patient_inquiry id = 当前正在打开的patient_inquiry
      if (uri != null && uri.isTeflyUri()) {
        when(uri.pathSegments[0]) {
          "patient_inquiry" -> {
            if (uri.pathSegments.size > 1 && DoctorInquiryDetailActivity.CURRENT_INQUIRY_ID == uri.pathSegments[1]) {
              // 是当前正在打开的patient_inquiry id
              RxBus.get().post("need_refresh_doctor_reply", uri.pathSegments[1])
              // 抛弃
              return false
            }
          }
          "home" -> {
            val tab = uri.getQueryParameter("tab")
            if (tab == "message" && uri.getQueryParameter("type") != "forum") {
              return false
            }
          }
        }
       }
    }

    return true
  }

  fun isAllowed(result: OSNotificationReceivedResult): Boolean {
    if (!checkUri(result)) return false

    return true
  }

}
