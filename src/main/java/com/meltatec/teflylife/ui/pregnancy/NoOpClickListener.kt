/*
 * Shared stateless dialog click listener whose handler does nothing when a button is pressed.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
