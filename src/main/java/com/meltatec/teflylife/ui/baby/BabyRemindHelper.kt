/*
 * Builds the reminder shown on the baby page for an upcoming vaccine or pregnancy check. Each load
 * method does its work on the io scheduler and picks the item through the find and create methods.
 * It then passes the result to a callback on the main thread, or null on any failure. Vaccines
 * come from the baby's own list. Checks come from the local Realm store, and are fetched through
 * AntenatalRemindHelper first when none is stored yet for the baby. Each create method picks a
 * "tomorrow" text when today is before the item's day, and a "week" text otherwise.
 */
package com.meltatec.teflylife.ui.baby

import android.annotation.SuppressLint
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.Vaccine
import com.meltatec.teflylife.data.model.VaccineGroup
import com.meltatec.teflylife.data.model.data
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.ui.antenatal.AntenatalRemindHelper
import com.meltatec.teflylife.ui.baby.data.BabyPageRemind
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.joda.time.LocalDate
import unnamed.RealmHelper

class BabyRemindHelper {

    /**
     * Shared by isWithinDays, which overwrites its time on every call, so no earlier state carries
     * over.
     */
    private val calendar = Calendar.getInstance()

    private fun findFirstCheck(
        localDateNow: LocalDate,
        babyId: String?
    ): PregnancyCheck? {
        val now = localDateNow.toDate().time
        DebugLog.verbose("remind", "findFirstCheck now : ${TimeUtils.formatDateWithPattern(now,"yyyy-MM-dd")}")
        // 0 means no candidate yet; after a match it holds the checkAt time of the best check so
        // far.
        var findCheckAt: Long = 0
        var findCheck: PregnancyCheck? = null
        // Only checks for this baby that are neither reminded nor already done are considered.
        RealmHelper.query(PregnancyCheck()) {
            it.equalTo("babyId", babyId)
        }.filterNot { it.isReminded || it.isCheck }.forEach { check ->
            check.checkAt?.run {
                DebugLog.verbose("remind", "findFirstCheck checkAt time : ${TimeUtils.formatDateWithPattern(time,"yyyy-MM-dd")}")
                // The window runs from one day before to two days after the check, compared by
                // calendar day in isWithinDays.
                val start = time - TimeUnit.DAYS.toMillis(1)
                val end = time + TimeUnit.DAYS.toMillis(2)
                DebugLog.verbose("remind", "findFirstCheck start : ${TimeUtils.formatDateWithPattern(start,"yyyy-MM-dd")}")
                DebugLog.verbose("remind", "findFirstCheck end : ${TimeUtils.formatDateWithPattern(end,"yyyy-MM-dd")}")
                // Once a match exists, checks at the same or a later time are skipped, so the
                // earliest matching check wins in any query order; with checks on the 10th and
                // 11th and today the 10th, the 10th is returned.
                if (time >= findCheckAt && findCheckAt != 0L) {
                    return@forEach
                }
                if (isWithinDays(now, start, end)) {
                    findCheckAt = time
                    findCheck = check
                }
            }
        }
        DebugLog.verbose("remind", "findCheck:${findCheck!=null}")
        return findCheck
    }

    fun createVaccineRemind(
        localDateNow: LocalDate,
        vaccines: List<VaccineGroup>
    ): BabyPageRemind? {
        return findFirstVaccine(localDateNow, vaccines)?.run {
            val dateNow = localDateNow.toDateTime(VaccinesRemindJob.getZone())
            // Inside run, the right side reads the vaccine's own reminderTime and reduces it to
            // its day in the job's zone.
            val reminderTime =
                LocalDate.fromDateFields(reminderTime).toDateTime(VaccinesRemindJob.getZone())
            // Today before the reminder day, e.g. the 9th against the 10th, gives the tomorrow
            // text; the reminder day itself or up to five days after it gives the week text.
            val remindText =
                if (dateNow < reminderTime) {
                    ResourceUtils.getString(R.string.remind_tomorrow_vaccine)
                } else {
                    ResourceUtils.getString(R.string.remind_week_vaccine)
                }
            BabyPageRemind(remindText, name)
        }
    }


    fun createCheckRemind(localDateNow: LocalDate, babyId: String?): BabyPageRemind? {
        return findFirstCheck(localDateNow, babyId)?.run {
            val dateNow = localDateNow
            // findFirstCheck only returns checks whose window, one day before to two after,
            // includes today, so a today earlier than this day means the day before.
            val reminderTime = LocalDate(checkAt)
            val remindText =
                if (dateNow < reminderTime) {
                    ResourceUtils.getString(R.string.remind_tomorrow_pregnancy_check)
                } else {
                    ResourceUtils.getString(R.string.remind_week_pregnancy_check)
                }
            BabyPageRemind(remindText, name)
        }
    }

    /**
     * Compares year and day-of-year together and ignores time of day. For example, start on day
     * 99, end on day 102 and now on day 100 of the same year gives true.
     */
    private fun isWithinDays(now: Long, start: Long, end: Long): Boolean {
        calendar.timeInMillis = now
        val yearNow = calendar[Calendar.YEAR]
        val dayNow = calendar[Calendar.DAY_OF_YEAR]
        calendar.timeInMillis = start
        val yearStart = calendar[Calendar.YEAR]
        val dayStart = calendar[Calendar.DAY_OF_YEAR]
        calendar.timeInMillis = end
        val yearEnd = calendar[Calendar.YEAR]
        val dayEnd = calendar[Calendar.DAY_OF_YEAR]
        // year * 1000 + day-of-year gives one increasing number per day because day of year never
        // exceeds 366; day 365 of one year stays below day 1 of the next.
        return yearStart * 1000 + dayStart <= yearNow * 1000 + dayNow &&
            yearEnd * 1000 + dayEnd >= yearNow * 1000 + dayNow
    }

    /**
     * Returns the first not-yet-inoculated vaccine in group and item order whose window includes
     * today; unlike findFirstCheck it does not look for the earliest one.
     */
    private fun findFirstVaccine(date: LocalDate, vaccines: List<VaccineGroup>): Vaccine? {
        val dateNow = date.toDateTime(VaccinesRemindJob.getZone())
        DebugLog.verbose("remind","findFirstVaccine now : $dateNow")
        for (vaccine in vaccines) {
            vaccine.data?.forEach { item ->
                val reminderTime = LocalDate.fromDateFields(item.reminderTime)
                val start = reminderTime.minusDays(1).toDateTime(VaccinesRemindJob.getZone())
                // start, end and dateNow are all the start of their day in the job's zone, so the
                // inclusive window covers the day before through five days after the reminder day.
                val end = reminderTime.plusDays(5).toDateTime(VaccinesRemindJob.getZone())
                DebugLog.verbose("remind","findFirstVaccine reminderTime : $reminderTime")
                DebugLog.verbose("remind","findFirstVaccine start : $start")
                DebugLog.verbose("remind","findFirstVaccine end : $end")
                if (!item.inoculationStatus) {
                    if (dateNow.compareTo(start) >= 0 && dateNow.compareTo(end) <= 0) {
                        DebugLog.verbose("remind","findFirstVaccine")
                        return item
                    }
                }
            }
        }
        return null
    }

    @SuppressLint("CheckResult")
    fun loadVaccineRemind(
        baby: Baby,
        localDateNow: LocalDate,
        callback: (remind: BabyPageRemind?, isConsent: Boolean) -> Unit
    ) {
        Observable.create<BabyPageRemind> { emitter ->
            val babyVaccines = baby.babyVaccines
            if (babyVaccines.isNullOrEmpty()) {
                // This message marks missing vaccine data; the error handler turns it into
                // isConsent = true, while every other outcome passes false.
                emitter.onError(Throwable("getVaccines"))
            } else {
                val remind = createVaccineRemind(localDateNow, babyVaccines)
                if (remind != null) emitter.onNext(remind)
                else emitter.onError(Throwable("babyPageRemind is should null"))
            }
            // After an onError this call has no effect, since the emitter has already terminated.
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.invoke(it, false)
            }, {
                callback.invoke(null, it.message == "getVaccines")
                DebugLog.printStackTrace(it)
            })
    }

    @SuppressLint("CheckResult")
    fun loadCheckRemind(api: Api, baby: Baby, localDateNow: LocalDate, callback: (remind: BabyPageRemind?) -> Unit) {
        Observable.create<BabyPageRemind> { emitter ->
            val hasCheck = RealmHelper.queryFirst(PregnancyCheck()) {
                it.equalTo("babyId", baby.id)
            } != null

            val run = { errorMessage: String ->
                val remind = createCheckRemind(localDateNow, baby.id)
                if (remind != null) emitter.onNext(remind)
                else emitter.onError(Throwable(errorMessage))
            }
            if (hasCheck) {
                run("babyPageRemind is should null")
                emitter.onComplete()
            } else {
                // The emitter is finished inside the fetch callback, so the stream stays open
                // until that callback runs.
                AntenatalRemindHelper.fetchPregnancyChecks(api, baby) { isPass ->
                    if (isPass) run("babyPageRemind is null")
                    else emitter.onError(Throwable("request pregnancy check fail"))
                    emitter.onComplete()
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.invoke(it)
            }, {
                // Missing check data, a failed fetch and no matching check all end here as a null
                // remind; their messages differ only in the log.
                callback.invoke(null)
                DebugLog.printStackTrace(it)
            })
    }
}
