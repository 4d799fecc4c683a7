/*
 * Lists forum posts mixed with native ad rows. getContentViewType marks a post as an ad when its
 * adPosition is above -2, and otherwise buckets it by photo count. onCreateItemViewHolder makes an
 * AdViewHolder for the ad layout type and a ForumPostViewHolder2 for every other type. Binding
 * needs the user that is loaded when the adapter is built.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.ui.baby.AdViewHolder
import com.meltatec.teflylife.ui.forum.ForumPostViewHolder2
import com.onemenaapp.teflylife.R

open class ForumPostAdapter(
        private var showAds: Boolean = true,
        private val adLoader: AdLoader? = null) : BaseAdapter2<ForumPost, RecyclerView.ViewHolder>(20) {

    var onPostClickListener: ((post: ForumPost) -> Unit)? = null

    /**
     * Read once when the adapter is built; if it is null, onBindViewHolder binds no rows at all.
     */
    private val currentUser: MySelf? = UserHelper.getInstance().loadMySelf()

    open fun onAttached() {

    }

    open fun onDetached() {

    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.item_om_native_ad_layout) {
            AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_om_native_ad_layout, parent, false))
        } else {
            ForumPostViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_forum_post, parent, false))
        }
    }

    override fun getContentViewType(position: Int): Int {
        val post = getItem(position)
        val pos = post?.adPosition ?: -2

        return if (pos > -2) {
            R.layout.item_om_native_ad_layout
        } else {
            val type: Int
            val photos = post?.photos?.size
            // Example: 5 photos gives 3. A count of 6 matches the 4..6 range first, so 4 applies
            // only to 7 through 9. Null, zero or more than nine photos give 1.
            type = when {
                photos in 1..3 -> 2
                photos in 4..6 -> 3
                photos in 6..9 -> 4
                else -> 1
            }
            type
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, post: ForumPost?, position: Int) {
        currentUser?.let {
            if (holder is ForumPostViewHolder2) {
                holder.bindPost(post, currentUser, showAds)

                holder.itemView.setOnClickListener {
                    post?.let {
                        val id = post.id
                        if (!id.isNullOrEmpty() && id!!.isNotEmpty()) {
                            UserLogReporter.reportClick(post.id, "topic")
                            AppNavigator.startForumPostDetailByPost(holder.itemView.context, post)
                        }

                        // The external listener runs even when the post id is null or empty and no
                        // navigation happened.
                        onPostClickListener?.invoke(post)
                    }
                }

            } else if (holder is AdViewHolder && post != null) {
                // An ad row with a negative adPosition records its adapter position on its first
                // bind, and later binds keep that value.
                if (post.adPosition < 0) {
                    post.adPosition = position
                }
                holder.bindNativeAd(adLoader?.createViewModel())
            }
        }
    }
}
