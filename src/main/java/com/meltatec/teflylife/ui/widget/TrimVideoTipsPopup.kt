/*
 * Shows a tip popup below an anchor view that closes when tapped. The PopupWindow is built on the
 * first show and kept, and dismiss only hides it, so later shows redisplay the same window and
 * content.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.meltatec.teflylife.base.setOnThrottledClick
import com.onemenaapp.teflylife.R

class TrimVideoTipsPopup(private val hostContext: Context) {

    private var popupWindow: PopupWindow? = null

    fun show(anchor: View) {
        if (popupWindow == null) {
            val contentView =
                LayoutInflater.from(hostContext).inflate(R.layout.layout_trim_video_tips, null, false)
            // Tapping anywhere on the tip is the way to close it, because the window is created
            // non-focusable.
            contentView.setOnThrottledClick { dismiss() }

            popupWindow = PopupWindow(
                contentView, WRAP_CONTENT, WRAP_CONTENT, false
            ).also {
                it.setBackgroundDrawable(BitmapDrawable(hostContext.resources, null as? Bitmap?))
                if (Build.VERSION.SDK_INT >= 22) {
                    it.isAttachedInDecor = true
                }
            }
        }
        popupWindow?.showAsDropDown(anchor)
    }

    fun dismiss() {
        popupWindow?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
