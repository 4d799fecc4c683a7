// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview, not served): a wheel of
// numbers, on top of the platform NumberPicker.
package com.jzxiang.pickerview.wheel

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A NumberPicker of plain integers, unlike the library's WheelView, a custom View drawing adapter
 * items.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    private val listeners = ArrayList<OnWheelChangedListener>()

    init {
        setOnValueChangedListener { _, old, new -> listeners.forEach { it.onChanged(this, old, new) } }
    }

    fun addChangingListener(listener: OnWheelChangedListener) {
        listeners.add(listener)
    }

    fun setRange(min: Int, max: Int, cyclic: Boolean) {
        val current = value
        minValue = min
        maxValue = max
        wrapSelectorWheel = cyclic
        value = current.coerceIn(min, max)
    }
}
