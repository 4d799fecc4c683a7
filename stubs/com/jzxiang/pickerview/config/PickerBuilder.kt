// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview, not served): the setters
// shared by the dialog's and the wheels' builders.
package com.jzxiang.pickerview.config

import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import com.jzxiang.pickerview.wheel.OnWheelChangedListener

@Suppress("UNCHECKED_CAST")
abstract class PickerBuilder<B : PickerBuilder<B>> {
    protected val config = PickerConfig()

    private fun set(block: PickerConfig.() -> Unit): B {
        config.block()
        return this as B
    }

    fun setWheelChangedListener(listener: OnWheelChangedListener) = set { wheelChangedListener = listener }
    fun setCallBack(listener: OnDateSetListener) = set { callBack = listener }
    fun setCancelStringId(text: String) = set { cancelString = text }
    fun setSureStringId(text: String) = set { sureString = text }
    fun setTitleStringId(text: String) = set { titleString = text }
    fun setCyclic(cyclic: Boolean) = set { this.cyclic = cyclic }
    fun setMinMillseconds(millis: Long) = set { minMillseconds = millis }
    fun setMaxMillseconds(millis: Long) = set { maxMillseconds = millis }
    fun setCurrentMillseconds(millis: Long) = set { currentMillseconds = millis }
    fun setThemeColor(color: Int) = set { themeColor = color }
    fun setType(type: Type) = set { this.type = type }
    fun setWheelItemTextNormalColor(color: Int) = set { wheelItemTextNormalColor = color }
    fun setWheelItemTextSelectorColor(color: Int) = set { wheelItemTextSelectorColor = color }
    fun setWheelItemTextSize(size: Int) = set { wheelItemTextSize = size }
}
