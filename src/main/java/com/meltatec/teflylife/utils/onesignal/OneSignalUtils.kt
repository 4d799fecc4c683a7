/*
 * Sets up the OneSignal SDK and links the device's push subscription to the signed-in user.
 * setupOneSignal registers the open and receive handlers and makes notifications show even in the
 * foreground, which is why those handlers check isAppInFocus. sendUserId then hands the OneSignal
 * user id to UserHelper once, either right away or when the subscription later turns on.
 */
package com.meltatec.teflylife.utils.onesignal

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.utils.DebugLog
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal

object OneSignalUtils {

  fun setupOneSignal() {
    // Any Throwable during setup is only logged, so a failing SDK start does not stop the caller.
    try {
      OneSignal.startInit(App.instance)
          .unsubscribeWhenNotificationsAreDisabled(true)
          .setNotificationOpenedHandler(NotificationOpenedHandler())
          .setNotificationReceivedHandler(NotificationReceivedHandler())
          .init()

      OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)

      val state = OneSignal.getPermissionSubscriptionState().subscriptionStatus
      val playerIdMessage = "OneSignal player_id: ${state.getUserId()}"

      val mySelf = UserHelper.getInstance().loadMySelf()
      setTag("user_name", mySelf?.getName())
    } catch (ex: Throwable) {
      DebugLog.logException(ex)
    }
  }

  /**
   * The binding step is skipped when UserHelper already reports a binding, but fetchGoogleAdId
   * runs in every case.
   */
  fun sendUserId() {
    val userHelper = UserHelper.getInstance()
    if (!userHelper.isBindPushService) {
      val state = OneSignal.getPermissionSubscriptionState()
      if (state.subscriptionStatus.getSubscribed()) {
        OneSignal.getPermissionSubscriptionState().subscriptionStatus.getUserId()?.let { userHelper.bindPushService(it) }
      } else {
        OneSignal.addSubscriptionObserver(object : OSSubscriptionObserver {

          override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges) {
            // Only a false-to-true change of getSubscribed() binds. Other changes are ignored.
            if (!stateChanges.from.getSubscribed() && stateChanges.to.getSubscribed()) {
              DebugLog.debug("OneSignal debug -- state changed user_id: ${stateChanges.to.getUserId()}")
              stateChanges.to.getUserId()?.let { userHelper.bindPushService(it) }
            }
          }
        })
      }
    }

    userHelper.fetchGoogleAdId()
  }


  fun setTag(key: String, value: String?) {
    // A null value, such as a missing user name, sends no tag at all.
    if (value == null) return

    OneSignal.sendTag(key, value)
  }
}
