/*
 * The screen turns a pregnancy-mode baby record into a born baby. It loads the record by the uuid
 * passed in the intent, prefills the name and gender, and lets the user pick a birthday no later
 * than today. On confirm it checks the name and birthday, blocks repeat saves with an atomic flag,
 * and rewrites the stored Baby. It then sets the guide flags, starts a sync, logs an analytics
 * event, posts an update on the bus and closes. The chosen birthday lives only in birthdayDate,
 * which the date picker callback sets.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.GuideType
import com.onemenaapp.teflylife.R

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.activity_change_baby_mode.*

import org.joda.time.LocalDate

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper

/**
 * 怀孕模式修改baby信息，转变为普通模式
 */
class ChangeBabyModeActivity : ToolbarActivity() {

    /**
     * Null until the user picks a date. The confirm handler returns early while it is null, so the
     * non-null assertion in the save block always holds.
     */
    private var birthdayDate: LocalDate? = null
    /**
     * The first save attempt flips it to true, and it is never reset here, so later taps on the
     * button cannot start a second save.
     */
    private val savingFlag = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_baby_mode)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.baby_info)

        val babyUuid = intent.getStringExtra("baby_uuid")
        // A missing or empty uuid closes the screen before any listener is attached, because every
        // later query is keyed on it.
        if (babyUuid.isNullOrEmpty()) {
            finish()
            return
        }

        // The checked option gets the accent color and the other is greyed. This listener is
        // attached before the prefill below, so a checked change made by the prefill also recolors
        // both buttons.
        rgGender.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbBoy -> {
                    rbBoy.setTextColor(
                        ContextCompat.getColor(
                            this@ChangeBabyModeActivity,
                            R.color.colorAccent
                        )
                    )
                    rbGirl.setTextColor(
                        ContextCompat.getColor(
                            this@ChangeBabyModeActivity,
                            R.color.color_d8
                        )
                    )
                }
                R.id.rbGirl -> {
                    rbGirl.setTextColor(
                        ContextCompat.getColor(
                            this@ChangeBabyModeActivity,
                            R.color.colorAccent
                        )
                    )
                    rbBoy.setTextColor(
                        ContextCompat.getColor(
                            this@ChangeBabyModeActivity,
                            R.color.color_d8
                        )
                    )
                }
            }
        }
        etBabyNameChangeMode.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Next on a non-blank name jumps straight to the birthday picker. The method
                // returns true for every action, so the editor's default handling is always
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                    && !etBabyNameChangeMode.text.isNullOrBlank()) {
                    // 触发生日输入框点击，弹出日期选择
                    etBabyBirthdayChangeMode.performClick()
                    // 隐藏软键盘
                    AppUtils.hideKeyboard(etBabyNameChangeMode)
                }
                return true
            }
        })

        etBabyBirthdayChangeMode.setOnThrottledClick {
            // The picker opens on the previously chosen date, or on today for the first pick.
            // Today is also passed as the limit argument.
            val date = birthdayDate ?: LocalDate.now()
            AppUtils.showDatePickerUpTo(this, date, LocalDate.now()) { date ->
                birthdayDate = date
                etBabyBirthdayChangeMode.text = formatPostDate(date)
            }
        }

        btnChangeMode.setOnThrottledClick {
            // Name and birthday are both required. A blank name or an unpicked date only shows a
            // tip dialog.
            if (etBabyNameChangeMode.text.isNullOrBlank() || birthdayDate == null) {
                createAlertBuilder(this).setMessage(R.string.create_baby_tip)
                    .setPositiveButton(
                        R.string.ok,
                        DismissClickListener.dismissListener
                    )
                    .show()
                return@setOnThrottledClick
            }

            // Only the tap that flips the flag from false to true runs the save, so a fast double
            // tap cannot write the record twice.
            if (savingFlag.compareAndSet(false, true)) {
                val baby = RealmHelper.queryFirst(Baby()) {
                    it.equalTo("uuid", babyUuid)
                }

                baby?.apply {
                    isBorn = true
                    // An existing due date is kept. Otherwise it is filled from birthdayString,
                    // which is read before birthdayLocalDate is reassigned on the next line.
                    if (dueDate == null) {
                        dueDate = birthdayString
                    }
                    birthdayLocalDate = this@ChangeBabyModeActivity.birthdayDate!!
                    // Only a checked boy button gives boy. Any other state, including none
                    // checked, gives girl.
                    gender = if (rgGender.checkedRadioButtonId == R.id.rbBoy) {
                        Sex.boy
                    } else {
                        Sex.girl
                    }

                    name = etBabyNameChangeMode.text.toString()
                    // Records still pending creation or deletion keep that status. Every other
                    // record is marked needUpdate before the save and the sync that follow.
                    if (syncStatus != SyncStatus.needCreate
                        && syncStatus != SyncStatus.needDelete) {
                        syncStatus = SyncStatus.needUpdate
                    }

                    // The per-baby guide flags are keyed by this record's uuid.
                    GuideConfig.setBabyAddPhotoGuide(uuid, true)
                    GuideConfig.setBabyGrowthRecordGuide(uuid, true)
                    GuideConfig.setBabyAddRecordGuide(uuid, true)
                    GuideConfig.setBabyAddEventsGuide(uuid, true)
                    GuideConfig.setGuideShown(GuideType.addPhoto)

                    RealmHelper.save(this)
                    SyncService.startSync(this@ChangeBabyModeActivity)

                    AnalyticsTracker.logEvent(this@ChangeBabyModeActivity, AnalyticsEvent.pregnancy_to_baby)
                    // Subscribers to the "single_baby_update" tag receive this baby's uuid.
                    RxBus.get()
                        .post("single_baby_update", uuid)
                    finish()
                }
            }
        }

        // The prefill runs after all listeners are attached. If no record matches, the fields stay
        // empty.
        RealmHelper.queryFirst(Baby()) {
            it.equalTo("uuid", babyUuid)
        }?.run {
            etBabyNameChangeMode.setText(name)
            rgGender.check(if (gender == Sex.girl) R.id.rbGirl else R.id.rbBoy)
        }
    }

    /**
     * A stateless dismiss handler. The private constructor leaves the companion's single instance
     * as the only one, and every tip dialog shares it.
     */
    private class DismissClickListener private constructor() : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
        companion object {
            val dismissListener = DismissClickListener()
        }
    }
}
