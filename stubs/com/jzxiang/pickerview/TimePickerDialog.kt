// Stand-in for jzxiang's TimePickerDialog (com.jzxiang.pickerview, not served): a dialog with the
// date wheels, a title and cancel/sure buttons; sure reports the chosen time to the callback.
package com.jzxiang.pickerview

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jzxiang.pickerview.config.PickerBuilder
import com.jzxiang.pickerview.config.PickerConfig

class TimePickerDialog : DialogFragment() {

    private var config = PickerConfig()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = TimePickerView(requireContext()).apply { initialize(context, config) }
        return AlertDialog.Builder(requireContext())
            .setTitle(config.titleString)
            .setView(picker)
            .setNegativeButton(config.cancelString) { _, _ -> dismiss() }
            .setPositiveButton(config.sureString) { _, _ ->
                config.callBack?.onDateSet(this, picker.getCurrentMillSeconds(true))
            }
            .create()
    }

    class Builder : PickerBuilder<Builder>() {
        fun build(): TimePickerDialog = TimePickerDialog().also { it.config = config }
    }
}
