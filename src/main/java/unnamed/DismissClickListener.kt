/*
 * Shared dialog button listener that dismisses the dialog on any click.
 */
package unnamed

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
