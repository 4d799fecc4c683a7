/*
 * Shows a list of forum topics in a RecyclerView, each row inflated from item_group. Assigning
 * `topics` swaps the data and redraws every row. Binding fills the row's thumbnail, title and join
 * marker, and sets a click that opens the group screen for that topic and logs an analytics event.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.ForumTopic
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_group.view.*

class ForumTopicAdapter : RecyclerView.Adapter<ForumTopicAdapter.ForumTopicViewHolder>() {
    // Any assignment, including null, triggers a full refresh; null shows an empty list because
    // getItemCount then returns 0.
    var topics: List<ForumTopic>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = topics?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForumTopicViewHolder {
        return ForumTopicViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ForumTopicViewHolder, position: Int) {
        topics?.get(position)?.let { topic ->
            holder.itemView.apply {
                // `also` returns its non-null receiver, so the placeholder drawable is used only
                // when thumb is null.
                topic.thumb?.also {
                    sdvGroupThumb.setImageURI(it)
                } ?: sdvGroupThumb.setActualImageResource(R.drawable.drawable_d8)
                tvGroupName.text = topic.title
                // The listener is replaced on every bind and captures this row's topic, so a
                // recycled row always opens the topic now shown in it.
                setOnThrottledClick {
                    AppNavigator.startGroupWithTopic(it.context, topic)
                    AnalyticsTracker.logEvent(
                        context,
                        AnalyticsEvent.group_detail_s
                    )
                }
                // This is set on every bind from topic.isJoin, so a recycled row does not keep the
                // previous topic's join state.
                ivJoinState.setVisibleOrGone { topic.isJoin }

            }
        }
    }


    class ForumTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
