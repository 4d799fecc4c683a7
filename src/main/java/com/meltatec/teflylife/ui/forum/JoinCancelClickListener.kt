/*
 * A dialog button listener that only dismisses the dialog, used for the join prompt's cancel
 * button.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface

internal object JoinCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, p1: Int) {
        di.dismiss()
    }
}
