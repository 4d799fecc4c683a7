/*
 * Builds a clickable frame around one inflated TextView that carries both the label and a
 * compound-drawable icon, all configured from styled attributes in the constructor. After
 * construction, the setters and the text property look up that same TextView by id, so each change
 * goes straight to the child.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.StyleableAttrs
import com.meltatec.teflylife.ViewIds
import com.onemenaapp.teflylife.R
import androidx.core.view.ViewCompat

class IconTextButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Bounds must be set because setCompoundDrawables does not size the drawable. This setter
     * always uses the left slot, whatever the layout direction or the XML setting.
     */
    fun setIconRes(@DrawableRes iconRes: Int) {
        ContextCompat.getDrawable(context, iconRes)?.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            findViewById<TextView>(ViewIds.tvIconText).setCompoundDrawables(this, null, null, null)
        }
    }

    fun setTextColorRes(@ColorRes colorRes: Int) {
        findViewById<TextView>(ViewIds.tvIconText).setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setText(value: CharSequence) {
        text = value
    }

    /**
     * The setter carries a JVM name so its generated method does not clash with the explicit
     * setText(CharSequence) above.
     */
    var text: CharSequence
        get() = findViewById<TextView>(ViewIds.tvIconText).text
        @JvmName("textTo") set(value) {
            findViewById<TextView>(ViewIds.tvIconText).text = value
        }

    /**
     * Declared before the init block so it is already set when that block reads it, since Kotlin
     * runs initializers and init blocks in declaration order.
     */
    private val isRtl = App.isRtl()
    init {
        View.inflate(context, R.layout.layout_icon_text_button, this)

        context.obtainStyledAttributes(attrs, StyleableAttrs.IconTextButton).run {
            val iconTextPadding = getDimensionPixelSize(3, 0)
            val itbHint = getString(6)
            val itbIconRes = getResourceId(1, -1)
            // The default of -1 keeps the layout's own text size, because only positive sizes are
            // applied below.
            val itbTextSize = getDimensionPixelSize(5, -1)
            // Defaults to white. A color value of 0 is skipped below and leaves the layout's
            // color.
            val itbTextColor = getColor(0, Color.WHITE)
            val itbGravity = getInt(2, 0)
            val itbSingleLine = getBoolean(4, false)
            val itbForeground = getBoolean(8, true)
            val itbIconAtRight = getBoolean(7, false)
            recycle()

            //
            // set background
            //
            if (itbForeground && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // Only above Lollipop, and only when the foreground attribute is not false, does
                // the theme's borderless selectable background become this view's background.
                context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless)).run {
                    val selectableBackground = getDrawable(0)
                    recycle()
                    ViewCompat.setBackground(this@IconTextButton, selectableBackground)
                }
            }

            //
            // setup text view
            //
            if (itbTextSize > 0) {
                findViewById<TextView>(ViewIds.tvIconText).run {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, itbTextSize.toFloat())
                }
            }
            if (itbTextColor != 0) {
                findViewById<TextView>(ViewIds.tvIconText).run {
                    setTextColor(itbTextColor)
                }
            }
            findViewById<TextView>(ViewIds.tvIconText).compoundDrawablePadding = iconTextPadding
            findViewById<TextView>(ViewIds.tvIconText).text = itbHint
            findViewById<TextView>(ViewIds.tvIconText).isSingleLine = itbSingleLine
            (findViewById<TextView>(ViewIds.tvIconText).layoutParams as FrameLayout.LayoutParams).gravity =
                    when (itbGravity) {
                        // Attribute value 1 maps to start and 2 to end. Anything else, including
                        // the default 0, centres the text in the frame.
                        1 -> Gravity.START
                        2 -> Gravity.END
                        else -> Gravity.CENTER
                    }

            //
            // setup icon
            //
            if (itbIconRes != -1) {
                ContextCompat.getDrawable(context, itbIconRes)?.run {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    // The icon lands in the right slot only when the layout is not RTL and the
                    // icon-at-right attribute is true. In every other case, including every RTL
                    // case, it goes in the left slot.
                    val iconAtLeft = !isRtl && itbIconAtRight
                    if (iconAtLeft) {
                        findViewById<TextView>(ViewIds.tvIconText).setCompoundDrawables(null, null, this, null)
                    } else {
                        findViewById<TextView>(ViewIds.tvIconText).setCompoundDrawables(this, null, null, null)
                    }
                }
            }
        }
    }

}
