/*
 * Binds a forum post for its detail screen by overriding the shared post holder's setup and
 * binding hooks. initViews replaces the option container's content with a detail bar and a
 * divider, and hides the follow button. onPostBound then sets the like state, shows up to five
 * liker avatars and, for vote posts, builds a new vote view. onNativeAdBound hands ad data to the
 * ad view. The vote listener is passed to the vote view when the post is bound, so it must be set
 * before then to reach that view.
 */
package com.meltatec.teflylife.ui.forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.adlibrary.view.OmNativeAdView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.ui.forum.wiget.ForumVoteView
import com.onemenaapp.teflylife.R
import unnamed.NativeAdData

class ForumPostDetailHolder(view: View) : ForumPostViewHolder(view) {

    /**
     * The callback takes two strings and is passed unchanged to each vote view; it may be null.
     */
    private var voteListener: ((String, String) -> Unit)? = null

    fun setVoteListener(listener: ((String, String) -> Unit)?) {
        voteListener = listener
    }

    override fun initViews() {
        // Clearing the container first keeps repeated calls from stacking extra bars and dividers.
        itemView.findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer).removeAllViews()
        // The bar is inflated without attaching it, so it gets the container's layout params and
        // is attached by addView below.
        val layout_forum_detail_bar = LayoutInflater.from(itemView.context).inflate(
            R.layout.layout_forum_detail_bar, itemView.findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer), false
        )
        itemView.findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer).addView(layout_forum_detail_bar)
        val divider =LayoutInflater.from(itemView.context).inflate(
            R.layout.layout_image_h_divider, itemView.findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer), false
        )
        itemView.findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer).addView(divider)
        itemView.findViewById<TextView>(ViewIds.tvFollow).visibility = View.GONE
    }

    override fun onPostBound(post: ForumPost?) {
        // The avatar count comes from the likes list, but the label uses likesCount, so the two
        // numbers can differ.
        val likeCount = post?.likes?.size ?: 0
        itemView.findViewById<TextView>(ViewIds.tvUserLikes).isSelected = post?.liked == true
        itemView.findViewById<TextView>(ViewIds.tvUserLikes).text = ForumUtils.likeLabel(post?.likesCount)
        if (likeCount > 0) {
            itemView.findViewById<LinearLayout>(ViewIds.layoutUserLikes).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(ViewIds.layoutUserLikes).setOnThrottledClick {
                post?.id?.let {
                    AppNavigator.startForumFollowers(itemView.context, it)
                }
            }
            // At most five liker avatars are shown; unused slots keep their space
            val avatarCount = minOf(likeCount, 5)
            val avatarViews = listOf(
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivLikeUserAvatar1),
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivLikeUserAvatar2),
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivLikeUserAvatar3),
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivLikeUserAvatar4),
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivLikeUserAvatar5),
            )
            // For example, 7 likes fill all five slots, while 3 likes fill slots 0 to 2 and mark
            // slots 3 and 4 INVISIBLE.
            for (i in 0 until avatarViews.size) {
                if (i < avatarCount) {
                    val userLike = post?.likes?.get(i)
                    avatarViews[i].visibility = View.VISIBLE
                    avatarViews[i].setImageURI(userLike?.avatar)
                } else {
                    avatarViews[i].visibility = View.INVISIBLE
                }
            }
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.layoutUserLikes).visibility = View.GONE
        }
        itemView.findViewById<TextView>(ViewIds.tvFollow).visibility = View.GONE
        if (post?.isVote == true) {
            // The vote view is rebuilt on each bind, and removing the old one first leaves exactly
            // one in the container.
            itemView.findViewById<FrameLayout>(ViewIds.layoutForumVoteContainer).removeAllViews()
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The 8dp top margin is converted to pixels for the current screen density.
            layoutParams.topMargin = dpToPx(itemView.context, 8f).toInt()
            val forumPostVoteView = ForumVoteView(itemView.context)
            itemView.findViewById<FrameLayout>(ViewIds.layoutForumVoteContainer).addView(forumPostVoteView, layoutParams)
            // If getMySelf returns null, the vote view is still added but never bound.
            getMySelf()?.let { mySelf ->
                forumPostVoteView.bind(post, mySelf, voteListener)
            }
        }
    }

    override fun onNativeAdBound(nativeAd: NativeAdData) {
        var nativeAdView  = itemView.findViewById<OmNativeAdView>(ViewIds.adForumView)
        // If the layout has no ad view, nothing is tagged or bound.
        if (nativeAdView != null) {
            // The item view's tag is set to the ad info before the ad data is attached.
            itemView.tag = nativeAd.adInfo()
            itemView.findViewById<OmNativeAdView>(ViewIds.adForumView).setOmNativeAdBean(nativeAd)
        }
    }
}
