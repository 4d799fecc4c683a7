/*
 * Shows a full-width dropdown of weeks 6 to 39 just below an anchor view, with the given week
 * marked as selected. The window and its rows are built lazily on the first show and reused after
 * that. Picking a row reports its week through weekSelectedCallback and then dismisses the popup.
 * Dismissal calls dismissCallback, then visibilityCallback(false). visibilityCallback(true) comes
 * from the first layout pass after showing, which also scrolls to the selected row. Callers assign
 * the callbacks before calling show.
 */
package com.meltatec.teflylife.ui.ultrasoundb

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.getScreenSize
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_pop_pregnancy_week.view.*
import kotlinx.android.synthetic.main.pop_select_pregnancy_week.view.*

class WeekPickerPopup(
        val activity: Activity,
        private val anchorView: View,
        private val selectedWeek: Int) {

    // Null until the first createPopup; later calls see it set and return early.
    private var popupWindow: PopupWindow? = null
    var contentView: View? = null
        private set

    init {
        getScreenSize(activity)
    }

    private val anchorLocation = IntArray(2)

    var dismissCallback: (() -> Unit)? = null
    var weekSelectedCallback: ((Int) -> Unit)? = null
    var visibilityCallback: ((Boolean) -> Unit)? = null

    init {
        // The anchor's screen position is read once, here, so every show places the popup by where
        // the anchor was at construction.
        anchorView.getLocationOnScreen(anchorLocation)
    }

    private fun createPopup() {

        if (popupWindow != null) {
            return
        }

        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_select_pregnancy_week, null)

        contentView?.itemContainer?.removeAllViews()

        // prepare popup items
        for (week in 6..39) {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_pop_pregnancy_week, contentView?.itemContainer, false)
            itemView.tvPregnancyWeek.text = ResourceUtils.getFormattedString(R.string.pregnancy_week_index, week.toString())
            // Only the row equal to selectedWeek is marked, so a week outside 6..39 leaves no row
            // selected.
            itemView.tvPregnancyWeek.isSelected = week == selectedWeek
            contentView?.itemContainer?.addView(itemView)
            // Each click lambda captures its own week, and the new week is reported before dismiss
            // triggers dismissCallback.
            itemView.setOnThrottledClick {
                weekSelectedCallback?.invoke(week)
                popupWindow?.dismiss()
            }
        }

        // Spans the full width, is as tall as its content, and is focusable.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow?.setAttachedInDecor(true)
        }

        popupWindow?.setBackgroundDrawable(BitmapDrawable(activity.resources, null as Bitmap?))

        popupWindow?.setOnDismissListener {
            dismissCallback?.invoke()
            visibilityCallback?.invoke(false)
        }
    }

    fun show() {
        // Without a window token the activity's window is not attached, so show quietly does
        // nothing.
        if (activity.window.decorView.windowToken == null) {
            return
        }
        createPopup()
        // The y offset is the anchor's top on screen plus its height: an anchor at y 300 that is
        // 120 px tall puts the popup at y 420.
        popupWindow?.showAtLocation(anchorView, Gravity.START or Gravity.TOP, 0, anchorLocation[1] + anchorView.height)
        // Rows are taken as 50 dp tall, so week 10 scrolls to 4 × 50 dp. Outside this range there
        // is no scroll and no visibilityCallback(true).
        if (selectedWeek in 6..39) {
            contentView?.let {
                it.viewTreeObserver?.run {
                    addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                        override fun onGlobalLayout() {
                            contentView?.scrollView?.run {
                                scrollTo(0, (activity.dpToPx(50f) * (selectedWeek - 6)).toInt())
                            }
                            visibilityCallback?.invoke(true)
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                // Removing the listener makes the scroll and the callback run once
                                // per show; the older method name covers releases before Jelly
                                // Bean.
                                contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            } else {
                                contentView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                            }
                        }
                    })
                }
            }
        }
    }
}
