/*
 * Schedules and delivers vaccine reminders as one-time WorkManager jobs, with one pending job per
 * baby. scheduleBabyVaccines picks the baby's next open vaccine through findNextVaccine, cancels
 * the baby's earlier job and enqueues a new one timed for 10:00 on that vaccine's reminder date.
 * It passes ids, text and the planned time as input data. When the job runs, doWork posts a
 * notification if the baby's vaccine reminders are enabled and then schedules again, so each run
 * chains to the next. scheduleAllBabyVaccines rebuilds the jobs of every born baby whose sync
 * status is none.
 */
package com.meltatec.teflylife.jop

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.RealmHelper
import com.meltatec.teflylife.base.ReminderSettings
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.chrono.ISOChronology
import unnamed.AnalyticsTracker
import unnamed.MessageManager
import java.util.concurrent.TimeUnit

/**
 * Runs once per scheduled reminder; its input is built by scheduleBabyVaccines.
 */
class VaccinesRemindJob(context: Context, workerParams: WorkerParameters) :
  Worker(context, workerParams) {
  override fun doWork(): Result {
    DebugLog.verbose("VaccinesRemindJob", "doWork: " + inputData.toString())
    // The realm is opened for the whole run and closed afterwards; if it cannot be opened, nothing
    // is done, yet the work still reports success.
    val realm = RealmHelper.openRealm()
    if (realm != null) {
      runSafely {
        // A run too far from its planned "remind_date_time" posts nothing, but still enqueues the
        // baby's next reminder.
        if (RemindJobUtils.isRemindTimeDelayed(inputData)) {
          inputData.getString("baby_id")?.takeIf { it.isNotBlank() }?.let { scheduleBabyVaccines(it) }
          return@runSafely
        }
        val babyId = inputData.getString("baby_id")
        val vaccineId = inputData.getString("vaccine_id")
        val notificationContent = inputData.getString("notification_content") ?: ""
        // Input with no ids rebuilds the jobs of all babies instead of notifying.
        if (babyId.isNullOrBlank() || vaccineId.isNullOrBlank()) {
          scheduleAllBabyVaccines()
          return@runSafely
        }
        // When reminders are off for this baby, nothing is posted, but the next job is still
        // scheduled below.
        if (ReminderSettings.isVaccinesEnabled(babyId)) {
          val schemeUri = AppConfig.newSchemeUriBuilder()
            .appendEncodedPath("vaccine_detail")
            .appendQueryParameter("baby_id", babyId)
            .appendQueryParameter("vaccine_id", vaccineId)
            .build()
            .toString()
          val nb = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
              "channel_vaccines",
              ResourceUtils.getString(R.string.vaccine_remind),
              NotificationManager.IMPORTANCE_HIGH
            )
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.setBypassDnd(false)
            channel.enableVibration(true)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            NotificationHelper.createChannelNotificationBuilder(
              applicationContext,
              channel
            )
          } else {
            NotificationHelper.createNotificationBuilder(applicationContext)
          }
          nb.setContentTitle(ResourceUtils.getString(R.string.vaccine_remind))
          nb.setContentText(notificationContent)
          val pi = NotificationHelper.createPendingIntent(
            applicationContext,
            1001,
            schemeUri,
            "remind_vaccine"
          )
          if (pi != null) {
            nb.setContentIntent(pi)
          }
          NotificationManagerCompat.from(applicationContext)
            .notify(("vaccines_" + babyId).hashCode(), nb.build())
          MessageManager.addVaccineReminder(notificationContent, schemeUri)
          AnalyticsTracker.logEvent(
            App.getInstance(),
            "remind_vaccine"
          )
        }
        // Chains the next reminder, chosen by findNextVaccine from the current time.
        scheduleBabyVaccines(babyId)
      }
      realm.close()
    }
    return Result.success()
  }

  companion object {
    /**
     * The same 10:00 as RemindJobUtils.defaultRemindTime.
     */
    val defaultRemindTime: LocalTime = LocalTime(10, 0, 0, 0, ISOChronology.getInstance())

    /** The time of day that reminder dates are taken at. */
    fun getZone(): LocalTime = defaultRemindTime

    fun schedule() = scheduleAllBabyVaccines()

    fun schedule(babyId: String) = scheduleBabyVaccines(babyId)

    private fun buildWorkTag(babyId: String): String {
      return "VaccinesRemindJob_$babyId"
    }

    fun scheduleAllBabyVaccines() {
      // use closes the realm once the loop ends.
      RealmHelper.openRealm()?.use {
        DebugLog.verbose("VaccinesRemindJob", "schedule all baby vaccines remind")
        // WorkManager tags each request with its worker's class name, so this cancels every baby's
        // pending job before rescheduling.
        WorkManager.getInstance().cancelAllWorkByTag(VaccinesRemindJob::class.java.name)
        val babies = unnamed.RealmHelper.query(
          Baby()
        ) { it.equalTo("isBorn", true) }
        for (item in babies) {
          val id = item.id
          // Only babies that have an id and whose sync status is none get a job.
          if (item.getSyncStatus() != SyncStatus.none || id == null) {
            continue
          }
          scheduleBabyVaccines(id)
        }
      }
    }

    /**
     * Returns the first vaccine of the baby that is not yet inoculated and whose
     * reminder time lies in the future, or null if the user is not the baby's admin.
     */
    fun findNextVaccine(babyId: String): VaccinesData? {
      val baby =
        unnamed.RealmHelper.queryFirst(
          Baby()
        ) { it.equalTo("id", babyId) }
      if (baby == null) {
        return null
      }
      if (!baby.isUserAdmin()) {
        return null
      }
      val items = baby.getBabyVaccines()
      if (items == null) {
        return null
      }
      for (item in items) {
        val vaccines = item.getData()
        if (vaccines == null) {
          continue
        }
        for (vaccine in vaccines) {
          if (vaccine.getInoculationStatus() == true) {
            continue
          }
          // Only the date part of the reminder time counts, read in the default time zone and then
          // set to 10:00. Once 10:00 on that day has passed, the vaccine is skipped. The first
          // match in group order wins, which need not be the earliest date.
          val time = LocalDate.fromDateFields(vaccine.getReminderTime())
            .toDateTime(defaultRemindTime)
          if (time.compareTo(DateTime.now()) > 0) {
            return VaccinesData(baby, vaccine)
          }
        }
      }
      return null
    }

    /**
     * Recomputes and replaces the baby's pending reminder; it is called both through schedule and
     * from doWork.
     */
    fun scheduleBabyVaccines(babyId: String) {
      val tag = buildWorkTag(babyId)
      DebugLog.verbose("VaccinesRemindJob", "schedule baby vaccines babyId: $babyId")
      // Cancelling first keeps at most one pending job under this baby's tag.
      runSafely { WorkManager.getInstance().cancelAllWorkByTag(tag) }
      val nextVaccine = findNextVaccine(babyId)
      if (nextVaccine == null) {
        return
      }
      val time =
        LocalDate.fromDateFields(nextVaccine.vaccine.getReminderTime())
          .toDateTime(defaultRemindTime)
      val time2 = time.millis - DateTime.now().millis
      // Time may have passed since findNextVaccine checked.
      if (time2 <= 0L) {
        return
      }
      // Reminders further than 180 days ahead are not scheduled
      if (time2 > TimeUnit.DAYS.toMillis(180)) {
        DebugLog.debugTagged(
          "VaccinesRemindJob",
          "jop execution time > " + time2 / TimeUnit.DAYS.toMillis(1) + " day"
        )
        return
      }
      DebugLog.verbose("VaccinesRemindJob", "schedule baby vaccines time: $time")
      // remind_date_time lets isRemindTimeDelayed compare the actual run with this plan.
      val inputData = Data.Builder()
        .putString("baby_id", babyId)
        .putString("baby_name", nextVaccine.baby.getName())
        .putString("vaccine_id", nextVaccine.vaccine.getId())
        .putString(
          "notification_content",
          ResourceUtils.getFormattedString(
            R.string.vaccines_notification_remind_content,
            nextVaccine.vaccine.getName()
          )
        )
        .putLong("remind_date_time", time.millis)
        .build()
      runSafely {
        // The delay is cut to whole seconds, so 90,500 ms becomes 90 s.
        val work =
          OneTimeWorkRequest.Builder(VaccinesRemindJob::class.java)
            .addTag(tag)
            .setInputData(inputData)
            .setInitialDelay(time2 / 1000, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance().enqueue(work)
      }
    }
  }
}
