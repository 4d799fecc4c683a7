/*
 * Binds a section header row of the baby page list, choosing its title and "more" link by view
 * type. Well-chosen rows log analytics and open daily knowledge for the given baby. Hot-article
 * rows post RxBus events that switch tab and article channel. Hot-post rows hide the link. Other
 * view types leave the recycled row unchanged.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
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

class BabyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bind(baby: Baby, viewType: Int) {
        if(viewType == BabyPageItem.wellChosen) {
            itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.well_chosen)
            val layoutMore = itemView.findViewById<LinearLayout>(ViewIds.layoutMore)
            layoutMore.visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore)
                .setOnThrottledClick { 
                    itemView.context.logEvent(AnalyticsEvent.article_today_more)
                    // A null baby id skips navigation, but both analytics events are still logged.
                    baby.id?.let { AppNavigator.startDailyKnowledge(itemView.context, it) }
                    itemView.context.logEventWithArguments(AnalyticsEvent.repository_enter, 
                        Argument("form", if(baby.isBorn()) "2" else "3"))
                }
        }else if(viewType == BabyPageItem.hotArticles) {
            itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.hot_articles)
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore).visibility = View.VISIBLE

            itemView.findViewById<LinearLayout>(ViewIds.layoutMore)
                .setOnThrottledClick { 
                    itemView.context.logEvent(AnalyticsEvent.today_hot_more)
                    // Subscribers match on the tag strings, and the tab index is sent as the
                    // string "0", not an Int.
                    RxBus.get().post("switch_tab_to", 0.toString())
                    RxBus.get().post("switch_article_channel_by_path", "hot")
                }
        } else if(viewType == BabyPageItem.hotPosts) {
            itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.hot_posts)
            // The listener set by an earlier bind stays attached, but the hidden layout cannot be
            // clicked.
            itemView.findViewById<LinearLayout>(ViewIds.layoutMore).visibility = View.GONE
        }
    }
}
