/*
 * A FrameLayout that inflates its own layout and wires a "more" control. Its click checks the
 * private mode: the hot mode logs an event and opens hot articles. Any other mode logs a different
 * event and opens daily knowledge for the current baby's id.
 */
package com.meltatec.teflylife.ui.baby

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.view_baby_article_layout.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class BabyArticleView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    // Created on first access with horizontal orientation.
    val manager by lazy {
        LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_baby_article_layout, this)
        // The click reads mode and baby when it fires, after the initializers below have run.
        tvMore.setOnThrottledClick {
            if (mode == MODE_HOT) {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.today_hot_more)
                AppNavigator.startHotArticles(context)
            } else {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.article_today_more)
                // Without a baby or an id, the event is still logged but nothing opens.
                baby?.id?.let { babyId ->
                    AppNavigator.startDailyKnowledge(context, babyId)
                }
            }
        }
    }

    // Any value other than MODE_HOT selects the daily-knowledge branch.
    private var mode: Int = MODE_HOT

    private var baby: Baby? = null

    companion object {
        const val MODE_HOT = 1
    }
}
