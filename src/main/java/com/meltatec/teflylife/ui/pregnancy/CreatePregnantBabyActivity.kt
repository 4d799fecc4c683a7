/*
 * Lets the user choose a pregnancy's expected due date, then either starts the new-baby flow at
 * the relation screen or updates a stored baby's due date. A wheel date picker, a calculator
 * screen's result and a stored baby can each set selectedDate, and every change goes through
 * refreshDateViews to show the date and the elapsed gestation. The finish button branches on
 * whether a baby uuid arrived in the intent: without one it navigates onward, with one it saves
 * through Realm, triggers a sync and posts an RxBus event.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.jzxiang.pickerview.TimePickerView
import com.jzxiang.pickerview.wheel.OnWheelChangedListener
import com.jzxiang.pickerview.wheel.WheelView
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_create_pregnat_baby2.*
import org.joda.time.Days
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import com.jzxiang.pickerview.data.Type

class CreatePregnantBabyActivity : ToolbarActivity(), FirstStartAware {

    private var babyUuid: String? = null

    /**
     * Captured once on first access and used as "today" for the gestation count, so it does not
     * move if the screen stays open past midnight.
     */
    private val currentDate: LocalDate by lazy {
        LocalDate.now()
    }


    private var selectedDate: LocalDate? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CreatePregnantBabyActivity.requestCode
            && resultCode == RESULT_OK
            && data != null
        ) {
            // The calculator returns the date as epoch millis under "date_EDOF"; the wheels are
            // moved to the same instant so picker and selectedDate agree.
            val date = data.getLongExtra("date_EDOF", 0)
            selectedDate = LocalDate(date)
            timePickerView.setCurrentMillSeconds(date)
            refreshDateViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pregnat_baby2)
        setTitle(R.string.set_EDOF)

        val from = intent.getIntExtra("from", 0)

        // The picker spans from the start of today to 280 days ahead and opens 90 days before that
        // upper bound, i.e. at today + 190 days.
        val defaultDueDate = LocalDate.now().plusDays(280)

        val dueDateMillis = defaultDueDate.toDate().time

        val currentAdjustTime = defaultDueDate.minusDays(90)

        val builder = TimePickerView.Builder()
        builder.setWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView, oldValue: Int, newValue: Int) {
                // Every wheel movement rereads the picker's full value, so selectedDate tracks the
                // wheels rather than the single wheel that changed.
                selectedDate = LocalDate(timePickerView.getCurrentMillSeconds(true))
                refreshDateViews()
            }
        })

        builder.setCancelStringId(ResourceUtils.getString3(R.string.cancel))
            .setSureStringId(ResourceUtils.getString3(R.string.picker_sure))
            .setTitleStringId(ResourceUtils.getString3(R.string.select_date))
            .setCyclic(false)
            .setMaxMillseconds(dueDateMillis)
            .setMinMillseconds(LocalDate.now().toDateTimeAtStartOfDay().toDate().time)
            .setCurrentMillseconds(currentAdjustTime.toDate().time)
            .setThemeColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setType(Type.YEAR_MONTH_DAY)
            .setWheelItemTextNormalColor(ContextCompat.getColor(this, R.color.color_99))
            .setWheelItemTextSelectorColor(ContextCompat.getColor(this, R.color.color_66))
            .setWheelItemTextSize(14)
        val build = builder.build()
        // Seeding selectedDate with the picker's initial position lets Finish work even if the
        // wheels are never touched.
        selectedDate = currentAdjustTime
        timePickerView.initialize(this, build)

        babyUuid = intent.getStringExtra("baby_uuid")
        // With a baby uuid this screen edits an existing record, so the stored date replaces the
        // default and the options menu is rebuilt.
        if (!babyUuid.isNullOrEmpty()) {
            RealmHelper.queryFirst(Baby()) {
                it.equalTo("uuid", babyUuid ?: "")
            }?.let {
                selectedDate = it.birthDayAsLocalDate
                invalidateOptionsMenu()
            }

        }


        tvCalculateEDOF.setOnThrottledClick {
            AppNavigator.startCalculateEDOFForResult(
                this,
                CreatePregnantBabyActivity.requestCode
            )
            AnalyticsTracker.logEvent(this, AnalyticsEvent.edc_enter)
        }

        btnFinish.setOnThrottledClick {
            if (selectedDate != null) {
                // No uuid means a new baby: the date, Sex.boy, the first-start flag and the "from"
                // origin are handed to the relation screen instead of being saved here.
                if (babyUuid.isNullOrEmpty()) {
                    AnalyticsTracker.logEventWithArguments(
                        this,
                        AnalyticsEvent.set_duedate_next,
                        Argument("from", from.toString())
                    )

                    AppNavigator.startSelectRelation(
                        this,
                        Sex.boy,
                        selectedDate!!,
                        false,
                        isFirstStart(this),
                        from
                    )
                } else {
                    // The uuid was checked non-empty just above.
                    saveDueDateForBaby(babyUuid!!)
                }
            } else {
                createAlertBuilder(this).let { alertBuilder ->
                    alertBuilder.setMessage(R.string.create_baby_tip)
                    alertBuilder.setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    alertBuilder.show()
                }

            }
        }
        refreshDateViews()
    }


    companion object {
        /**
         * Shared by the calculator launch and the onActivityResult check, so both must use this
         * same value.
         */
        val requestCode = 17
    }


    /**
     * Re-reads the baby by uuid and writes only when it already has a due date that differs from
     * the selection; an equal or null stored due date just closes the screen. If the baby is
     * missing or nothing is selected, the screen stays open.
     */
    private fun saveDueDateForBaby(babyUuid: String) {
        val queryFirst = RealmHelper.queryFirst(Baby()) {
            it.equalTo("uuid", babyUuid)
        }

        queryFirst?.let {
            this.selectedDate?.let { due ->
                it.EDOFLocalDate?.let { localDate ->
                    if (localDate != due) {
                        it.dueDateLocalDate = due
                        it.relationShip = Relation.mother
                        // Marking the record needUpdate before saving is what lets the SyncService
                        // call below push the change.
                        it.syncStatus = SyncStatus.needUpdate
                        RealmHelper.save(it)
                        SyncService.sync(this)
                        // Listeners subscribed to "pregnancy_EDOF_changed" receive an empty
                        // payload, so they must reload the data themselves.
                        RxBus.get().post("pregnancy_EDOF_changed", "")

                    }
                    finish()
                } ?: kotlin.run {
                    finish()
                }
            }
        }
    }

    /**
     * Gestation is counted from a start date 281 days before the due date up to currentDate.
     * Example: a due date 190 days ahead gives a start 91 days ago, so 91 days are formatted. With
     * no selection the views keep their previous text.
     */
    private fun refreshDateViews() {
        val selectedDate = this@CreatePregnantBabyActivity.selectedDate
        if (selectedDate != null) {
            tvBirthday.text = formatPostDate(selectedDate)
            // days elapsed since the pregnancy start implied by the due date
            tvBabyBirthDays.text = ResourceUtils.getFormattedString(
                R.string.has_been_pregnant_format,
                PregnancyFormatter.formatGestation(
                    Days.daysBetween(
                        selectedDate.minusDays(
                            281
                        ), currentDate
                    ).days
                )
            )
        }
    }
}
