/*
 * An item view with an icon and a title, configured from XML attributes, that can force its height
 * to equal its width. The constructor inflates the layout into itself, reads the attributes, then
 * sizes and fills the icon and title. onMeasure applies the square rule when matchWidth is set.
 */
package com.meltatec.teflylife.ui.share

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.meltatec.teflylife.StyleableAttrs
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.dpToPx
import com.onemenaapp.teflylife.R

class ShareItemView : RelativeLayout {

    private var matchWidth = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_share_item, this)

        // Attributes are read by index: 0 icon, 1 icon size, 2 matchWidth, 3 title text, and 4 a
        // resource used as the icon fallback.
        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.ShareItemView, defStyleAttr, 0)

        val icon = array.getDrawable(0)
        val text = array.getString(3)
        val textRes = array.getResourceId(4, -1)
        val iconSize = array.getDimensionPixelSize(1,
              dpToPx(context, 36f).toInt())

        matchWidth = array.getBoolean(2, true)

        array.recycle()

        // A drawable at index 0 takes precedence; the resource at index 4 is only used when no
        // drawable is set.
        if (icon != null) {
            findViewById<AppCompatImageView>(ViewIds.ivIcon).setImageDrawable(icon)
        } else if (textRes != -1) {
            findViewById<AppCompatImageView>(ViewIds.ivIcon).setImageResource(textRes)
        }

        findViewById<AppCompatImageView>(ViewIds.ivIcon).layoutParams.width = iconSize
        findViewById<AppCompatImageView>(ViewIds.ivIcon).layoutParams.height = iconSize
        findViewById<TextView>(ViewIds.tvTitle).text = text

        setBackgroundResource(R.drawable.selectable_white)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (matchWidth) {
            // The width's size becomes an exact height, so a view given a 120px width is measured
            // 120px tall.
            super.onMeasure(widthMeasureSpec,
                  View.MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
