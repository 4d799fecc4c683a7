/*
 * A dialog click listener that does nothing, shared as one object.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
