/*
 * Screen where the signed-in user turns push messages on or off. The switch starts from the stored
 * pushEnabled value of MySelf, loaded in onCreate, and the screen closes at once if no such record
 * exists. Touching the switch does not toggle it directly. Instead it asks the server through
 * updatePushStatus, and only a successful reply changes pushEnabled, saves it with RealmHelper and
 * updates the switch. Separately, onResume shows a banner linking to the app settings while system
 * notifications are off.
 */
package com.meltatec.teflylife.ui.notification

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.pushEnabled
import com.meltatec.teflylife.jop.NotificationHelper
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_notification_setting.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.OneSignalConfig
import unnamed.RealmHelper

class NotificationSettingActivity : ToolbarActivity() {

    var mySelf: MySelf? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.message_notification)

        // The return leaves onCreate, so a finishing screen never sets up the switch or its
        // listener.
        mySelf = UserHelper.instance.loadMySelf() ?: run {
            finish()
            return
        }
        switchNotificationEnable.isChecked = mySelf!!.pushEnabled

        // Only ACTION_DOWN is handled, and returning true consumes it so the switch does not
        // handle the press itself. Its checked state then changes only in the success callback of
        // updatePushStatus. All other actions return false.
        switchNotificationEnable.setOnTouchListener { view, motionEvent ->
            if(motionEvent.action == MotionEvent.ACTION_DOWN) {
                if (switchNotificationEnable.isChecked) { //关闭Push
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.push_close)
                    val builder = createAlertBuilder(this)
                    builder.setMessage(R.string.close_push_switch_tip)
                    // Turning push off needs confirmation, and the argument true means disable.
                    // Cancel leaves both the switch and the server state untouched.
                    builder.setPositiveButton(R.string.sure) { dialog, _ ->
                        dialog.dismiss()
                        updatePushStatus(true)
                    }
                    builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.show()
                } else { //打开Push
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.push_open)
                    // Turning push on goes straight to the server with no dialog.
                    updatePushStatus(false)
                }
                true
            } else {
                false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, so returning from the system settings with
        // notifications enabled hides the banner.
        if(NotificationHelper.isNotificationEnabled(this)) {
            layoutCheckNotification.visibility = View.GONE
        }else{
            layoutCheckNotification.visibility = View.VISIBLE
            btnOpenNotification.setOnThrottledClick {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.push_click)
                NotificationHelper.openAppSettings(this)
            }
        }
    }

    /**
     * disablePush is the value sent in OneSignalConfig, and the stored flag becomes its opposite.
     * Without a OneSignal user id, no request is made and nothing changes.
     */
    private fun updatePushStatus(disablePush: Boolean) {
        val deviceState = OneSignal.getPermissionSubscriptionState()
        deviceState.subscriptionStatus.userId?.let {
            val observable = App.getInstance().api.setPushServiceStatus(
                    OneSignalConfig(it, disablePush)
            )
            // The error callback ignores failures, so a failed request leaves the switch and the
            // stored value as they were.
            observable.subscribeWithContext(this, {
                mySelf!!.pushEnabled = !disablePush
                RealmHelper.save(mySelf!!)
                switchNotificationEnable.isChecked = mySelf!!.pushEnabled
            }, { _, _ -> })
        }
    }

}
