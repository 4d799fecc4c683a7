/*
 * Groups a baby's pregnancy checks by their (startWeek, endWeek) pair. While grouping, it binds
 * each check not yet stored for that baby to the baby, gives it a reminder time and saves it.
 * fetchPregnancyChecks is the network entry point: it requests checks only when none are stored
 * for the baby, and its success handler passes them to groupChecks before the reminder job is
 * scheduled.
 */
package com.meltatec.teflylife.ui.antenatal

import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.PregnancyCheckGroup
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.common.formatPostDateTime
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.LocalTime
import org.joda.time.chrono.ISOChronology
import unnamed.RealmHelper
import unnamed.ResponseMapper
import java.util.Random

object AntenatalRemindHelper {
  private const val TAG = "PregnancyCheckUtils"

  fun groupChecks(checks: List<PregnancyCheck>, baby: Baby): List<PregnancyCheckGroup> {
    val checkGroups = mutableListOf<PregnancyCheckGroup>()
    val pregnancyBabyDate = baby.getPregnancyBabyDate()
    val now = DateTime.now()
    val random = Random()
    for (check in checks) {
      // A check counts as already received when one with the same id is stored for this baby; such
      // a check skips binding, reminder and saving, but is still grouped below.
      val hadBeenReceiveBabyCheckQuery = PregnancyCheckIdQuery(check, baby)
      val hadBeenReceiveBabyCheck: PregnancyCheck? =
          RealmHelper.queryFirst(PregnancyCheck(), hadBeenReceiveBabyCheckQuery)

      // 只绑定新的产检
      if (hadBeenReceiveBabyCheck == null) {
        check.babyId = baby.id
        // 设置提醒
        pregnancyBabyDate?.let { _ ->
          val remindDateTime: DateTime? = if (check.endWeek >= pregnancyBabyDate.weeks) {
            if (check.startWeek > pregnancyBabyDate.weeks) {
              now.plusDays((check.startWeek - pregnancyBabyDate.weeks) * 7 +
                  random.nextInt((check.endWeek - check.startWeek + 1) * 3))
            } else if (check.endWeek - pregnancyBabyDate.weeks + 1 > 1) {
              val avgWeek = (check.endWeek + check.startWeek) / 2
              if (pregnancyBabyDate.weeks >= avgWeek) {
                now.plusDays(1)
              } else {
                now.plusDays(random.nextInt((avgWeek - pregnancyBabyDate.weeks) * 3))
              }
            } else {
              // Current week is the window's last week: the reminder is tomorrow.
              now.plusDays(1)
            }
          } else {
            // If the window has passed, the reminder falls at 10:00 on the day startWeek*7-1 days
            // after baby.pregnancyBabyLocalDate, or is null when that date is null.
            val todayStartTime = baby.pregnancyBabyLocalDate
            val babyDate = todayStartTime?.plusDays(check.startWeek * 7 - 1)
            babyDate?.toDateTime(LocalTime(10, 0, 0, 0, ISOChronology.getInstance()))
          }

          // checkAt stays untouched when remindDateTime is null, and the whole block is skipped
          // when pregnancyBabyDate is null.
          remindDateTime?.let {
            DebugLog.verbose(TAG, "check_start_week:${check.startWeek} check_end_week:${check.endWeek}")
            DebugLog.verbose(TAG, "baby_week:${pregnancyBabyDate.weeks} day:${pregnancyBabyDate.daysWithoutWeeks()}")
            DebugLog.verbose(TAG, "now:${formatPostDateTime(now)} random_remind_date:${formatPostDateTime(remindDateTime)}")
            check.checkAt = remindDateTime.toDate()
          }
        }

        // For a born baby the in-memory check is changed but not saved.
        if (!baby.isBorn()) {
          RealmHelper.save(check)
        }
      }

      // Ungrouped
      if (checkGroups.isEmpty()) {
        val group = PregnancyCheckGroup(check.startWeek, check.endWeek)
        group.checks.add(check)
        checkGroups.add(group)
        continue
      }

      // The linear scan matches the exact week pair, so groups keep first-seen order.
      var insertIndex = -1
      for ((index, group) in checkGroups.withIndex()) {
        if (group.startWeek == check.startWeek && group.endWeek == check.endWeek) {
          insertIndex = index
          break
        }
      }
      if (insertIndex >= 0) {
        checkGroups[insertIndex].checks.add(check)
      } else {
        val group = PregnancyCheckGroup(check.startWeek, check.endWeek)
        group.checks.add(check)
        checkGroups.add(group)
      }
    }

    return checkGroups
  }

  fun buildGroups(checks: List<PregnancyCheck>, baby: Baby) = groupChecks(checks, baby)

  /**
   * Fetch pregnancy checks from the server. It will **only fetch** the checks if the **local database has no checks for the baby**.
   * You should clear the checks before pull them down.
   *
   * @param baby the baby date model
   */
  fun fetchPregnancyChecks(
    api: Api,
    baby: Baby,
    rx: ((Boolean) -> Unit)?
  ) {
    // Without a baby id nothing is fetched and rx is never called.
    baby.id ?: return

    // Any stored check for this baby skips the request and also leaves rx uncalled, so stored
    // checks must be cleared before a refetch.
    RealmHelper.queryFirst(PregnancyCheck(), BabyChecksQuery(baby)) ?: let {
      val req = api.getPregnancyChecks()
          .flatMap(ResponseMapper())
          .subscribeOn(Schedulers.io())
      RequestUtils.subscribeSimple(req, ChecksResultHandler(baby, rx), ChecksFailureHandler(rx))
    }
  }
}
