/*
 * Binds a section header on the baby page. The title and the "more" link depend on an integer item
 * type, compared against values from BabyPageItem.TYPES2. The well-chosen type shows the more
 * layout with a listener that holds the baby. The hot-articles type shows it with a listener that
 * needs no baby. Each listener logs analytics and opens the matching list screen.
 */
package com.meltatec.teflylife.ui.baby

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.baby.data.BabyPageItem
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class BabySectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A type that matches neither branch leaves the title, the more layout's visibility and its
     * listener exactly as an earlier bind left them.
     */
    fun bind(baby: Baby, type: Int) {
        if (type == BabyPageItem.TYPES2.getWellChosenType()) {
            itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.well_chosen)
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore).setOnThrottledClick(MoreClickListener(baby))
        } else if (type == BabyPageItem.TYPES2.getHotArticlesType()) {
            itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.hot_articles)
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore).setOnThrottledClick(HotMoreClickListener())
        }
    }

    private inner class MoreClickListener(private val baby: Baby) : (View) -> Unit {
        override fun invoke(v: View) {
            AnalyticsTracker.logEvent(itemView.context, AnalyticsEvent.article_today_more)
            // Navigation is skipped only when the id is null; an empty id is still passed on.
            // repository_enter is logged either way, with form "2" for a born baby and "3"
            // otherwise.
            baby.id?.let { AppNavigator.startDailyKnowledge(itemView.context, it) }
            AnalyticsTracker.logEventWithArguments(
                itemView.context,
                AnalyticsEvent.repository_enter,
                Argument("form", if (baby.isBorn()) "2" else "3")
            )
        }
    }

    private inner class HotMoreClickListener :(View)->Unit {
        override fun invoke(v: View) {
            AnalyticsTracker.logEvent(itemView.context, AnalyticsEvent.today_hot_more)
            AppNavigator.startHotArticles(itemView.context)
        }
    }
}
