// Stand-in for the date wheels of jzxiang's TimePickerDialog library (com.jzxiang.pickerview, not
// served): year, month and day wheels (as the type asks) kept within the configured range.
package com.jzxiang.pickerview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jzxiang.pickerview.config.PickerBuilder
import com.jzxiang.pickerview.config.PickerConfig
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.wheel.OnWheelChangedListener
import com.jzxiang.pickerview.wheel.WheelView
import java.util.Calendar

class TimePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var config = PickerConfig()
    private val year = WheelView(context)
    private val month = WheelView(context)
    private val day = WheelView(context)

    init {
        orientation = HORIZONTAL
        val relimit = object : OnWheelChangedListener {
            override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) = updateRanges()
        }
        year.addChangingListener(relimit)
        month.addChangingListener(relimit)
        for (wheel in listOf(year, month, day)) addView(wheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun initialize(context: Context, config: PickerConfig) {
        this.config = config
        // Only YEAR and YEAR_MONTH hide wheels here, and every other type shows year, month and
        // day with no hour or minute wheel, unlike the library, whose ALL, MONTH_DAY_HOUR_MIN and
        // HOURS_MINS types show hour and minute wheels.
        month.visibility = if (config.type == Type.YEAR) GONE else VISIBLE
        day.visibility = if (config.type == Type.YEAR || config.type == Type.YEAR_MONTH) GONE else VISIBLE
        config.wheelChangedListener?.let { l -> listOf(year, month, day).forEach { it.addChangingListener(l) } }
        setCurrentMillSeconds(config.currentMillseconds)
    }

    fun setCurrentMillSeconds(millis: Long) {
        val c = Calendar.getInstance().apply { timeInMillis = clamp(millis) }
        year.setRange(1900, 2100, false)
        year.value = c.get(Calendar.YEAR)
        month.setRange(1, 12, false)
        month.value = c.get(Calendar.MONTH) + 1
        updateRanges()
        day.value = c.get(Calendar.DAY_OF_MONTH)
    }

    /** The selected date at the start of its day; kept within the configured range when [clamp]. */
    fun getCurrentMillSeconds(clamp: Boolean): Long {
        val c = Calendar.getInstance().apply {
            clear()
            set(year.value, month.value - 1, day.value)
        }
        return if (clamp) clamp(c.timeInMillis) else c.timeInMillis
    }

    private fun clamp(millis: Long): Long {
        var m = millis
        if (config.minMillseconds > 0 && m < config.minMillseconds) m = config.minMillseconds
        if (config.maxMillseconds > 0 && m > config.maxMillseconds) m = config.maxMillseconds
        return m
    }

    private fun field(millis: Long, f: Int) = Calendar.getInstance().apply { timeInMillis = millis }.get(f)

    private fun updateRanges() {
        val min = config.minMillseconds
        val max = config.maxMillseconds
        year.setRange(if (min > 0) field(min, Calendar.YEAR) else 1900, if (max > 0) field(max, Calendar.YEAR) else 2100, false)
        val minMonth = if (min > 0 && year.value == field(min, Calendar.YEAR)) field(min, Calendar.MONTH) + 1 else 1
        val maxMonth = if (max > 0 && year.value == field(max, Calendar.YEAR)) field(max, Calendar.MONTH) + 1 else 12
        month.setRange(minMonth, maxMonth, config.cyclic)
        val days = Calendar.getInstance().apply { clear(); set(year.value, month.value - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val inMinMonth = min > 0 && year.value == field(min, Calendar.YEAR) && month.value == field(min, Calendar.MONTH) + 1
        val inMaxMonth = max > 0 && year.value == field(max, Calendar.YEAR) && month.value == field(max, Calendar.MONTH) + 1
        day.setRange(if (inMinMonth) field(min, Calendar.DAY_OF_MONTH) else 1, if (inMaxMonth) field(max, Calendar.DAY_OF_MONTH) else days, config.cyclic)
    }

    /** Builds the settings of a TimePickerView. */
    class Builder : PickerBuilder<Builder>() {
        fun build(): PickerConfig = config
    }
}
