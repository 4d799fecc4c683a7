/*
 * Builds every cell in code as a centred TextView, and each bind sets its text, selected state and
 * colours from the topic's picked flag. Nothing here changes picked: a tap only calls onClick, so
 * the highlighted cell moves only when the caller updates the topics and notifies the adapter.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumTopic
import com.onemenaapp.teflylife.R

/**
 * The topics to choose one from, a title per cell; the picked topic is shown in the accent colour.
 * A tap hands the topic to [onClick], which marks it picked and redraws the grid.
 */
class TopicAdapter(
    private val topics: List<ForumTopic>,
    private val onClick: (ForumTopic) -> Unit
) : RecyclerView.Adapter<TopicAdapter.TopicViewHolder>() {

    class TopicViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val title = TextView(parent.context)
        title.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        title.gravity = Gravity.CENTER
        /**
         * Converts 12 dp to pixels; at density 2.0 that is 24 px on each side.
         */
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, padding)
        return TopicViewHolder(title)
    }

    override fun getItemCount() = topics.size

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = topics[position]
        val context = holder.title.context
        holder.title.text = topic.title
        holder.title.isSelected = topic.picked
        // Both colours are set on every bind because holders are reused, so a cell that once
        // showed a picked topic must be painted back to white.
        holder.title.setTextColor(ContextCompat.getColor(context, if (topic.picked) R.color.white else R.color.color_33))
        holder.title.setBackgroundColor(ContextCompat.getColor(context, if (topic.picked) R.color.colorAccent else R.color.white))
        // Each bind replaces the listener, so a reused holder reports the topic bound now and not
        // the one it showed before.
        holder.title.setOnThrottledClick { onClick(topic) }
    }
}
