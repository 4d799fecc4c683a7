/*
 * Shows a list of posts, one row per Post inflated from item_add_multi_post, with MultiPostHolder
 * filling in an image grid, a formatted date and the content text. The owner sets posts plus the
 * edit and delete callbacks; onBindViewHolder sends taps on the delete icon to deleteCallback, and
 * taps on the edit icon or the row itself to editCallback. Assigning posts does not notify the
 * adapter, so callers have to trigger a refresh themselves.
 */
package com.meltatec.teflylife.ui.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.ui.common.formatPostDateTime
import com.onemenaapp.teflylife.R

class MultiPostAdapter : RecyclerView.Adapter<MultiPostAdapter.MultiPostHolder>() {


    class MultiPostHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(post: Post) {
            itemView.findViewById<TimeImageGridView>(ViewIds.multiPostGrid).setData(post)
            // When timeLineDate is null the title is left untouched, so a recycled row keeps
            // whatever date text it last showed.
            post.timeLineDate?.let { createdAt ->
                itemView.findViewById<TextView>(ViewIds.tvMultiPostTitle).text = formatPostDateTime(createdAt)
            }
            itemView.findViewById<TextView>(ViewIds.tvMultiPostContent).text = post.content
        }
    }

    var posts: List<Post>? = null

    var editCallback: ((Post) -> Unit)? = null

    var deleteCallback: ((Post) -> Unit)? = null

    override fun onBindViewHolder(holder: MultiPostHolder, position: Int) {
        // A null posts list binds nothing; otherwise position is expected to stay within the size
        // reported by getItemCount.
        posts?.get(position)?.let { post ->
            // 数据绑定
            holder.bind(post)
            holder.itemView.findViewById<ImageView>(ViewIds.ivMultiPostDelete)?.setOnClickListener {
                deleteCallback?.invoke(post)
            }
            holder.itemView.findViewById<ImageView>(ViewIds.ivMultiPostEdit)?.setOnClickListener {
                editCallback?.invoke(post)
            }
            holder.itemView.setOnClickListener {
                editCallback?.invoke(post)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiPostHolder {
        return MultiPostHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_multi_post, parent, false))
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = posts?.count() ?: 0
}
