/*
 * Forwards every keyboard call to AppUtils; hideKeyboard and hideSoftInput do exactly the same
 * thing.
 */
package com.meltatec.teflylife.utils

import android.view.View
import android.widget.EditText

/** AppUtils' keyboard helpers under the names their callers use. */
object KeyboardUtils {
    fun hideKeyboard(view: View) = AppUtils.hideKeyboard(view)

    fun hideSoftInput(view: View) = AppUtils.hideKeyboard(view)

    fun showKeyboard(view: EditText) = AppUtils.showKeyboard(view)
}
