/*
 * Shows one vaccine's details for one baby and lets a user whose locally stored Baby record marks
 * them as admin toggle whether it was given and change the actual inoculation date. onCreate
 * fetches the detail, caches it in vaccinesDetail and hands it to renderDetail. renderDetail
 * redraws the whole screen and rebinds every click handler each time it runs. The toggle and
 * date-change handlers call the API, update the detail only on success, and then call renderDetail
 * again. A failed request from any of them shows a snackbar and leaves the screen as it was.
 */
package com.meltatec.teflylife.ui.vaccine

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Vaccine
import com.meltatec.teflylife.data.model.VaccinesDetail
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.ui.common.formatIsoDay
import com.meltatec.teflylife.ui.common.toPostParamDateString
import com.meltatec.teflylife.ui.timeline.InoculationStatusChangeEvent
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_vaccines_detail.*
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import com.hwangjr.rxbus.RxBus
import unnamed.MessageManager
import unnamed.bindLifecycle
import unnamed.logEvent
import unnamed.queryFirst
import unnamed.save
import javax.inject.Inject

class VaccinesDetailActivity : ToolbarActivity() {

    private lateinit var babyId: String
    private lateinit var vaccinesId: String
    /**
     * Stays null until the detail request succeeds. The date-change success handler writes to this
     * field rather than to the object captured by renderDetail's closures, so both paths must
     * point to the same instance for the UI to stay consistent.
     */
    private var vaccinesDetail: VaccinesDetail? = null

    @Inject
    lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vaccines_detail)
        App.api.inject(this)
        // Both ids key every API call and the local Baby lookup below. They are non-null
        // properties, so the launching intent has to supply both extras.
        babyId = intent.getStringExtra("baby_id")
        vaccinesId = intent.getStringExtra("vaccines_id")
        api.getVaccinesDetail(babyId, vaccinesId)
            .bindLifecycle(this)
            .subscribeWithContext(this, {
                vaccinesDetail = it.vaccines
                renderDetail(vaccinesDetail)
            }, { _, errorMessage ->
                showSnackbar(errorMessage)
            })
        // Runs as soon as the screen opens, whether or not the detail request succeeds.
        MessageManager.markVaccineMessageRead(vaccinesId)
    }

    /**
     * Sends the negation of the current status. The local flag flips only in the success callback.
     * For example, a status of false sends true, and after success the flag, the redraw and the
     * posted event all carry true.
     */
    private fun requestInoculationToggle(vaccinesDetail: VaccinesDetail) {
        logEvent(AnalyticsEvent.vaccine_detail_check)
        // A null vaccineId makes the tap do nothing apart from the analytics event already logged
        // above.
        vaccinesDetail.vaccineId?.let { vaccId ->
            api
                .changeInoculationStatus(
                    babyId, vaccId,
                    !vaccinesDetail.inoculationStatus
                )
                .bindLifecycle(this)
                .subscribeWithContext(this, {
                    // 请求成功
                    vaccinesDetail.inoculationStatus = !vaccinesDetail.inoculationStatus
                    renderDetail(vaccinesDetail)
                    // Posted after the redraw so that listeners registered for this tag receive
                    // the new status.
                    RxBus.get().post(
                        "inoculation_status_change",
                        InoculationStatusChangeEvent(babyId, vaccId, vaccinesDetail.inoculationStatus)
                    )
                }, { _, errorMessage ->
                    showSnackbar(errorMessage)
                })
        }
    }

    /**
     * A null detail hides the main content and binds nothing. Otherwise every view and listener is
     * reset from the given object, so repeated calls replace the handlers from earlier renders.
     */
    private fun renderDetail(vaccinesDetail: VaccinesDetail?) {
        if (vaccinesDetail == null) {
            layoutVaccinesMainContent.visibility = View.INVISIBLE
            return
        }

        // A missing Baby row counts as not admin. That hides the check icon and the reminder line
        // and disables date editing.
        val baby = Baby().queryFirst { it.equalTo("id", babyId) }
        val isBabyAdmin = baby?.isUserAdmin == true
        ivCheckInoculation.setGoneWhen { !isBabyAdmin }

        layoutVaccinesMainContent.visibility = View.VISIBLE

        tvVaccinesName.text = vaccinesDetail.name

        tvFreeTag.setGoneWhen { !vaccinesDetail.forFree }

        // With no suggested date, tvSuggestDate keeps whatever text it already had.
        if (vaccinesDetail.suggestedInoculationDate != null) {
            tvSuggestDate.text = ResourceUtils.getFormattedString(
                R.string.suggest_vaccines_date,
                formatIsoDay(vaccinesDetail.suggestedInoculationDate)
            )
        }

        if (vaccinesDetail.inoculationStatus) {
            ivCheckInoculation.setImageResource(R.drawable.ic_check_accent)
            tvInoculationStatus.text = ResourceUtils.getString(R.string.inoculated)
            tvInoculationStatus.setTextColor(ContextCompat.getColor(this, R.color.colorAccentPast))
        } else {
            ivCheckInoculation.setImageResource(R.drawable.ic_check_c9)
            tvInoculationStatus.text = ResourceUtils.getString(R.string.not_inoculate)
            tvInoculationStatus.setTextColor(ContextCompat.getColor(this, R.color.color_c9))
            // The reminder text is filled only for vaccines not yet given. Whether it is visible
            // is decided separately below.
            tvRemindTime.text = ResourceUtils.getFormattedString(
                R.string.vaccines_remind_date,
                formatIsoDay(vaccinesDetail.reminderTime)
            )
        }
        tvInoculationTime.text = formatIsoDay(vaccinesDetail.actualInoculationDate)

        // Hidden for non-admins, for given vaccines, and when the reminder day is today or
        // earlier. A reminder dated today compares as 0 and is hidden, while one dated tomorrow
        // compares as 1 and is shown. A null reminder does not hide it.
        tvRemindTime.setGoneWhen {
            !isBabyAdmin ||vaccinesDetail.inoculationStatus ||
                (vaccinesDetail.reminderTime != null &&
                    LocalDate.fromDateFields(vaccinesDetail.reminderTime).compareTo(LocalDate.now()) <= 0)
        }

        tvVaccinesInfo.text = vaccinesDetail.info
        tvVaccinesPrevent.text = vaccinesDetail.vaccinePrevent
        tvVaccinesTarget.text = vaccinesDetail.target
        tvVaccinesSideEffect.text = vaccinesDetail.sideEffect

        if (isBabyAdmin) {
            tvInoculationTime.setTextColor(ContextCompat.getColor(this, R.color.colorAccentPast))
            tvInoculationTimeTitle.setTextColor(ContextCompat.getColor(this, R.color.colorAccentPast))

            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_green_arrow_end)
            // Bounds must be set explicitly because the setCompoundDrawables variants draw a
            // drawable only within the bounds it already has.
            drawable?.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            // Relative drawables exist from API 17. Below that, App.isLtr() chooses whether
            // the arrow goes on the right or the left side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tvInoculationTime.setCompoundDrawablesRelative(null, null, drawable, null)
            } else {
                if (App.isLtr()) {
                    tvInoculationTime.setCompoundDrawables(null, null, drawable, null)
                } else {
                    tvInoculationTime.setCompoundDrawables(drawable, null, null, null)
                }
            }
         } else {
            tvInoculationTime.setTextColor(ContextCompat.getColor(this, R.color.color_c9))
            tvInoculationTimeTitle.setTextColor(ContextCompat.getColor(this, R.color.color_c9))
            // Clears the arrow in case an earlier render had shown it.
            tvInoculationTime.setCompoundDrawables(null, null, null, null)
        }

        // The status text stays visible for non-admins, so the listener repeats the admin check.
        // It uses the isBabyAdmin value captured when this render ran.
        tvInoculationStatus.setOnThrottledClick { _ ->
            if (isBabyAdmin) {
                requestInoculationToggle(vaccinesDetail)
            }
        }
        ivCheckInoculation.setOnThrottledClick { _ ->
            if (isBabyAdmin) {
                requestInoculationToggle(vaccinesDetail)
            }
        }

        if (isBabyAdmin) {
            layoutActualInoculationDate.setOnThrottledClick {
                logEvent(AnalyticsEvent.vaccine_modify_date)

                // The picker opens on the suggested date, or on today when none exists.
                val date = if (vaccinesDetail.suggestedInoculationDate == null)
                    LocalDate.now()
                else
                    LocalDate.fromDateFields(vaccinesDetail.suggestedInoculationDate)

                val onDateSelected: (LocalDate) -> Unit = { resultDate ->
                    vaccinesDetail.vaccineId?.let { vaccId ->
                        api
                            .changeActualInoculationDate(
                                babyId,
                                vaccId,
                                resultDate.toPostParamDateString()
                            )
                            .bindLifecycle(this)
                            .subscribeWithContext(this, {
                                // 请求成功
                                this@VaccinesDetailActivity.vaccinesDetail?.actualInoculationDate = resultDate.toDate()
                                // The reminder is set to the day before the chosen date. For
                                // example, picking the 10th schedules the reminder for the 9th.
                                this@VaccinesDetailActivity.vaccinesDetail?.reminderTime = resultDate.minusDays(1).toDate()
                                renderDetail(this@VaccinesDetailActivity.vaccinesDetail)

                                // Copies the new reminder time into the local Vaccine row and then
                                // reschedules the baby's reminder job. If no row exists, the save
                                // is skipped but the job is still scheduled.
                                val vaccine = Vaccine().queryFirst { it.equalTo("id", vaccId) }
                                vaccine?.reminderTime = this@VaccinesDetailActivity.vaccinesDetail?.reminderTime
                                vaccine?.save()

                                VaccinesRemindJob.schedule(babyId)
                            }, { _, errorMessage ->
                                showSnackbar(errorMessage)
                            })
                    }
                }

                // Given vaccines open the picker with today as the upper argument, plus the baby's
                // birthday as the lower argument when one is known. Pending vaccines pass today as
                // the starting bound.
                if (vaccinesDetail.inoculationStatus) {
                    val birthdayLocalDate = Baby().queryFirst { it.equalTo("id", babyId) }?.birthDayAsLocalDate
                    if (birthdayLocalDate != null) {
                        AppUtils.showDatePickerInRange(this, date, birthdayLocalDate, LocalDate.now(), onDateSelected)
                    } else {
                        AppUtils.showDatePickerUpTo(this, date, LocalDate.now(), onDateSelected)
                    }
                } else {
                    AppUtils.showDatePickerFrom(this, date, LocalDate.now(), onDateSelected)
                }

            }
        } else {
            // Removes a listener left over from an earlier render in which the user counted as
            // admin.
            layoutActualInoculationDate.setOnClickListener(null)
        }
    }

}
