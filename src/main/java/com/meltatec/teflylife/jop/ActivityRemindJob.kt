/*
 * Schedules one-off reminder notifications for an activity through WorkManager and posts them when
 * they come due. scheduleRemind cancels any pending work tagged for the same activity and computes
 * the delay until the given date. It then enqueues a request whose input Data carries the
 * activity, url, message and target time. When the work runs, doWork reads those keys back and
 * stops early if RemindJobUtils says the reminder is late. Otherwise it builds the notification,
 * attaches a tap intent for the url, posts it and logs an analytics event. The key constants in
 * the companion are shared by both sides, so they must stay in step.
 */
package com.meltatec.teflylife.jop

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.ui.common.formatFullTimestampLegacy
import com.meltatec.teflylife.utils.DebugLog

import java.util.Date
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

import unnamed.AnalyticsTracker

class ActivityRemindJob(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Every path that reaches the end returns success, so WorkManager does not retry a skipped
     * reminder.
     */
    override fun doWork(): Result {
            DebugLog.verbose(TAG, "doWork:${inputData.keyValueMap}")
            runSafely {
                // The check reads the remind_date_time that scheduleRemind wrote, and a true
                // result ends the block without posting anything.
                if (RemindJobUtils.isRemindTimeDelayed(inputData)) {
                    DebugLog.verbose(TAG, "onRunJob: expire")
                    return@runSafely
                }
                // Missing keys fall back to empty strings, so a notification is still built; an
                // empty activity gives the id "activity_remind_".hashCode().
                val notificationContent = inputData.getString(KEY_NOTIFICATION_CONTENT) ?: ""
                val url = inputData.getString(KEY_URL) ?: ""
                val activity = inputData.getString(KEY_ACTIVITY) ?: ""
                val toolbarCommonBuilder =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channelId = CHANNEL_ID_ACTIVITY
                        val channelName = "activity"
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        var toolbarChannelBuilder = NotificationChannel(channelId, channelName, importance)
                        toolbarChannelBuilder.apply {
                            setShowBadge(true)
                            enableLights(true)
                            setBypassDnd(false)
                            enableVibration(true)
                            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        }
                        NotificationHelper.createChannelNotificationBuilder(
                            applicationContext,
                            toolbarChannelBuilder
                        )
                    } else {
                        NotificationHelper.createNotificationBuilder(
                            applicationContext
                        )
                    }
                toolbarCommonBuilder.setContentText(notificationContent)
                val pendingIntent = NotificationHelper.createPendingIntent(
                    applicationContext,
                    CODE_REQUEST_NOTIFICATION,
                    url,
                    type = KEY_FROM_REMIND_ACTIVITY,
                    tag = activity
                )
                // When createPendingIntent returns null, the notification is posted without a tap
                // action.
                if (pendingIntent != null) {
                    toolbarCommonBuilder.setContentIntent(pendingIntent)
                }
                // Because the id is derived from the activity, a second reminder for the same
                // activity replaces the shown one instead of stacking.
                NotificationManagerCompat.from(applicationContext)
                    .notify("activity_remind_${activity}".hashCode(), toolbarCommonBuilder.build())

                AnalyticsTracker.logNotificationReceived(
                    App.getInstance(),
                    KEY_FROM_REMIND_ACTIVITY,
                    activity
                )

            }
        return Result.success()
    }

    companion object {
        private const val TAG = "ActivityRemindJob"
        private const val KEY_ACTIVITY = "activity"
        private const val KEY_URL = "url"
        private const val KEY_NOTIFICATION_CONTENT = "notification_content"
        private const val KEY_DATE_TIME = "remind_date_time"
        private const val CHANNEL_ID_ACTIVITY = "channel_activity"
        private const val CODE_REQUEST_NOTIFICATION = 1005
        private const val KEY_FROM_REMIND_ACTIVITY = "remind_activity"

        fun schedule(activity: String, message: String, date: Date, routeUrl: String) =
            scheduleRemind(activity, message, date, routeUrl)

        /**
         * The lock is on the companion object, so concurrent callers run cancel-then-enqueue one
         * at a time.
         */
        @Synchronized
        fun scheduleRemind(activity: String, message: String, date: Date, routeUrl: String) {
            DebugLog.verbose(TAG, "start schedule ActivityRemind remind")
            // The cancel runs before the past-date check, so a call with a past date still clears
            // the existing reminder and schedules nothing new.
            WorkManager.getInstance().cancelAllWorkByTag("ActivityRemind_" + activity)
            DebugLog.verbose(TAG, "1")
            // Example: a date 90 500 ms ahead gives a difference of 90500.
            val timeDiffWithNow = date.time - DateTime.now().millis
            DebugLog.verbose(TAG, "2")
            DebugLog.verbose(TAG, "executionTime: $timeDiffWithNow")
            // A date that is now or already past schedules nothing.
            if (timeDiffWithNow <= 0) {
                return
            }
            DebugLog.verbose(
                TAG,
                "schedule ActivityRemind remind, message:${message}, date:" + "${date.formatFullTimestampLegacy()}, route:$routeUrl"
            )

            // The target time travels with the request so doWork can tell whether it is running
            // late.
            val data = Data.Builder()
                .putString(KEY_ACTIVITY, activity)
                .putString(KEY_URL, routeUrl)
                .putString(KEY_NOTIFICATION_CONTENT, message)
                .putLong(KEY_DATE_TIME, date.time)
                .build()
            DebugLog.verbose(TAG, "executionTime: $timeDiffWithNow")
            runSafely {
                // Integer division truncates to whole seconds: 90500 ms becomes 90 s, so the work
                // can fire up to just under a second early, and a difference below 1000 ms runs
                // with no delay.
                WorkManager.getInstance().enqueue(
                    OneTimeWorkRequestBuilder<ActivityRemindJob>()
                        .addTag("ActivityRemind_" + activity)
                        .setInputData(data)
                        .setInitialDelay(timeDiffWithNow / 1000, TimeUnit.SECONDS)
                        .build()
                )
            }
        }
    }
}
