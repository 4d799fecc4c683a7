/*
 * Dialog button listener that only dismisses its dialog, shared as a stateless singleton.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
