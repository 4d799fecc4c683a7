/*
 * Posts one pregnancy-check reminder notification for a baby and keeps a single future WorkManager
 * request queued for that baby's next check. Each run reads the baby and check ids from its input
 * data and loads both records from Realm. If reminders are enabled for the baby, it marks the
 * check as reminded, shows the notification and records it as a message. It then calls
 * scheduleBabyRemind, which cancels the baby's pending work, finds the earliest future check not
 * yet reminded, and enqueues a delayed request carrying that check's data. Marking the check
 * before rescheduling keeps the chain moving to the following check.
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
import androidx.work.Worker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConstants
import com.meltatec.teflylife.base.ReminderSettings
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import org.joda.time.DateTime
import org.joda.time.LocalDate
import unnamed.AnalyticsTracker
import unnamed.MessageManager
import unnamed.RealmHelper
import java.util.concurrent.TimeUnit

class PregnancyCheckRemindJob(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {


    /**
     * Returns failure only when the Realm cannot be opened. Every early exit inside runSafely,
     * including a missing baby or check, still reports success, so WorkManager never retries a
     * run.
     */
    override fun doWork(): Result {
        DebugLog.verbose("PregnancyCheckRemindJob", "doWork:${inputData}")
        com.meltatec.teflylife.base.RealmHelper.openRealm()?.use {
            runSafely {
                // When the helper reports that the stored remind time has been missed, the run
                // ends without notifying and without rescheduling.
                if (RemindJobUtils.isRemindTimeDelayed(inputData)) {
                    DebugLog.verbose("PregnancyCheckRemindJob", "onRunJob: expire")
                    return@runSafely
                }

                val babyId = inputData.getString("baby_id")
                val checkId = inputData.getString("check_id")
                val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("id", babyId) } ?: return@runSafely
                val check = RealmHelper.queryFirst(PregnancyCheck()) { it.equalTo("id", checkId) } ?: return@runSafely
                
                // 如果宝宝已出生或提醒已发送，不再提醒
                if (baby.isBorn || check.isReminded) return@runSafely

                val content = inputData.getString("notification_content") ?: ""

                // Without a baby id or a check id, every unborn baby is rescheduled instead of
                // one.
                if (babyId.isNullOrBlank() || checkId.isNullOrBlank()) {
                    scheduleAllBabies()
                } else {
                    val isReminderEnabled = ReminderSettings.isPregnancyCheckEnabled(babyId)
                    
                    if (isReminderEnabled) {
                        // 标记为已提醒
                        check.isReminded = true
                        RealmHelper.save(check)
                        
                        val scheme = AppConstants.routeUrlBuilder()
                            .appendEncodedPath("pregnancy_check_list")
                            .appendQueryParameter("baby_id", babyId)
                            .build()
                            .toString()
                        
                        val builder: NotificationCompat.Builder
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val notificationChannel = NotificationChannel(
                                "channel_pregnancy_check",
                                ResourceUtils.getString(R.string.pregnancy_check_remind),
                                NotificationManager.IMPORTANCE_HIGH
                            )
                            notificationChannel.setShowBadge(true)
                            notificationChannel.enableLights(true)
                            notificationChannel.setBypassDnd(false)
                            notificationChannel.enableVibration(true)
                            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                            builder = NotificationHelper.createChannelNotificationBuilder(
                                applicationContext, notificationChannel)
                        } else {
                            builder = NotificationHelper.createNotificationBuilder(applicationContext)
                        }
                        
                        builder.setContentTitle(ResourceUtils.getString(R.string.pregnancy_check_remind))
                        builder.setContentText(content)
                        
                        val pendingIntent = NotificationHelper.createPendingIntent(
                            applicationContext, 1004, scheme, "remind_pregnancy_check")
                        if (pendingIntent != null) {
                            builder.setContentIntent(pendingIntent)
                        }
                        
                        // The id comes from the baby and check ids, so reminders for different
                        // checks stack, while a repeat for the same check replaces the earlier
                        // one.
                        NotificationManagerCompat.from(applicationContext).notify(
                            ("pregnancy_check_${babyId}_${check.id}").hashCode(), builder.build())
                        
                        MessageManager.addPregnancyCheckReminder(content, scheme)
                        AnalyticsTracker.logNotificationReceived(App.instance, "remind_pregnancy_check")
                    }
                    
                    // Runs whether or not the reminder was enabled, so a disabled setting still
                    // advances to the next check.
                    scheduleBabyRemind(baby)
                }
            }
        } ?: return Result.failure()
        return Result.success()
    }



    companion object {
        /**
         * 查找 baby 下一个未提醒的孕检记录（按日期顺序）
         */
        private fun findNextUnremindedCheck(babyId: String): PregnancyCheck? {
            // Only checks whose date is not earlier than the current instant qualify. Of those,
            // the smallest checkAt wins. An empty or all-past list gives null.
            val now = System.currentTimeMillis()
            val checks = RealmHelper.query(PregnancyCheck()) { it.equalTo("babyId", babyId) }
            
            // 过滤出未提醒的
            return checks.filter { !it.isReminded }
                .filter { it.checkAt != null } // 只处理有日期的孕检
                .filter { it.checkAt!!.time >= now } // 只提醒未来的孕检
                .minByOrNull { it.checkAt!!.time } // 查找最早的未提醒孕检
        }

        /**
         * 获取 WorkManager 工作名称
         */
        private fun getWorkName(babyId: String): String {
            // Used as a tag rather than as a unique work name. scheduleBabyRemind cancels by this
            // same string so that each baby keeps at most one pending request.
            return "PregnancyCheckRemindJob_$babyId"
        }

        fun schedule(babyId: String) = scheduleBabyChecks(babyId)

        fun schedule(baby: Baby) = scheduleBabyRemind(baby)

        /**
         * Cancels work tagged with this class's name, then reschedules each unborn baby that has
         * an id and a sync status of none.
         */
        fun scheduleAllBabies() {
            DebugLog.verbose("PregnancyCheckRemindJob", "schedule all baby vaccines remind")
            WorkManager.getInstance().cancelAllWorkByTag(PregnancyCheckRemindJob::class.java.name)
            RealmHelper.query(Baby()) { it.equalTo("isBorn", false) }.forEach { baby ->
                if (baby.id != null && baby.syncStatus == SyncStatus.none) scheduleBabyRemind(baby)
            }
        }

        /**
         * Same filter as scheduleAllBabies but limited to one baby id, and nothing is cancelled
         * here apart from what scheduleBabyRemind cancels.
         */
        fun scheduleBabyChecks(babyId: String) {
            RealmHelper.query(Baby()) { it.equalTo("isBorn", false).equalTo("id", babyId) }.forEach { baby ->
                if (baby.id != null && baby.syncStatus == SyncStatus.none) scheduleBabyRemind(baby)
            }
        }

        /**
         * Synchronized so that two callers cannot interleave their cancel and enqueue steps for a
         * baby.
         */
        @Synchronized
        fun scheduleBabyRemind(baby: Baby) {
            DebugLog.verbose("PregnancyCheckRemindJob", "pregnancy_check_schedule_job")
            runSafely {
                // Cancelled first so that a reschedule replaces the earlier request rather than
                // adding a second one.
                WorkManager.getInstance().cancelAllWorkByTag("PregnancyCheckRemindJob_${baby.id}")
            }
            val check = RealmHelper.queryAll(PregnancyCheck())
            DebugLog.verbose("PregnancyCheckRemindJob", "size: ${check.size}")
            val now = DateTime.now()
            val babyId = baby.id ?: return
            val nextCheck = findNextUnremindedCheck(babyId) ?: return
            val uniqueName = getWorkName(babyId)
            val checkAt = nextCheck.checkAt
            if (checkAt != null) {
                // The remind instant is the check's calendar date at the default remind time, not
                // the stored time of day. A check dated later today can therefore give a remind
                // time that has already passed.
                val nextTime = LocalDate.fromDateFields(checkAt).toDateTime(RemindJobUtils.getDefaultRemindTime())
                val remindTime = nextTime.millis
                val delay = remindTime - now.millis
                // A non-positive delay means the remind time has passed, and nothing is queued.
                // The check also stays unreminded.
                if (delay > 0) {
                    DebugLog.verbose(
                        "PregnancyCheckRemindJob",
                        "schedule baby pregnancy_check babyId: ${baby.id} check_id: ${nextCheck.id}"
                    )
                    val data = Data.Builder().apply {
                        putString("baby_id", baby.id)
                        putString("check_id", nextCheck.id)
                        putString("pregnancy_check_id", nextCheck.id)
                        // Stored with a zero fallback, although checkAt is already known to be
                        // non-null in this branch.
                        putLong("check_at", nextCheck.checkAt?.time ?: 0L)
                        putInt("start_week", nextCheck.startWeek)
                        putInt("end_week", nextCheck.endWeek)
                        putBoolean("is_custom", nextCheck.checkAt != null)
                        val content = ResourceUtils.getFormattedString(
                            R.string.pregnancy_check_notification_remind_content,
                            nextCheck.name)
                        putString("notification_content", content)
                        // 提醒日期时间（孕检日期当天）
                        putLong("remind_date_time", remindTime)
                    }.build()

                    runSafely {
                        val newWork = OneTimeWorkRequest.Builder(PregnancyCheckRemindJob::class.java).apply {
                            addTag(uniqueName)
                            setInputData(data)
                            // Integer division drops the leftover milliseconds. For example, 90500
                            // ms becomes a 90-second delay, so the work can start up to a second
                            // early.
                            setInitialDelay(delay / 1000, TimeUnit.SECONDS)
                        }.build()
                        WorkManager.getInstance().enqueue(newWork)
                    }
                }
            }
        }
    }
}
