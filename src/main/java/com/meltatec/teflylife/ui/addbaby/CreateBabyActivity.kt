/*
 * Lets the user pick a baby's birthday, no later than the current moment, on a date wheel, and
 * shows the chosen date and the baby's age. It then passes the gender, the birthday and the "from"
 * value on to relation selection. The gender arrives as an extra, and the birthday is held in
 * babyBirthday and refreshed from the picker on every wheel change. updateBirthdayViews renders
 * both text views from babyBirthday.
 */
package com.meltatec.teflylife.ui.addbaby

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jzxiang.pickerview.TimePickerView
import com.jzxiang.pickerview.wheel.WheelView
import com.jzxiang.pickerview.wheel.OnWheelChangedListener
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.ageText
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

import org.joda.time.LocalDate

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.jzxiang.pickerview.data.Type

class CreateBabyActivity : ToolbarActivity(), FirstStartAware {
    /**
     * Used as the default when the launching intent carries no "gender" extra.
     */
    private var gender: Sex = Sex.boy
    /**
     * Captured once when the activity is constructed, so the age shown is measured against this
     * day even if the screen stays open past midnight.
     */
    private val today = LocalDate.now()
    /**
     * Must be set before updateBirthdayViews runs, which is why onCreate assigns today to it
     * first.
     */
    private lateinit var babyBirthday: LocalDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_baby)
        AnalyticsTracker.logEvent(this, AnalyticsEvent.new_babyinfo_open)

        intent.getStringExtra("gender")?.also {
            // valueOf throws IllegalArgumentException unless the extra is exactly the name of a
            // Sex constant.
            gender = Sex.valueOf(it)
            ResourceUtils.getString3(
                if (it == Sex.boy.name) {
                    R.string.male_baby
                } else {
                    R.string.female_baby
                }
            )
        }
        // Analytics origin tag, which is 0 when the extra is absent; it is logged and forwarded
        // unchanged.
        val from = intent.getIntExtra("from", 0)
        val timePickerData = TimePickerView.Builder().apply {
            setWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, i: Int, i2: Int) {
                    // Reads the picker's current selection rather than the wheel arguments, so a
                    // change on any of the year, month or day wheels yields the full date.
                    babyBirthday = LocalDate(findViewById<TimePickerView>(ViewIds.timePickerView).getCurrentMillSeconds(true))
                    updateBirthdayViews()
                }
            })
            setCancelStringId(ResourceUtils.getString3(R.string.cancel))
            setSureStringId(ResourceUtils.getString3(R.string.picker_sure))
            setTitleStringId(ResourceUtils.getString3(R.string.select_date))
            setCyclic(false)
            setMaxMillseconds(System.currentTimeMillis())
            setType(Type.YEAR_MONTH_DAY)
            setThemeColor(ContextCompat.getColor(this@CreateBabyActivity, R.color.colorAccent))
            setWheelItemTextNormalColor(ContextCompat.getColor(this@CreateBabyActivity, R.color.color_99))
            setWheelItemTextSelectorColor(ContextCompat.getColor(this@CreateBabyActivity, R.color.color_66))
            setWheelItemTextSize(14)
        }.build()

        babyBirthday = today
        findViewById<TimePickerView>(ViewIds.timePickerView).initialize(this, timePickerData)
        updateBirthdayViews()

        findViewById<Button>(ViewIds.btnFinish).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.set_birth_next,
                Argument("from", from.toString()))
            AppNavigator.startSelectRelation(this, gender, babyBirthday, true, isActivityValid(this), from)
        }
    }

    private fun updateBirthdayViews() {
        findViewById<TextView>(ViewIds.tvBirthday).text = formatPostDate(babyBirthday)
        findViewById<TextView>(ViewIds.tvBabyBirthDays).text =
            ResourceUtils.getFormattedString(R.string.baby_desc_simple_format, ageText(today, babyBirthday))
    }
}
