/*
 * A content-loading progress bar whose indeterminate drawable is tinted with the app's accent
 * color, multiplied over the drawable's own pixels.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.onemenaapp.teflylife.R

class NashProgressbar : ContentLoadingProgressBar {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs after the super call of either constructor, so the indeterminate drawable already
     * exists.
     */
    init {
        indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent),
                PorterDuff.Mode.MULTIPLY)
    }

}
