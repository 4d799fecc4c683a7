/*
 * Single-choice list of forum topics. setTopics swaps the list and redraws every row. Each row
 * shows a thumbnail, title and description, and the row at selectedIndex has its selection icon
 * marked. Tapping a row moves selectedIndex to that position and redraws the whole list, so the
 * previously marked row is cleared.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumTopic
import com.onemenaapp.teflylife.R

class GroupSelectAdapter : RecyclerView.Adapter<GroupSelectAdapter.GroupViewHolder>() {
    private var topics: List<ForumTopic>? = null
    /**
     * Starts at 0 and only row taps change it. setTopics does not reset it, so after a new list it
     * can point past the end, and it reads 0 even with no topics.
     */
    var selectedIndex = 0
        private set

    fun setTopics(topics: List<ForumTopic>?) {
        this.topics = topics
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_group, parent, false)
        return GroupViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        if (topics == null) return

        val topic = topics?.get(position) ?: return
        val view = holder.itemView
        val thumb = topic.thumb
        if (thumb != null) {
            view.findViewById<SimpleDraweeView>(ViewIds.sdvGroupThumb).setImageURI(thumb)
        } else {
            // With no thumb a local drawable is set, so a recycled row never keeps another topic's
            // image.
            view.findViewById<SimpleDraweeView>(ViewIds.sdvGroupThumb).setActualImageResource(R.drawable.drawable_d8)
        }
        view.findViewById<TextView>(ViewIds.tvGroupName).text = topic.title
        view.findViewById<TextView>(ViewIds.tvGroupDesc).text = topic.description
        view.findViewById<ImageView>(ViewIds.ivSelectState).isSelected =
            position == selectedIndex

        view.setOnThrottledClick {
            // position is captured at bind time. Because notifyDataSetChanged rebinds every row,
            // each row's captured position is refreshed after a change.
            selectedIndex = position
            notifyDataSetChanged()
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
