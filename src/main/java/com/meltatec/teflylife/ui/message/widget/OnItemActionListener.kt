/*
 * Receives item clicks and selection changes with view and position.
 */
package com.meltatec.teflylife.ui.message.widget

import android.view.View

interface OnItemActionListener {
    fun onItemClick(view: View, position: Int)
    fun onItemSelected(view: View, position: Int, isSelected: Boolean)
}
