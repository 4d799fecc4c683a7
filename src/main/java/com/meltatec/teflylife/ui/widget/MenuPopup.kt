/*
 * Builds a dropdown popup menu below an anchor view from either MenuItem objects (icon plus title)
 * or plain title strings. Items passed to the constructor or appended with addMenuItem take
 * priority, and the titles from setTitles are rendered only when there are no items. Item rows
 * report the clicked MenuItem to onMenuItemClickListener, while title rows report their index to
 * onItemClickListener. Configure items and listeners before calling show, because each show
 * inflates fresh rows and stores a new PopupWindow.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.onemenaapp.teflylife.R

class MenuPopup(private val hostContext: Context, vararg menuItems: MenuItem) {

    private var popupWindow: PopupWindow? = null

    /**
     * Filled from the constructor varargs in init and appended to by addMenuItem, so it holds
     * every item the next show will render.
     */
    private var menuItems: MutableList<MenuItem>? = null
    private var menuTitles: List<String>? = null

    /**
     * Receives the zero-based position in the titles list and fires only for title rows, never for
     * MenuItem rows.
     */
    var onItemClickListener: ((Int) -> Unit)? = null
    var onMenuItemClickListener: ((MenuItem) -> Unit)? = null


    init {
        this.menuItems = menuItems.toMutableList()
    }

    /**
     * Renamed on the JVM because the property onMenuItemClickListener already generates a setter
     * with the same JVM name and signature.
     */
    @JvmName("setMenuItemClickListener")
    fun setOnMenuItemClickListener(listener: (MenuItem) -> Unit) {
        onMenuItemClickListener = listener
    }

    fun setTitles(contentList: List<String>) {
        this.menuTitles = contentList
    }

    fun show(anchor: View) {
        val contentView =
            LayoutInflater.from(hostContext).inflate(R.layout.layout_menu_pop, null, false) as ViewGroup
        val layoutMenuContainer = contentView.findViewById<LinearLayout>(ViewIds.layoutMenuContainer)
        // Clears any children the container layout is inflated with, so only the generated rows
        // remain.
        layoutMenuContainer?.removeAllViews()

        // Each row is inflated against the container so its layout params resolve for a
        // LinearLayout, but it is not attached until addView.
        menuItems?.forEach { menuItem ->
            val menuItemV =
                LayoutInflater.from(hostContext)
                    .inflate(
                        R.layout.item_menu_pop,
                        contentView.findViewById<LinearLayout>(ViewIds.layoutMenuContainer),
                        false
                    )
            menuItemV.findViewById<ImageView>(ViewIds.ivIconMenuPop).apply {
                visibility = View.VISIBLE
                setImageDrawable(menuItem.icon)
            }
            menuItemV.findViewById<TextView>(ViewIds.tvTitleMenuPop).text = menuItem.title

            menuItemV.setOnThrottledClick { onMenuItemClickListener?.invoke(menuItem) }

            layoutMenuContainer?.addView(menuItemV)
        }

        // Titles are only a fallback, so a menu with both items and titles shows just the items.
        if (menuItems.isNullOrEmpty()) {
            menuTitles?.forEachIndexed { index, contentText ->
                val menuItemV =
                    LayoutInflater.from(hostContext)
                        .inflate(
                            R.layout.item_menu_pop,
                            contentView.findViewById<LinearLayout>(ViewIds.layoutMenuContainer),
                            false
                        )
                menuItemV.findViewById<ImageView>(ViewIds.ivIconMenuPop)
                    .visibility = View.GONE

                menuItemV.findViewById<TextView>(ViewIds.tvTitleMenuPop).text = contentText

                // The index is the title's position, so tapping the third title calls the listener
                // with 2.
                menuItemV.setOnThrottledClick { onItemClickListener?.invoke(index) }
                layoutMenuContainer?.addView(menuItemV)

            }
        }


        popupWindow = PopupWindow(
            contentView, WRAP_CONTENT, WRAP_CONTENT, true
        ).also {
            it.animationStyle = R.style.anim_menu_fade
            if (Build.VERSION.SDK_INT >= 22) {
                it.isAttachedInDecor = true
            }
            // A BitmapDrawable with no bitmap draws nothing, so the menu's look comes entirely
            // from its inflated layout.
            it.setBackgroundDrawable(BitmapDrawable(hostContext.resources, null as? Bitmap?))
            it.showAsDropDown(anchor)
        }

        // 将所有菜单项的宽度统一为最宽一项的宽度
        contentView.postDelayed({

            (contentView.findViewById<View>(ViewIds.layoutMenuContainer) as? LinearLayout)?.apply {

                // The 100 ms delay lets the rows lay out first, and getChildAt returns null past
                // the end, which the null check skips. With row widths of 120, 180 and 150 px,
                // maxWidth becomes 180.
                var maxWidth = 0
                (0..childCount).forEach { index ->
                    val v = getChildAt(index)
                    if (v != null && maxWidth < v.width) {
                        maxWidth = v.width
                    }
                }

                // A maxWidth of zero means no row has been measured yet, so resizing is skipped.
                if (maxWidth != 0) {
                    (0..childCount).forEach { index ->
                        (getChildAt(index) as? ResizeLinearLayout)?.run {
                            setMeasureWith(maxWidth)
                            requestLayout()
                        }
                    }
                }
            }
        }, 100)
    }

    /**
     * Does nothing if show was never called or the popup is already closed.
     */
    fun dismiss() {
        popupWindow?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Items added after show appear only on the next show.
     */
    fun addMenuItem(menu: MenuItem) {
        menuItems?.add(menu)
    }

}
