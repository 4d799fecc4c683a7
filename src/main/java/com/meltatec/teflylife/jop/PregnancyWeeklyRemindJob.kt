/*
 * Schedules and shows a weekly pregnancy reminder notification for the first baby whose isBorn
 * flag is false, using WorkManager one-time requests chained into a weekly cycle.
 * scheduleFirstRemind cancels every request tagged PregnancyWeeklyRemindJob, works out the next
 * morning remind time from the pregnancy date and enqueues a delayed request carrying the baby
 * uuid and that time. When the request runs, doWork opens a Realm, shows the notification if the
 * baby still exists, then calls scheduleFirstRemind again to queue the following week. Cancelling
 * before each enqueue keeps at most one pending reminder from this path.
 */
package com.meltatec.teflylife.jop

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConstants
import com.meltatec.teflylife.base.RealmHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.LocalDate
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.queryFirst

/**
 *  每周弹一次
 */
class PregnancyWeeklyRemindJob(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

        companion object {

                fun schedule() = scheduleFirstRemind()

                fun scheduleFirstRemind() {
                        // Runs before the baby lookup, so if no unborn baby is found the old
                        // reminder is still gone and nothing replaces it.
                        runSafely(CancelRemindWork)
                        DebugLog.verbose(
                                "PregnancyWeeklyRemindJob",
                                "schedule all baby first time remind"
                        )
                        // Only the first matching record is used, so with several unborn babies
                        // just one gets reminders.
                        val baby = Baby().queryFirst {
                                it.equalTo("isBorn", false)
                        } ?: return

                        baby.getPregnancyBabyDate()?.let { pregnancyDate ->
                                // days left until the next pregnancy week begins
                                val daysDistance = 7 - pregnancyDate.daysWithoutWeeks()

                                // Example: if daysWithoutWeeks returns 3, daysDistance is 4 and
                                // the remind falls four days from today at the morning remind
                                // time.
                                val pregnancyRemindDate = LocalDate.now()
                                        .plusDays(daysDistance)
                                        .toDateTime(RemindJobUtils.MORNING_REMIND_TIME)

                                enqueueRemind(baby.uuid, pregnancyRemindDate)
                        }
                }

                private fun enqueueRemind(babyUuid: String, localRemindDate: DateTime) {
                        val remindDateTime = localRemindDate.millis
                        // Delay is measured from now, so a remind time earlier today gives a
                        // negative value.
                        val delayInMills = remindDateTime - DateTime().millis

                        // Delays of one minute or less, including negative ones, enqueue nothing,
                        // and since the earlier cancel already ran no reminder is left pending.
                        if (delayInMills <= 60_000) {
                                return
                        }

                        // 大于周期时
                        if (delayInMills > TimeUnit.DAYS.toMillis(7)) {
                                DebugLog.debugTagged(
                                        "PregnancyWeeklyRemindJob",
                                        "jop execution time > ${delayInMills / TimeUnit.DAYS.toMillis(
                                                1
                                        )} day",
                                )
                                return
                        }

                        val remindData = Data.Builder()
                        remindData.putString("baby_uuid", babyUuid)
                        // The planned time travels with the request so doWork can pass it to
                        // RemindJobUtils.isRemindTimeDelayed and compare it with when the worker
                        // actually runs.
                        remindData.putLong("remind_date_time", localRemindDate.millis)

                        val inputData = remindData.build()
                        runSafely(EnqueueRemindWork(inputData, delayInMills))
                }
        }

        /**
         * Wrapped as a function object so it can be handed to runSafely with the data and delay it
         * captured.
         */
        private class EnqueueRemindWork(private val data: Data, private val delayInMills: Long) :
                () -> Unit {
                override fun invoke() {
                        // The delay is converted to whole seconds, so for example 90_500 ms
                        // becomes 90 seconds and the sub-second part is dropped.
                        val remindWork =
                                OneTimeWorkRequest.Builder(PregnancyWeeklyRemindJob::class.java)
                                        .addTag("PregnancyWeeklyRemindJob")
                                        .setInputData(data)
                                        .setInitialDelay(
                                                delayInMills / 1000,
                                                TimeUnit.SECONDS
                                        )
                                        .build()
                        WorkManager.getInstance().enqueue(remindWork)
                }
        }

        /**
         * Cancels by the same tag added in EnqueueRemindWork, which is what lets
         * scheduleFirstRemind replace the pending request.
         */
        private object CancelRemindWork : () -> Unit {
                override fun invoke() {
                        WorkManager.getInstance()
                                .cancelAllWorkByTag("PregnancyWeeklyRemindJob")
                }
        }

        override fun doWork(): Result {
                DebugLog.verbose("PregnancyWeeklyRemindJob", "doWork:$inputData")

                // The Realm stays open for the whole block so the baby query runs against it, and
                // use closes it afterwards; if openRealm yields null the work reports failure.
                RealmHelper.openRealm()?.use {
                        runSafely {
                                // Returning here skips both the notification and the call to
                                // scheduleFirstRemind below.
                                if (RemindJobUtils.isRemindTimeDelayed(inputData)) return@runSafely
                                val babyUuid = inputData.getString("baby_uuid")

                                // A missing uuid or a deleted baby suppresses only the
                                // notification; the next weekly reminder is still scheduled.
                                if (babyUuid != null) {
                                        val subjectBaby = Baby().queryFirst {
                                                it.equalTo("uuid", babyUuid)
                                        }

                                        if(subjectBaby!= null) {
                                                val title: String = StringUtils.getString(R.string.pregnancy_weekly_new)
                                                val content: String = StringUtils.getString(R.string.pregnancy_weekly_tips)
                                                showNotification(title, content, babyUuid)
                                        }
                                }

                                // schedule the next weekly remind
                                scheduleFirstRemind()

                        }

                        // Success is returned whenever the Realm opened, whatever happened inside
                        // the block.
                        return Result.success()
                } ?: return Result.failure()
        }

        private fun showNotification(title: String, content: String, babyUuid: String) {
                DebugLog.verbose("BabyUploadRemindJob", "showNotification")
                // Posts the update_message_count event on RxBus before the notification is built.
                RxBus.get().post("update_message_count",  "")

                // Notification channels exist only from API 26, so older devices get a builder
                // without one.
                val notificationBuilder = if (Build.VERSION.SDK_INT >= 26) {
                        val notificationChannel = NotificationChannel("channel_pregnancy_weekly", StringUtils.getString(R.string.message_system), NotificationManager.IMPORTANCE_HIGH)
                        notificationChannel.setShowBadge(true)
                        notificationChannel.enableLights(true)
                        notificationChannel.setBypassDnd(false)
                        notificationChannel.enableVibration(true)
                        notificationChannel.lockscreenVisibility= Notification.VISIBILITY_PUBLIC
                        NotificationHelper.createChannelNotificationBuilder(applicationContext, notificationChannel)
                } else {
                        NotificationHelper.createNotificationBuilder(applicationContext)
                }


                notificationBuilder.setContentTitle(title)

                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(content)
                notificationBuilder.setStyle(bigTextStyle)
                notificationBuilder.setContentText(content)
                // Priority is what ranks the notification on devices below API 26, where the
                // channel importance does not apply.
                notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
                notificationBuilder.setNumber(1)

                val gotoPage = AppConstants.routeUrlBuilder()
                        .appendEncodedPath("pregnancy_weekly")
                        .appendQueryParameter("baby_uuid", babyUuid)
                        .build().toString()

                // If no pending intent comes back the notification is shown without a tap action.
                NotificationHelper.createPendingIntent(
                        applicationContext,
                        1002,
                        gotoPage,
                        "remind_pregnancy_new_status"
                ).also { pendingIntent ->
                        if (pendingIntent != null) {
                                notificationBuilder.setContentIntent(pendingIntent)
                        }
                }

                AnalyticsTracker.logNotificationReceived(App.getInstance(), "remind_pregnancy_new_status")
                // The id is derived from the baby uuid, so a later reminder for the same baby
                // replaces the earlier notification while different babies get separate ones.
                NotificationManagerCompat.from(applicationContext).notify(
                        "pregnancy_weekly_$babyUuid".hashCode(),
                        notificationBuilder.build()
                )
        }

}
