/*
 * A RecyclerView adapter listing users, each with an avatar, a relationship label, a name and a
 * flag marking the current user. setUsers replaces the whole list and refreshes every row, and a
 * null list yields zero rows. The current user is loaded lazily and handed to each view holder,
 * which compares ids to decide whether the flag shows.
 */
package com.meltatec.teflylife.ui.timeline

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.relationShipWithBaby
import com.meltatec.teflylife.utils.loadResized
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.ui.common.getImageRes
import com.meltatec.teflylife.ui.common.label

class VisibleUserAdapter : RecyclerView.Adapter<VisibleUserAdapter.UserViewHolder>() {
    private var users: List<User>? = null
    /**
     * This is loaded once on first access and reused for every bind. If it is null, mySelf?.id is
     * null, so the flag shows only for a user whose id is also null.
     */
    val mySelf: MySelf? by lazy {
        UserHelper.getInstance().loadMySelf()
    }

    fun setUsers(users: List<User>?) {
        this.users = users
        // No diff is computed, so every visible row is rebound after each call.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return users?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_post_visible_user, parent, false)
        )
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // The safe calls skip binding when the list is null or the element at this position is
        // null.
        users?.get(position)?.run {
            holder.bind(this, mySelf)
        }
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(user: User, mySelf: MySelf?) {

            // A non-null avatar string is parsed as a Uri and loaded resized to 52 dp on each
            // side. Otherwise, an image resource chosen from the relationship with the baby is
            // set.
            val userAvatar = user.avatar
            if (userAvatar != null) {
                itemView.findViewById<SimpleDraweeView>(ViewIds.srvUserAvatar).loadResized(
                    Uri.parse(userAvatar),
                    itemView.context.dpToPx(52f).toInt(),
                    itemView.context.dpToPx(52f).toInt()
                )
            } else {
                itemView.findViewById<SimpleDraweeView>(ViewIds.srvUserAvatar)
                    .setActualImageResource(user.relationShipWithBaby.getImageRes())
            }

            itemView.findViewById<TextView>(ViewIds.tvUserRelation).text =
                user.relationShipWithBaby.label

            itemView.findViewById<TextView>(ViewIds.tvUserName).text = user.name
            // The "me" flag is only shown for the current user
            itemView.findViewById<TextView>(ViewIds.tvFlagMe).setGoneWhen {
                user.id != mySelf?.id
            }

        }
    }

}
