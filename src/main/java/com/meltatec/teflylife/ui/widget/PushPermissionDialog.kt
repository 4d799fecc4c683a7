/*
 * Decides whether to remind the user to turn on notifications and, if so, shows a dialog linking
 * to the app settings. The gate keeps its state in the guide preferences: a display count, a count
 * of checks since the last display, and the date of the last display. It rejects when
 * notifications are already on, after four displays, and on the same day as the last display.
 * Otherwise it waits until ten more checks have been counted.
 */
package com.meltatec.teflylife.ui.widget

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.jop.NotificationHelper
import com.meltatec.teflylife.utils.GuideConfig
import com.onemenaapp.teflylife.R
import java.util.Locale
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

object PushPermissionDialog {

    private fun shouldShowPushPermissionDialog(context: Context): Boolean {
        if (NotificationHelper.isNotificationEnabled(context)) {//已同意
            return false
        }
        val showCount = GuideConfig.getConstantGuidePreferences().getInt(
            "push_permission_dialog_count",
            0
        )
        // The count is read before each display, so the values 0 to 3 allow a display and the
        // count stops at 4.
        if (showCount > 3) {//弹四次
            return false
        }
        val localDateTime =
            LocalDate.now().toString("yyyyMMdd", Locale.US)
        // Dates are compared as yyyyMMdd strings, so any earlier display that day blocks this one,
        // although the check is still counted.
        return when {
            localDateTime == GuideConfig.getConstantGuidePreferences().getString(
                "last_check_push_permission_date",
                null
            ) -> {//同一天计数
                incrementCheckCount()
                false
            }

            // The default of 10 makes the very first check show at once. After a display the count
            // is reset to 0 and reaches 10 after ten checks, so the eleventh check, if it falls on
            // a later day, shows again.
            GuideConfig.getConstantGuidePreferences().getInt(
                "check_push_permission_count",
                10
            ) >= 10 -> {//首次弹窗，或检查次数累计到10次后弹窗
                //已检查的次数 置零，开启下次记录
                GuideConfig.getConstantGuidePreferences().edit().putInt(
                    "check_push_permission_count",
                    0
                ).apply()
                //弹出次数 累计
                GuideConfig.getConstantGuidePreferences().edit().putInt(
                    "push_permission_dialog_count",
                    showCount + 1
                ).apply()
                //记录弹出的日期
                GuideConfig.getConstantGuidePreferences().edit().putString(
                    "last_check_push_permission_date",
                    localDateTime
                ).apply()

                true
            }

            else -> {
                incrementCheckCount()
                false
            }
        }
    }

    /**
     * A missing key is read as -1, so the first increment stores 0.
     */
    private fun incrementCheckCount() {
        val checkPushPermissionCount = GuideConfig.getConstantGuidePreferences().getInt(
            "check_push_permission_count",
            -1
        )
        GuideConfig.getConstantGuidePreferences().edit().putInt(
            "check_push_permission_count",
            checkPushPermissionCount + 1
        ).apply()
    }

    fun show(activity: Activity) {
        if (!shouldShowPushPermissionDialog(activity)) {
            return
        }

        // Logged only after the gate passes, so each event matches a dialog that is actually
        // displayed.
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.push_remind)

        val alertDialogView = LayoutInflater.from(activity).run {
            inflate(R.layout.dialog_push_alert, null, false)
        }

        activity.createAlertBuilder().run {
            setView(alertDialogView)
            create()
        }.also { dialog ->
            alertDialogView.findViewById<TextView>(ViewIds.tvGoSet).setOnThrottledClick {
                NotificationHelper.openAppSettings(activity)
                AnalyticsTracker.logEvent(activity, AnalyticsEvent.push_remind_open)
                dialog.dismiss()
            }
            alertDialogView.findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
                if (dialog.isShowing)
                    dialog.dismiss()
            }
            // Makes the window background transparent so only the custom layout's own shape is
            // visible.
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.transparent)
            }
            dialog.show()
        }
    }
}
