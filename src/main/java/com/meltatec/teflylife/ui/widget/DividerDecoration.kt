/*
 * Subclass of DividerItemDecoration whose setDivider only forwards to setDrawable; orientation and
 * all other behaviour are the base class's.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.DividerItemDecoration

/** androidx's DividerItemDecoration, with the divider set under the name the callers use. */
class DividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
    fun setDivider(drawable: Drawable) = setDrawable(drawable)
}
