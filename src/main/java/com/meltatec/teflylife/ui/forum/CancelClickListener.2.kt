package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface

/**
 * A stateless singleton shared by every quit dialog. Cancel only dismisses.
 */
internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, p1: Int) {
        di.dismiss()
    }
}
