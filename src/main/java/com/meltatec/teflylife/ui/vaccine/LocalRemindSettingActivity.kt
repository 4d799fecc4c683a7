/*
 * Shows one switch that turns either vaccine reminders or pregnancy-check reminders on or off for
 * one baby, picked by an intent flag. onCreate reads the baby id and mode, sets the switch from
 * ReminderSettings, and only then attaches a listener. Switching on shows a guide dialog.
 * Switching off logs an analytics event and shows a notice. The new value is stored 500 ms later.
 * In vaccine mode the first-remind-date label is then rebuilt from the next vaccine that
 * VaccinesRemindJob finds.
 */
package com.meltatec.teflylife.ui.vaccine

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ReminderSettings
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_vaccines_remind_setting.*
import kotlinx.android.synthetic.main.dialog_vaccines_remind.view.*
import org.joda.time.Days
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class LocalRemindSettingActivity : ToolbarActivity() {

    /**
     * Set in onCreate before any listener or helper reads it, so every later call works on the
     * same baby.
     */
    private lateinit var babyId: String
    /**
     * Defaults to vaccine mode; false swaps the dialog text, title and notices to the
     * pregnancy-check versions.
     */
    private var isVaccine: Boolean = true

    /**
     * Reuses one layout for both modes and only replaces the content text in pregnancy mode. The
     * button dismisses the dialog only while it is showing, so a late tap does nothing.
     */
    private fun showGuideDialog() {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_vaccines_remind, null, false)
        if (!isVaccine) {
            dialogView.tvReminderContent.setText(R.string.pregnancy_remind_hint)
        }
        val dialog = createAlertBuilder(this).apply {
            setView(dialogView)
        }.create()
        val tvOkToExit = dialogView.findViewById<TextView>(R.id.tvOkToExit)
        tvOkToExit.setOnThrottledClick {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        dialog.window?.setBackgroundDrawableResource(R.color.transparent);
        dialog.show()
    }

    /**
     * Reads the stored flag, not the switch, so it must run after the setting is saved. The text
     * changes only when a next vaccine with a non-null reminderTime exists; otherwise the label
     * keeps its earlier text.
     */
    private fun updateFirstRemindDate() {
        val vaccinesEnabled = ReminderSettings.isVaccinesEnabled(babyId)
        if (vaccinesEnabled) {
            tvFirstRemindDate.isVisible = true
            VaccinesRemindJob.findNextVaccine(babyId)?.let {
                val vaccine = it.vaccine
                val reminderTime = vaccine.reminderTime
                if (reminderTime != null) {
                    // Counts whole calendar days from today to the reminder date, e.g. today to a
                    // reminder three days ahead gives 3.
                    val daysBetween = Days.daysBetween(
                        LocalDate.now(), LocalDate.fromDateFields(reminderTime)
                    ).days

                    // 1 and 2 get their own strings and 3 to 10 share one. Anything else,
                    // including 0 for a reminder due today, negatives and 11 or more, uses the
                    // "many" string.
                    tvFirstRemindDate.text = when {
                        daysBetween == 1 -> ResourceUtils.getFormattedString(
                            R.string.baby_first_remind_date_one,
                            daysBetween
                        )
                        daysBetween == 2 -> ResourceUtils.getFormattedString(
                            R.string.baby_first_remind_date_two,
                            daysBetween
                        )
                        3 <= daysBetween && 10 >= daysBetween -> {
                            ResourceUtils.getFormattedString(
                                R.string.baby_first_remind_date_few,
                                daysBetween
                            )
                        }
                        else -> {
                            ResourceUtils.getFormattedString(
                                R.string.baby_first_remind_date_many, daysBetween
                            )
                        }
                    }
                }
            }
        } else {
            tvFirstRemindDate.isGone = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vaccines_remind_setting)
        App.api.inject(this)

        // The caller must supply "baby_id"; a missing "is_vaccine" falls back to vaccine mode.
        babyId = intent.getStringExtra("baby_id")
        isVaccine = intent.getBooleanExtra("is_vaccine", true)
        if (isVaccine) {
            val vaccinesEnabled = ReminderSettings.isVaccinesEnabled(babyId)
            // The initial state is set before the listener exists, so restoring it triggers no
            // dialog, event or save.
            switchVaccineRemind.isChecked = vaccinesEnabled
            switchVaccineRemind.setOnCheckedChangeListener { _, isChecked ->
                runSafely {
                    if (isChecked) {
                        showGuideDialog()
                    } else {
                        AnalyticsTracker.logEvent(this, AnalyticsEvent.vaccine_remind_off)
                        createAlertBuilderWithTitle(
                            this,
                            ResourceUtils.getString(R.string.close_vaccine_remind_hint)
                        ).setPositiveButton(R.string.i_know, null).show()
                    }
                    // The save and label refresh run on the main thread 500 ms after the toggle;
                    // until then the label still reflects the old stored value.
                    Handler().postDelayed({
                        ReminderSettings.setVaccinesEnabled(babyId, isChecked)
                        updateFirstRemindDate()
                    }, 500)
                }
            }
            if (vaccinesEnabled) {
                // The guide key is disabled before the dialog opens, so the automatic guide
                // appears only on the first open with reminders enabled.
                if (GuideConfig.shouldShowGuideKey("show_vaccines_remind_guide")) {
                    GuideConfig.disableGuideKey("show_vaccines_remind_guide")
                    showGuideDialog()
                }
            }
            updateFirstRemindDate()
        } else {
            setTitle(R.string.pregnancy_check_remind)
            tvCheckType.setText(R.string.pregnancy_check_remind)
            // Pregnancy mode computes no remind date, so the label stays hidden here.
            tvFirstRemindDate.isVisible = false
            val pregnancyCheckEnabled = ReminderSettings.isPregnancyCheckEnabled(babyId)
            switchVaccineRemind.isChecked = pregnancyCheckEnabled
            switchVaccineRemind.setOnCheckedChangeListener { _, isChecked ->
                runSafely {
                    if (isChecked) {
                        showGuideDialog()
                    } else {
                        AnalyticsTracker.logEvent(this, AnalyticsEvent.pregnancy_remind_off)
                        createAlertBuilderWithTitle(
                            this,
                            ResourceUtils.getString(R.string.close_pregnancy_check_remind_hint)
                        ).setPositiveButton(R.string.i_know, null).show()
                    }
                    // Only the flag is stored; this mode has no label to refresh.
                    Handler().postDelayed({
                        ReminderSettings.setPregnancyCheckEnabled(babyId, isChecked)
                    }, 500)
                }
            }
        }
    }
}
