/*
 * Keeps its own copy of the shown text so isOverflowing can test, without touching the view's own
 * layout, whether that text would wrap past a line limit at a given width.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.text.DynamicLayout
import android.text.Layout
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class ClipTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var text: CharSequence? = super.getText()

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        this.text = text
        super.setText(text, type)
    }

    fun isOverflowing(width: Int, maxLines: Int): Boolean {
        if (text == null) return false
        val layout = DynamicLayout(
            text!!,
            paint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            0.0f,
            false
        )
        // For example, text that wraps to 3 lines at the given width with maxLines 2 returns true.
        return layout.lineCount > maxLines
    }
}
