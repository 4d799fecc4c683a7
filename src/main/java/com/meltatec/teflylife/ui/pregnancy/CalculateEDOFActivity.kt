/*
 * Lets the user pick the last menstruation date on a wheel picker limited to the past 280 days,
 * then adds 280 days to get the expected due date. The picker's wheel listener keeps selectedTime
 * in step with the wheels, and the button reads it. With is_for_result the due date goes back to
 * the caller as "date_EDOF" in milliseconds. Otherwise it is forwarded with baby_id to the result
 * screen.
 */
package com.meltatec.teflylife.ui.pregnancy

import com.jzxiang.pickerview.wheel.OnWheelChangedListener
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.jzxiang.pickerview.TimePickerView
import com.jzxiang.pickerview.wheel.WheelView
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_calculate_edof.*
import org.joda.time.LocalDate
import com.jzxiang.pickerview.data.Type

class CalculateEDOFActivity : ToolbarActivity() {

    /**
     * Milliseconds of the picked date; set to now before the picker is initialized and replaced on
     * each wheel change.
     */
    private var selectedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculate_edof)

        initToolbar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.calculate_EDOF)

        // Chooses between returning a result and opening the result screen.
        val isForResult = intent.getBooleanExtra("is_for_result", false)

        val now = System.currentTimeMillis()
        // Earliest allowed pick is 280 days before today, which matches the 280 days added back
        // when the due date is computed.
        val minTime = LocalDate(now).minusDays(280)
        val pickerBuilder = TimePickerView.Builder()
        pickerBuilder.setWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView?, oldValue: Int, newValue: Int) {
                // Reads the picker's value after every wheel change, so a user who never moves the
                // wheels gets today.
                selectedTime = (timePickerView.getCurrentMillSeconds(true))
            }
        })
        pickerBuilder.setCancelStringId(ResourceUtils.getString(R.string.cancel))
        pickerBuilder.setSureStringId(ResourceUtils.getString(R.string.picker_sure))
        pickerBuilder.setTitleStringId(ResourceUtils.getString(R.string.last_menstruation_date_select_tip))
        pickerBuilder.setCyclic(false)
        // A fresh clock read, a moment later than now, used as the upper bound.
        pickerBuilder.setMaxMillseconds(System.currentTimeMillis())
        pickerBuilder.setMinMillseconds(minTime.toDate().time)
        pickerBuilder.setType(Type.YEAR_MONTH_DAY)
        pickerBuilder.setThemeColor(ContextCompat.getColor(this, R.color.colorAccent))
        pickerBuilder.setWheelItemTextNormalColor(ContextCompat.getColor(this, R.color.color_99))
        pickerBuilder.setWheelItemTextSelectorColor(ContextCompat.getColor(this, R.color.color_66))
        pickerBuilder.setWheelItemTextSize(14)
        val pickerView = pickerBuilder.build()
        selectedTime = now
        timePickerView.initialize(this, pickerView)

        btnCalculateLastMenstruationDate.setOnThrottledClick {
            // A date picked 40 days ago gives a due date 240 days from today.
            val expect = LocalDate(selectedTime).plusDays(280).toDate()
            DebugLog.verbose("ddd", "expectDate: ${formatPostDate(LocalDate(expect.time))}")
            if (isForResult) {
                val data = Intent()
                data.putExtra("date_EDOF", expect.time)
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                val babyId: String? = intent.getStringExtra("baby_id")
                // Without a baby_id the click neither navigates nor closes the screen.
                babyId?.let {
                    AppNavigator.startCalEDOFResult(this, expect.time, it)
                    finish()
                }
            }
        }
    }
}
