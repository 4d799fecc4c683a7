/*
 * Shared dialog button listener that dismisses its dialog whichever button was pressed.
 */
package com.meltatec.teflylife.ui.personal

import android.content.DialogInterface

internal object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
