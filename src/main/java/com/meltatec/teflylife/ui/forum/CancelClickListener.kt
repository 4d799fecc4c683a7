package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface

/**
 * Shared stateless listener that only closes the dialog.
 * A stateless singleton shared by every quit dialog. Cancel only dismisses.
 */
internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
