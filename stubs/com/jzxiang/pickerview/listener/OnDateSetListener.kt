// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview, not served).
package com.jzxiang.pickerview.listener

import com.jzxiang.pickerview.TimePickerDialog

interface OnDateSetListener {
    fun onDateSet(dialog: TimePickerDialog, millSeconds: Long)
}
