/*
 * Stateless dialog button listener that only dismisses its dialog, shared as one object.
 */
package com.meltatec.teflylife.ui.article

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, i: Int) {
    di.dismiss()
  }
}
