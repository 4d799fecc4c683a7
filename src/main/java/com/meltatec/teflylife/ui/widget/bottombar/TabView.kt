/*
 * Inflates one bottom-bar tab with an icon, a title and two badges, and recolours its title
 * whenever its selected state changes. Bottombar sets tabPosition and toggles isSelected, which
 * runs the setSelected override here, while setShowRedPoint and setUnreadNum switch the dot and
 * count badges.
 */
package com.meltatec.teflylife.ui.widget.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.dpToPx
import com.onemenaapp.teflylife.R

class TabView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val iconRes: Int,
    private val titleRes: Int
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Set by Bottombar.addTab to the tab's index in the row; stays 0 until then.
     */
    var tabPosition = 0

    init {
        inflate(context, R.layout.layout_bottombar_tab, this)
        setPadding(0, dpToPx(context, 4f).toInt(), 0, 0)
        // Resolves the theme's selectableItemBackgroundBorderless drawable as the tab background;
        // the TypedArray is recycled once read.
        val attr = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless))
        background = attr.getDrawable(0)
        attr.recycle()
        findViewById<TextView>(ViewIds.tvTabName).setText(titleRes)
        findViewById<AppCompatImageView>(ViewIds.ivTabIcon).setImageResource(iconRes)
    }

    fun setShowRedPoint(value: Boolean) {
        // Hides the count badge first, so showing or hiding the dot also clears any count.
        findViewById<TextView>(ViewIds.tvUnreadNum).visibility = View.GONE
        if (value) {
            findViewById<ImageView>(ViewIds.ivRedPoint).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.ivRedPoint).visibility = View.GONE
        }
    }

    fun setUnreadNum(value: Int) {
        // Zero or negative counts hide the badge, while 5 shows "5"; the dot badge is left as it
        // is.
        if (value > 0) {
            findViewById<TextView>(ViewIds.tvUnreadNum).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvUnreadNum).text = value.toString()
        } else {
            findViewById<TextView>(ViewIds.tvUnreadNum).visibility = View.GONE
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setTitleColor(ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            // Because the second colour is non-null, setTitleColor applies color_tab_text and
            // color_tab is not used.
            setTitleColor(ContextCompat.getColor(context, R.color.color_tab), ContextCompat.getColor(context, R.color.color_tab_text))
        }
    }


    private fun setTitleColor(colorWhenSelected: Int, colorText: Int? = null) {
        if (colorText != null) {
            findViewById<TextView>(ViewIds.tvTabName).setTextColor(colorText)
        } else {
            findViewById<TextView>(ViewIds.tvTabName).setTextColor(colorWhenSelected)
        }
    }
}
