/*
 * Custom RelativeLayout that inflates item_do_eat_detail into itself with 10dp padding on every
 * side. setDetail then fills the title, the content and a status icon.
 */
package com.meltatec.teflylife.ui.doeat

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.dpToPx
import com.onemenaapp.teflylife.R

class DoEatDetailView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.item_do_eat_detail, this)
        // The converted dp value is truncated by toInt before it is used as pixel padding.
        val padding = dpToPx(context, 10f).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setDetail(title: String, content: String, status: String) {
        findViewById<TextView>(ViewIds.tvTitle).text = title
        findViewById<TextView>(ViewIds.tvContent).text = content
        // Only "can", "not" and "care" set an icon; any other status leaves the icon as it was.
        when (status) {
            "can" -> findViewById<ImageView>(ViewIds.ivStatus).setImageResource(R.drawable.ic_doeat_yes)
            "not" -> findViewById<ImageView>(ViewIds.ivStatus).setImageResource(R.drawable.ic_doeat_no)
            "care" -> findViewById<ImageView>(ViewIds.ivStatus).setImageResource(R.drawable.ic_doeat_warn)
        }
    }
}
