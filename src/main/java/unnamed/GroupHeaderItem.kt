/*
 * Shows a forum topic as a sticky header row with its name, post and member counts, thumbnail,
 * join button and a description that can be folded. setTopic stores the topic and calls
 * notifyChanged, and onBindViewHolder then reads it on every bind. The expanded flag and the
 * cached description width live in this item, so they keep their values from one bind to the next.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_communtiy_group_list_header.view.*

class GroupHeaderItem(showDivider: Boolean = true, private var topic: ForumTopic? = null) : ForumPostAdapter(showDivider) {

    private var expanded = true
    // A value of -1 means the description width has not been measured yet.
    private var descWidth= -1

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    var joinAction: (() -> Unit)? = null

    fun setTopic(topic: ForumTopic) {
        this.topic = topic
        notifyChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_communtiy_group_list_header, parent, false)
        return HeaderViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?) {
        // Nothing is drawn until both the holder and the topic exist.
        if (holder == null || topic == null) {
            return
        }
        holder.itemView.tvGroupName.text = topic!!.title
        holder.itemView.tvPostCount.text = topic!!.postCount.toString()
        holder.itemView.tvMembersCount.text = topic!!.userCount.toString()

        holder.itemView.pbLoading.setVisibleOrGone { topic!!.isLoading }
        // The join button is hidden once the user has joined and while the topic is loading.
        holder.itemView.btnJoin.setGoneWhen { topic!!.isJoin || topic!!.isLoading }
        holder.itemView.btnJoin.setOnThrottledClick {
            joinAction?.invoke()
        }

        val thumb = topic!!.thumb
        if (thumb != null) {
            holder.itemView.sdvGroupThumb.loadUrl(thumb)
        } else {
            holder.itemView.sdvGroupThumb.setActualImageResource(R.color.color_d8)
        }
        holder.itemView.tvGroupDesc.text = topic!!.description

        // On the first bind the width is still -1, so it is read in a posted runnable after
        // layout, since measuredWidth is only set then. Later binds reuse the cached width to
        // decide whether the fold toggle is needed.
        if(descWidth>0){
            holder.itemView.tvFold.setGoneWhen { !holder.itemView.tvGroupDesc.isOverflowing(descWidth, 2) }
        } else {
            holder.itemView.post {
                descWidth = holder.itemView.tvGroupDesc.measuredWidth
                holder.itemView.tvFold.setGoneWhen { !holder.itemView.tvGroupDesc.isOverflowing(descWidth, 2) }
            }
        }

        // While expanded is true, the description is capped at 2 lines. Each click on the toggle
        // flips the flag and rebinds.
        if (expanded) {
            holder.itemView.tvFold.setText(R.string.more)
            holder.itemView.tvGroupDesc.setMaxLines(2)
            holder.itemView.tvFold.setOnThrottledClick {
                expanded = false
                holder.itemView.tvFold.isSelected = expanded
                // Rebinding position 0 applies the new label and line limit.
                notifyItemChanged(0)
            }
        } else {
            holder.itemView.tvFold.setText(R.string.fold)
            holder.itemView.tvGroupDesc.setMaxLines(10)
            holder.itemView.tvFold.setOnThrottledClick {
                expanded = true
                holder.itemView.tvFold.isSelected = expanded
                notifyItemChanged(0)
            }
        }
    }

    override fun isStickyHeader(): Boolean {
        return true
    }
}
