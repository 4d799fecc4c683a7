/*
 * Shows the baby event picked for a post, or a placeholder when none is picked, and opens the
 * event selection screen when tapped. A click only acts when the context is an Activity: it logs
 * the edit click and passes the post kind, the selected event's tag and the pregnancy flag to
 * AppNavigator. setPregnancyPost stores a flag that setEvent reads to choose the accent
 * background, so call setPregnancyPost first. Each view lookup goes through findViewById on the
 * inflated layout.
 */
package com.meltatec.teflylife.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ClickThrottle
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.ui.timeline.AddPostActivity
import com.meltatec.teflylife.utils.addFirstTimePrefix
import com.meltatec.teflylife.utils.getString3
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class EventSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setEvent gets a non-null event, and reset to null by setEvent(null); its tag, or
     * null, is sent with each click.
     */
    private var selectedEvent: BabyEvent? = null
    private var pregnancyPost = false

    init {
        View.inflate(context, R.layout.layout_event_select, this)

        // Clicks pass through setOnThrottledClick and then ClickThrottle.throttle under the key
        // select_baby_event before the screen is started.
        setOnThrottledClick(this) {
            ClickThrottle.throttle({
                if (context is Activity) {
                    AnalyticsTracker.logEvent(context, AnalyticsEvent.bms_edit_click)
                    AppNavigator.startSelectEvent(context, AddPostActivity.getPostKind(), selectedEvent?.tag, isPregnancyPost())
                }
            }, "select_baby_event")
        }
    }

    /**
     * 用于处理怀孕期Post中颜色强调
     */
    fun setPregnancyPost(pregnancyPost: Boolean) {
        this.pregnancyPost = pregnancyPost
        if (pregnancyPost) {
            findViewById<LinearLayout>(ViewIds.layoutEventSelect).setBackgroundResource(R.drawable.shape_event_select_accent)
        } else {
            findViewById<LinearLayout>(ViewIds.layoutEventSelect).setBackgroundResource(R.drawable.shape_event_select)
        }
    }

    fun isPregnancyPost() = pregnancyPost

    fun setEvent(event: BabyEvent?) {
        if (event != null) {
            selectedEvent = event
            // With pregnancyPost set, the accent background wins over the selected background, so
            // selection is then shown only by the icon and text.
            if (pregnancyPost) {
                findViewById<LinearLayout>(ViewIds.layoutEventSelect).setBackgroundResource(R.drawable.shape_event_select_accent)
            } else {
                findViewById<LinearLayout>(ViewIds.layoutEventSelect).setBackgroundResource(R.drawable.shape_event_selected)
            }
            // A null icon id leaves the image that was shown before.
            event.iconResId?.let {
                findViewById<SimpleDraweeView>(ViewIds.sdvEventSelect).setActualImageResource(it)
            }
            findViewById<TextView>(ViewIds.tvEventSelect).setTextColor(Color.WHITE)
            findViewById<TextView>(ViewIds.tvEventSelect).text = event.tag.addFirstTimePrefix()
        } else {
            selectedEvent = null
            // Clearing restores the placeholder image and the first_time_select string.
            if (pregnancyPost) {
                findViewById<LinearLayout>(ViewIds.layoutEventSelect).setBackgroundResource(R.drawable.shape_event_select_accent)
            } else {
                findViewById<LinearLayout>(ViewIds.layoutEventSelect).setBackgroundResource(R.drawable.shape_event_select)
            }
            findViewById<SimpleDraweeView>(ViewIds.sdvEventSelect).setActualImageResource(R.drawable.shape_event_select_ph)
            findViewById<TextView>(ViewIds.tvEventSelect).setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<TextView>(ViewIds.tvEventSelect).text = getString3(R.string.first_time_select)
        }
    }
}
