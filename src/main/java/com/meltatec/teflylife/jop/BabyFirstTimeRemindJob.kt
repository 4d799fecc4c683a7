/*
 * Schedules and delivers one milestone reminder per born baby through WorkManager. scheduleAll
 * cancels every pending job with this tag, picks the next due milestone for each baby, and
 * enqueues a delayed one-time request whose input data carries the baby uuid, the reminder type
 * and the target time. When that request runs, doWork turns the type string into a saved
 * SystemMessage, optionally loads the baby's avatar through Fresco and shows a notification. It
 * then calls scheduleAll again, so each finished reminder chains into the next one. The type
 * strings set by the reminder builders must match the branches in doWork and showNotification.
 */
package com.meltatec.teflylife.jop

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.data.model.pushEnabled
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper

class BabyFirstTimeRemindJob(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {

    companion object {
        /**
         * Used as the log tag and also as the WorkManager tag, which is how scheduleAll finds and
         * cancels earlier requests.
         */
        private const val TAG = "BabyFirstTimeRemindJob"

        /**
         * The three input-data keys are written by scheduleReminder and read back in doWork.
         */
        private const val PARAM_BABY_UUID = "baby_uuid"
        private const val PARAM_REMIND_TYPE = "remind_type"
        /**
         * Holds the target time in epoch millis; doWork passes the whole input data to
         * RemindTimeHelper.isRemindTimeDelayed.
         */
        private const val PARAM_REMIND_DATE_TIME = "remind_date_time"

        fun schedule() = scheduleAll()

        /**
         * Replaces the whole schedule rather than adding to it: pending jobs are cancelled first
         * and then at most one request is enqueued per baby.
         */
        fun scheduleAll() {
            com.meltatec.teflylife.base.RealmHelper.openRealm()?.use {
                DebugLog.verbose(TAG, "schedule all baby first time remind")
                // cancel existing jobs
                runSafely {
                    // Runs before the push check, so a user with push disabled ends up with no
                    // pending reminders at all.
                    WorkManager.getInstance().cancelAllWorkByTag(TAG)
                }
                val user = UserHelper.instance.loadMySelf()
                if (user != null && !user.pushEnabled) {
                    // This return leaves scheduleAll from inside use, which still closes the
                    // Realm. A null user does not stop scheduling.
                    return
                }

                //schedule
                val babyList = RealmHelper.query(Baby()) {
                    it.equalTo("isBorn", true)
                }
                babyList.forEach { baby ->
                    val remind = reminderFor(baby)
                    if (remind != null) {
                        scheduleReminder(baby.uuid, remind.remindTime, remind.remindType)
                        DebugLog.verbose(
                                TAG,
                                "schedule baby first time remind: ${baby.name}, uuid: ${baby.uuid}, ${remind.remindTime}, ${remind.remindType}"
                        )
                    }
                }
            }
        }

        /**
         * The reminder builders set their time of day from RemindTimeHelper.defaultRemindTime.
         * Their type strings are the keys that doWork switches on.
         */
        fun hundredDayReminder(babyBirthday: LocalDate): BabyFirstRemind {
            val remindDate = babyBirthday.plusDays(100)
            return BabyFirstRemind(
                    remindDate.toDateTime(RemindTimeHelper.defaultRemindTime), "baby_100_days"
            )
        }

        fun sevenDayReminder(babyBirthday: LocalDate): BabyFirstRemind {
            val remindDate = babyBirthday.plusDays(7)
            return BabyFirstRemind(
                    remindDate.toDateTime(RemindTimeHelper.defaultRemindTime), "baby_7_days"
            )
        }

        fun birthdayReminder(babyBirthday: LocalDate): BabyFirstRemind {
            var remindDate = babyBirthday
            // From the birth date onward the reminder moves to the next birthday after today.
            // Before that date, the birth date itself is used.
            var years = 0
            // With an age of 3 years 2 months, years climbs to 4 and the fourth birthday is used.
            // On the birthday itself, >= moves it on by one more year.
            while (LocalDate.now() >= remindDate) {
                years++
                remindDate = babyBirthday.plusYears(years)
            }
            return BabyFirstRemind(
                    remindDate.toDateTime(RemindTimeHelper.defaultRemindTime), "baby_birthday"
            )
        }

        fun oneMonthReminder(babyBirthday: LocalDate): BabyFirstRemind {
            // Joda clamps to the last valid day, so a birth on the 31st of a month followed by a
            // 30-day month lands on the 30th.
            val remindDate = babyBirthday.plusMonths(1)
            return BabyFirstRemind(
                    remindDate.toDateTime(RemindTimeHelper.defaultRemindTime), "baby_one_month"
            )
        }

        /**
         * Only one milestone is chosen per baby. For example, an age of 3 days gives the 7-day
         * reminder, 20 days gives one month, 40 days gives 100 days, and 400 days gives the next
         * birthday.
         */
        private fun reminderFor(baby: Baby): BabyFirstRemind? {
            // A baby with no parsable birthday gets no reminder.
            val birthday = baby.birthDayAsLocalDate ?: return null
            val today = LocalDate.now()
            val age = Days.daysBetween(birthday, today).days
            return if (age < 7) {
                sevenDayReminder(birthday)
            } else if (age >= 7 && today < birthday.plusMonths(1)) {
                oneMonthReminder(birthday)
            } else if (age < 100) {
                hundredDayReminder(birthday)
            } else if (age > 100) {
                birthdayReminder(birthday)
            } else {
                // Reached only when the age is exactly 100 days, so no reminder is scheduled for
                // that baby on that day.
                null
            }
        }

        private fun scheduleReminder(babyUuid: String, time: DateTime, remindType: String) {
            // This is the delay in milliseconds from now until the reminder time. A negative value
            // means the time has already passed.
            val executionTime = time.millis - DateTime.now().millis
            // skip reminders that are due within a minute or already passed
            if (executionTime <= 60000) {
                return
            }
            // Reminders more than 180 days away, usually distant birthdays, are not enqueued. They
            // can only be picked up by a later scheduleAll call.
            if (executionTime > TimeUnit.DAYS.toMillis(180L)) {
                DebugLog.debugTagged(TAG, "jop execution time > ${executionTime / TimeUnit.DAYS.toMillis(1)} day")
                return
            }
            val data = Data.Builder()
                    .putString(PARAM_BABY_UUID, babyUuid)
                    .putString(PARAM_REMIND_TYPE, remindType)
                    .putLong(PARAM_REMIND_DATE_TIME, time.millis)
                    .build()

            runSafely {
                DebugLog.verbose(TAG, "executionTime:${executionTime}")
                // The delay is truncated to whole seconds; for example, 90,500 ms becomes 90 s.
                val workRequest: OneTimeWorkRequest =
                        OneTimeWorkRequest.Builder(BabyFirstTimeRemindJob::class.java)
                                .addTag(TAG)
                                .setInputData(data)
                                .setInitialDelay(
                                        (executionTime / 1000),
                                        TimeUnit.SECONDS
                                )
                                .build()
                WorkManager.getInstance().enqueue(workRequest)
            }
        }

        /**
         * A fresh random id means each run stores a new message rather than updating an old one.
         * The url is a deep link carrying the baby's uuid as a query parameter.
         */
        private fun createMessage(baby: Baby, title: String, content: String): SystemMessage {
            val message = SystemMessage()
            message.id = UUID.randomUUID().toString()
            message.title = title
            message.createdAt = Date()
            message.content = content
            message.url = AppConfig.newSchemeUriBuilder()
                    .appendEncodedPath("baby_timeline_by_uuid")
                    .appendQueryParameter("baby_uuid", baby.uuid)
                    .build().toString()
            return message
        }
    }

    /**
     * Whenever the Elvis on the use block sees null, as when openRealm returns null, the method
     * returns failure and does not reschedule. Otherwise it always reschedules and reports
     * success, even if no message was produced.
     */
    override fun doWork(): Result {
        DebugLog.verbose(TAG, "doWork:${inputData}")
        com.meltatec.teflylife.base.RealmHelper.openRealm()?.use {
            runSafely {
                // skip reminders whose scheduled time has been delayed too long
                if (RemindTimeHelper.isRemindTimeDelayed(inputData)) {
                    // This only leaves the runSafely block, so the method still reaches
                    // scheduleAll and returns success.
                    return@runSafely
                }
                // to receive a bitmap for the large icon, subscribe to the DataSource
                // and wait for the bitmap to be ready.
                val babyUuid = inputData.getString(PARAM_BABY_UUID) ?: ""
                val remindType = inputData.getString(PARAM_REMIND_TYPE) ?: ""
                val baby = RealmHelper.queryFirst(Baby()) {
                    it.equalTo("uuid", babyUuid)
                } ?: return@runSafely
                val message: SystemMessage? = when (remindType) {
                    "baby_7_days" -> {
                        val title = StringUtils.getString(
                                R.string.baby_first_seven_title, baby.name
                        )
                        val content = StringUtils.getString(
                                R.string.baby_first_seven_content, baby.name
                        )
                        createMessage(baby, title, content)
                    }
                    "baby_one_month" -> {
                        val title = StringUtils.getString(
                                R.string.baby_first_month_title, baby.name
                        )
                        val content = StringUtils.getString(
                                R.string.baby_first_month_content, baby.name
                        )
                        createMessage(baby, title, content)
                    }
                    "baby_100_days" -> {
                        val title = StringUtils.getString(
                                R.string.baby_first_100_title, baby.name, baby.name
                        )
                        val content = StringUtils.getString(R.string.baby_first_100_content)
                        createMessage(baby, title, content)
                    }
                    "baby_birthday" -> {
                        val title = StringUtils.getString(
                                R.string.baby_birthday_title, baby.name
                        )
                        val content = StringUtils.getString(
                                R.string.baby_birthday_content, baby.name
                        )
                        createMessage(baby, title, content)
                    }
                    else -> null
                }
                if (message != null) {
                    // The message is saved and the count event is posted even when push is
                    // disabled. Only the notification depends on pushEnabled.
                    RealmHelper.save(message)
                    RxBus.get().post("update_message_count", "")
                    val user = UserHelper.instance.loadMySelf()
                    if (user == null || user.pushEnabled) {
                        // The image load is asynchronous, so doWork can return and scheduleAll can
                        // run before the notification appears.
                        val source: DataSource<CloseableReference<CloseableImage>>
                        if (baby.avatar != null) {
                            source = Fresco.getImagePipeline().fetchDecodedImage(
                                    ImageRequest.fromUri(baby.avatar),
                                    null
                            )
                        } else {
                            source = Fresco.getImagePipeline().fetchDecodedImage(
                                    ImageRequest.fromUri("res:///2131231233"),
                                    null
                            )
                        }
                        // Delivery runs on the UI thread. Both outcomes show the notification,
                        // with a large icon only when decoding succeeded.
                        source.subscribe(object : BaseBitmapDataSubscriber() {
                            override fun onNewResultImpl(bitmap: Bitmap?) {
                                showNotification(message, babyUuid, remindType, bitmap)
                            }

                            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                                // No cleanup required here.
                                showNotification(message, babyUuid, remindType, null)
                            }
                        }, UiThreadImmediateExecutorService.getInstance())
                    }
                }
            }
        } ?: return Result.failure()
        // schedule again
        scheduleAll()
        return Result.success()
    }

    /**
     * Called from the Fresco subscriber, and it posts the message-count event a second time after
     * doWork's post.
     */
    private fun showNotification(message: SystemMessage, babyUuid: String, remindType: String, bitmap: Bitmap?) {
        DebugLog.verbose(TAG, "showNotification:${babyUuid}")
        RxBus.get().post("update_message_count", "")
        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        // On API 26 and later, the builder is tied to a high-importance channel with badge, lights
        // and vibration enabled. Older versions get a plain builder.
        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "channel_baby_first"
            var channel = NotificationChannel(
                    channelId,
                    StringUtils.getString(R.string.message_system),
                    NotificationManager.IMPORTANCE_HIGH
            )
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.setBypassDnd(false)
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            NotificationHelper.createChannelNotificationBuilder(applicationContext, channel)
        } else {
            NotificationHelper.createNotificationBuilder(applicationContext)
        }
        mBuilder.setContentTitle(message.title)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message.content)
        mBuilder.setStyle(bigTextStyle)
        mBuilder.setContentText(message.content)
        mBuilder.priority = NotificationCompat.PRIORITY_HIGH
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        // The category sent with the intent and analytics is the milestone day count. Birthday
        // reminders send null.
        val category = when (remindType) {
            "baby_7_days" -> {
                "7"
            }
            "baby_one_month" -> {
                "30"
            }
            "baby_100_days" -> {
                "100"
            }
            else -> null
        }
        // A content intent is attached only when a url exists and the helper returns a non-null
        // PendingIntent.
        message.url?.let {
            val pi = NotificationHelper.createPendingIntent(
                    applicationContext,
                    1002,
                    it,
                    "baby_milestone",
                    category
            )
            if (pi != null) {
                mBuilder.setContentIntent(pi)
            }
        }
        if (bitmap != null) {
            mBuilder.setLargeIcon(bitmap)
        }
        notificationManagerCompat.notify(
                ("bb_first_${babyUuid}").hashCode(),
                mBuilder.build()
        )
        AnalyticsTracker.logNotificationReceived(
                App.getAppContext(),
                "baby_milestone",
                category
        )
    }
}
