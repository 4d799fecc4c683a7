// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview, not served): the settings a
// picker builder collects.
package com.jzxiang.pickerview.config

import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import com.jzxiang.pickerview.wheel.OnWheelChangedListener

class PickerConfig {
    var type = Type.ALL
    var cancelString = "Cancel"
    var sureString = "Sure"
    var titleString = ""
    var cyclic = true
    var minMillseconds = 0L
    var maxMillseconds = 0L
    var currentMillseconds = System.currentTimeMillis()
    /**
     * The colors default to 0, fully transparent, unlike the library's visible default colors.
     */
    var themeColor = 0
    var wheelItemTextNormalColor = 0
    var wheelItemTextSelectorColor = 0
    var wheelItemTextSize = 12
    var callBack: OnDateSetListener? = null
    var wheelChangedListener: OnWheelChangedListener? = null
}
