/*
 * Schedules and shows reminders that prompt the user to post about each baby at weekly steps after
 * the baby's latest post. scheduleForAllBabies cancels every request tagged TAG, then enqueues one
 * delayed one-time request per baby whose latest post is at most 28 days old. When WorkManager
 * runs doWork, it drops runs that fired too far from the planned time. Otherwise it picks texts by
 * weeks since the upload and shows a notification with the baby's avatar once Fresco returns it.
 * doWork stores the reminder day in prefs, and scheduleForBaby reads it back so that a reminder
 * already shown today moves the next one a full week out.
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
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.facebook.datasource.DataSource
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.MathUtils
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.pushEnabled
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.meltatec.teflylife.ui.timeline.PostDateComparator
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.Days
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import unnamed.RealmHelper
import com.facebook.imagepipeline.request.ImageRequest
import unnamed.AnalyticsTracker
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.common.references.CloseableReference

class BabyUploadRemindJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        private const val TAG = "BabyUploadRemindJob"


        fun schedule() = scheduleForAllBabies()

        fun scheduleForAllBabies() {
            com.meltatec.teflylife.base.RealmHelper.openRealm()?.use {
                runSafely {
                    // Cancelling first makes each reschedule replace the earlier requests instead
                    // of adding a second request per baby.
                    WorkManager.getInstance().cancelAllWorkByTag(TAG)
                }
                val me = UserHelper.instance.loadMySelf()
                // A missing user is treated like one with push enabled, so scheduling still goes
                // ahead.
                if (me == null || me.pushEnabled) {
                    val babies = RealmHelper.queryAll(Baby())
                    babies.forEach {
                        scheduleForBaby(it)
                    }
                }
            }
        }

        private fun scheduleForBaby(baby: Baby) {
            val bundleCompat = Data.Builder()
            bundleCompat.putString("baby_uuid", baby.uuid)

            // A baby with no posts gets no request at all.
            val posts = RealmHelper.query(Post()) { realm ->
                realm.equalTo("babyUUID", baby.uuid)
            }
            if (posts.isNotEmpty()) {
                // The post that sorts first under PostDateComparator supplies the reference date.
                val lastPost = posts.sortedWith(PostDateComparator()).first()
                val date = lastPost.createAt
                if (date != null) {
                    val now = DateTime.now()
                    val daysBetween = Days.daysBetween(date, now).days
                    DebugLog.verbose(TAG, "daysBetween:$daysBetween")
                    if (daysBetween > 28) return // 如果存在最后一条记录大于28天，则忽略
                    // Delay up to the next whole week since that post. For example, 10 days gives
                    // 10 % 7 = 3 and a delay of 4, so it fires on day 14. 14 days gives 0, so it
                    // fires now. 0 days gives a delay of 7.
                    var delayDays = if (daysBetween > 0 && daysBetween % 7 == 0) 0 else 7 - daysBetween % 7
                    // 如果今天已经执行过一次，则重新计算时间
                    val lastRemindDate = DateTime(App.getApi().getPrefs().getLong("baby_last_upload_remind_date", 0L))
                    // Only the day-of-year is compared. A reminder already stored for today pushes
                    // this one to 7 days, regardless of the weekly offset.
                    if (lastRemindDate.dayOfYear() == now.dayOfYear()) {
                        delayDays = 7
                    }
                    // A zero-day delay becomes one second. The value is converted to seconds when
                    // the request is built.
                    val delay = if (delayDays > 0) delayDays * 24 * 60 * 60 * 1000L else 1000L
                    bundleCompat.putLong("baby_last_upload_date", date.millis)
                    val remindDate = now.plusDays(delayDays)
                    // doWork checks the run time against this planned time through
                    // RemindJobUtils.isRemindTimeDelayed.
                    bundleCompat.putLong("remind_date_time", remindDate.millis)
                    val data = bundleCompat.build()
                    runSafely {
                        DebugLog.verbose(TAG, "executionTime:$delay")
                        val job = OneTimeWorkRequest.Builder(BabyUploadRemindJob::class.java)
                            .addTag(TAG)
                            .setInputData(data)
                            .setInitialDelay(delay / 1000L, TimeUnit.SECONDS)
                            .build()
                        WorkManager.getInstance().enqueue(job)
                    }
                }
            }
        }
    }


    override fun doWork(): Result {
        DebugLog.verbose(TAG, "doWork:" + inputData.toString())
        com.meltatec.teflylife.base.RealmHelper.openRealm()?.use {
            // The lambda treats the run as late when the planned and actual times are more than
            // one whole day apart, in either direction. A run judged late ends as success and
            // shows nothing.
            if (RemindJobUtils.isRemindTimeDelayed(inputData) { expect, now ->
                    val daysDelay = Days.daysBetween(expect, now).days
                    abs(daysDelay) > 1
                }) return Result.success()
            val babyUUID = inputData.getString("baby_uuid") ?: ""
            val baby = RealmHelper.queryFirst(Baby()) { realm ->
                realm.equalTo("uuid", babyUUID)
            } ?: return Result.success()
            val lastUploadDate = inputData.getLong("baby_last_upload_date", 0L)
            val dateTimeNow = DateTime.now()
            // Days are counted from the upload date stored at scheduling time, not from a fresh
            // query of posts.
            val daysBetween = Days.daysBetween(DateTime(lastUploadDate), DateTime(dateTimeNow)).days

            // This is stored before the week check. A run outside weeks 1..4 still counts as
            // today's reminder for the next scheduling.
            App.getApi().getPrefs().putLong("baby_last_upload_remind_date", dateTimeNow.millis)
            DebugLog.verbose(
                    TAG,
                    "onRunJob daysBetween:$daysBetween"
            )
            // Weeks since the last upload. Only 7 to 34 days (index 1..4) produce a notification.
            val index = MathUtils.floorDiv(daysBetween, 7)
            // For example, 20 days gives floorDiv(20, 7) = 2, which selects the 14-day texts. 35
            // days gives 5, so nothing is shown.
            if (index in 1..4) {
                var title = ""
                var content = ""
                when (index) {
                    1 -> {
                        title = StringUtils.getString(R.string.remind_baby_upload_title_7days)
                        content = StringUtils.getString(R.string.remind_baby_upload_content_7days)
                    }
                    2 -> {
                        title = StringUtils.getString(R.string.remind_baby_upload_title_14days)
                        content = StringUtils.getString(R.string.remind_baby_upload_content_14days)
                    }
                    3 -> {
                        title = StringUtils.getString(R.string.remind_baby_upload_title_21days)
                        content = StringUtils.getString(R.string.remind_baby_upload_content_21days)
                    }
                    4 -> {
                        title = StringUtils.getString(R.string.remind_baby_upload_title_28days)
                        content = StringUtils.getString(R.string.remind_baby_upload_content_28days)
                    }
                }

                // Without an avatar, a bundled resource URI is requested instead.
                val request = if (baby.avatar != null) ImageRequest.fromUri(baby.avatar) else ImageRequest.fromUri("res:///2131231233")
                // Both callbacks show the notification. On failure it is shown without a large
                // icon, so a broken image never suppresses the reminder.
                val dataSubscriber: BaseBitmapDataSubscriber = object : BaseBitmapDataSubscriber() {
                    override fun onNewResultImpl(bitmap: Bitmap?) {
                        showNotification(title, content, babyUUID, index, bitmap)
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        showNotification(title, content, babyUUID, index, null)
                    }
                }
                // The fetch completes asynchronously on the UI thread. doWork returns success
                // without waiting for the image.
                Fresco.getImagePipeline().fetchDecodedImage(request, null)
                        .subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance())
            }
            return Result.success()
        }
        // Failure is reached only when the Realm could not be opened.
        return Result.failure()
    }

    private fun showNotification(title: String, content: String, babyUUID: String, index: Int, iconBitmap: Bitmap?) {
        DebugLog.verbose(TAG, "showNotification")
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is fixed, so every baby's reminder shares one high-importance channel
            // with badge, lights and vibration.
            val channel = NotificationChannel("channel_baby_upload_remind", StringUtils.getString(R.string.message_system), NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.setBypassDnd(false)
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            builder = NotificationHelper.createChannelNotificationBuilder(applicationContext, channel)
        } else {
            builder = NotificationHelper.createNotificationBuilder(applicationContext)
        }
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        // Week count as days, e.g. index 2 gives "14". It is passed both to the intent and to
        // AnalyticsTracker.logNotificationReceived.
        val daysBetween = (index * 7).toString()
        // The tap deep-links to the baby's timeline through the app scheme with baby_uuid as a
        // query parameter. The request code is fixed at 1003.
        val pi = NotificationHelper.createPendingIntent(applicationContext, 1003, AppConfig.newSchemeUriBuilder().appendEncodedPath("baby_timeline_by_uuid").appendQueryParameter("baby_uuid", babyUUID).build().toString(), "remind_upload_photo", daysBetween)
        // When no intent could be built, the notification is still shown but does nothing when
        // tapped.
        if (pi != null) {
            builder.setContentIntent(pi)
        }
        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap)
        }

        NotificationManagerCompat.from(applicationContext)
            .notify(("bb_upload_remind_$babyUUID").hashCode(), builder.build())
        // Receipt is logged right after posting, tagged with the same source name and day count
        // that the intent carries.
        AnalyticsTracker.logNotificationReceived(App.getAppContext(), "remind_upload_photo", daysBetween)
    }
}
