/*
 * Lets the user pick who can see a post. Position 0 is a header that lists every PostVisibleRange
 * as a tappable sub-row with a check mark. Positions 1 to n are User rows with checkboxes, shown
 * only while showUsers is true. Tapping a range makes it the selected one and shows the user rows
 * only for PostPrivilege.relations. Toggling a user flips its isChecked flag and rewrites the
 * relations range's parents to the users now checked. Both lists are changed in place, and the
 * layout ids double as view types.
 */
package com.meltatec.teflylife.ui.timeline

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.PostVisibleRange
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.relationShipWithBaby
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.meltatec.teflylife.utils.loadResized
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.ui.common.relationName
import com.meltatec.teflylife.ui.common.defaultAvatarRes

class VisibleRangeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These resource ids are returned from getItemViewType, so onCreateViewHolder compares
         * viewType against them directly.
         */
        private val headerLayoutId = R.layout.item_post_visible_range_header
        private val itemLayoutId = R.layout.item_post_visible_range
    }

    // 是否显示User 的列表
    var showUsers: Boolean = false
        set(value) {
            field = value
            // The whole list is refreshed because getItemCount depends on this flag.
            notifyDataSetChanged()
        }

    // 直接调用 addUsers() 添加
    var users: List<User>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Merges by id: existing users keep their place and objects, and only incoming users whose id
     * is not already present are appended. For example, ids [1,2] plus incoming [2,3] gives
     * [1,2,3]. Duplicates inside the incoming list are not removed from each other.
     */
    fun addUsers(users: List<User>) {
        if (this.users == null) {
            this.users = users
        } else {
            val oldUsers = this.users!!.toMutableList()
            val newUsers = users.filter {
                var unique = true
                oldUsers.forEach { existingUser ->
                    if (it.id == existingUser.id) unique = false
                }
                unique
            }
            oldUsers.addAll(newUsers)
            this.users = oldUsers.toList()
        }
        // The users setter has already notified, so this is a second full refresh.
        notifyDataSetChanged()
    }

    var visibleRanges: List<PostVisibleRange>? = null
        set(value) {
            field = value
            // Ranges are drawn only in the header, so refreshing row 0 is enough.
            notifyItemChanged(0)
        }

    /**
     * Copies parents onto every range with the same privilege. It does not notify the adapter.
     */
    fun syncRangeParents(visibleRange: PostVisibleRange) {
        visibleRanges?.forEach { range ->
            if (range.postPrivilege == visibleRange.postPrivilege) {
                range.parents = visibleRange.parents
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerLayoutId) {
            RangeHeaderHolder(LayoutInflater.from(parent.context).inflate(headerLayoutId, parent, false))
        } else {
            UserHolder(LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RangeHeaderHolder -> {
                visibleRanges?.let { itemTypes ->
                    holder.bindRangeItems(itemTypes, { visibleRange ->
                        visibleRanges?.forEach { itemType -> itemType.isSelected = itemType.postPrivilege == visibleRange.postPrivilege }
                        // Assigning showUsers already refreshes the list, and the next line
                        // refreshes it again.
                        showUsers = visibleRange.postPrivilege == PostPrivilege.relations
                        notifyDataSetChanged()
                    })
                }
            }
            is UserHolder -> {
                users?.let { users ->
                    users[position - 1]?.let { user ->
                        holder.bindUser(user) { selectedUser ->
                            this.users?.forEach {
                                // Every user with the matching id is toggled, not just the tapped
                                // object.
                                if (it.id == selectedUser.id) {
                                    it.isChecked = !it.isChecked
                                }
                            }
                            visibleRanges?.forEach {
                                if (it.postPrivilege == PostPrivilege.relations) {
                                    // parents becomes the list of checked users, or an empty list
                                    // if none are checked.
                                    it.parents = this.users?.filter { it.isChecked }?.toList()
                                }
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) headerLayoutId else itemLayoutId
    }

    override fun getItemCount(): Int {
        // For example, showUsers true with 3 users gives 4 rows, and false gives only the header.
        return 1 + if (showUsers) (users?.size ?: 0) else 0
    }

    class RangeHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindRangeItems(visibleRangeTypes: List<PostVisibleRange>, rx: ((PostVisibleRange) -> Unit)? = null) {
            // The sub-rows are rebuilt on every bind. Clearing the old views first stops repeated
            // binds from stacking duplicate entries. If the item view is not a ViewGroup, nothing
            // is drawn.
            if (itemView is ViewGroup) {
                // todo 看看有没有更好的方式，重复调用removeAllViews()
                itemView.removeAllViews()
                visibleRangeTypes.forEach { visibleRangeType ->
                    val itemRangeView = LayoutInflater.from(itemView.context).inflate(R.layout.item_post_visible_range_header_subitem, itemView, false)
                    itemRangeView.findViewById<ImageView>(ViewIds.ivCheck).setInvisibleWhen { !visibleRangeType.isSelected }
                    itemRangeView.findViewById<TextView>(ViewIds.tvRangeTitle).apply {
                        text = visibleRangeType.postPrivilege?.toDisplayName()
                    }
                    // The click goes back to the adapter, which updates the selection and
                    // refreshes.
                    itemRangeView.setOnThrottledClick {
                        rx?.invoke(visibleRangeType)
                    }
                    itemView.addView(itemRangeView)
                }
            }

        }
    }

    class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindUser(user: User, rx: ((User) -> Unit)? = null) {
            itemView.findViewById<CheckBox>(ViewIds.cbCheck).isChecked = user.isChecked
            // The avatar is loaded at a 52dp square. Without an avatar, a default image chosen
            // from the relation to the baby is shown.
            if (user.avatar != null) {
                itemView.findViewById<SimpleDraweeView>(ViewIds.srvUserAvatar).loadResized(Uri.parse(user.avatar), dpToPx(itemView.context, 52f).toInt(), dpToPx(itemView.context, 52f).toInt())
            } else {
                itemView.findViewById<SimpleDraweeView>(ViewIds.srvUserAvatar).setActualImageResource(user.relationShipWithBaby.defaultAvatarRes())
            }
            itemView.findViewById<TextView>(ViewIds.tvUserRelation).text = user.relationShipWithBaby.relationName()
            itemView.findViewById<TextView>(ViewIds.tvUserName).text = user.name
            // The adapter's callback toggles isChecked and refreshes, which re-sets the checkbox
            // from that flag.
            itemView.setOnThrottledClick {
                rx?.invoke(user)
            }
        }
    }
}
