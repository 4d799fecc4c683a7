/*
 * Binds one forum post row on top of ForumPostViewHolder: initViews inflates the action bar into
 * its container once, and onPostBound then wires the row, like, comment and share clicks and sets
 * labels from the post. Whether the continue-reading hint shows depends on the post text
 * overflowing four lines at a content width measured once and kept in the companion for every
 * later bind.
 */
package com.meltatec.teflylife.ui.forum

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.widget.ClipTextView
import com.meltatec.teflylife.ui.widget.IconTextButton
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.UserLogReporter

class ForumPostViewHolder2(view: View) : ForumPostViewHolder(view) {


    /**
     * Listeners are reassigned on every bind, and each lambda captures this call's post, so a
     * recycled row acts on the post it now shows.
     */
    override fun onPostBound(post: ForumPost?) {
        getRootView().setOnClickListener {
            if (post != null && !post.id.isNullOrEmpty()) {
                UserLogReporter.reportClick(post.id!!, "topic")

                AppNavigator.startForumPostDetailByPost(getRootView().getContext(), post)
            }
        }

        // update like, comment button
        if (post != null && post.liked) {
            // Liked posts get the filled icon and accent color; a null post falls to the unliked
            // look.
            getRootView().findViewById<IconTextButton>(ViewIds.itbLike).setIconRes(R.drawable.ic_forum_liked)
            getRootView().findViewById<IconTextButton>(ViewIds.itbLike).setTextColorRes(R.color.colorAccent)
        } else {
            getRootView().findViewById<IconTextButton>(ViewIds.itbLike).setIconRes(R.drawable.ic_forum_like)
            getRootView().findViewById<IconTextButton>(ViewIds.itbLike).setTextColorRes(R.color.color_99)
        }
        // A null or zero count shows the plain word instead of a number.
        getRootView().findViewById<IconTextButton>(ViewIds.itbLike).setText(likeLabel(post?.likesCount))

          getRootView().findViewById<IconTextButton>(ViewIds.itbComment).setText(commentLabel(post?.commentCount))

        getRootView().findViewById<IconTextButton>(ViewIds.itbComment).setOnThrottledClick {
            if (post != null && post.id != null) {
                AppNavigator.startForumPostDetail(
                    getRootView().getContext(),
                    post.id!!,
                    true
                )
            }
        }
        // Runs only after AccountBinder.bindAccount calls back; the RxBus event goes out before
        // the request, choosing cancel or like from the post's current liked flag.
        getRootView().findViewById<IconTextButton>(ViewIds.itbLike).setOnThrottledClick {
            AccountBinder.bindAccount(
                getRootView().getContext()) {
                if (post != null && post.id != null) {
                    if (post.liked ) {
                        RxBus.get().post("cancel_like_form_post",post)
                        unlikePost(post.id!!)
                    } else {
                        RxBus.get().post("like_forum_post",post)
                        likePost(post.id!!)
                    }
                }
            }
        }
        // Share is reported and logged on every click, even for a null post, but the dialog opens
        // only when the context is an Activity and the id is non-empty.
        getRootView().findViewById<IconTextButton>(ViewIds.itbShare).setOnThrottledClick {
            UserLogReporter.reportShare(post?.id, "topic")
            AnalyticsTracker.logEvent(getRootView().getContext(), AnalyticsEvent.comm_card_share)
            if (post != null && post.id != null) {
                if (getRootView().getContext() is Activity && !post.id.isNullOrEmpty()) {
                    val activity = getRootView().getContext() as Activity
                    ShareDialog.create(
                        activity, ShareHelper.getForumPostShareUrl(post.id!!),
                        ShareDialog.ContentType.forum_post
                    ).show()
                }
            }
        }

        // Once a width is known it is reused directly; the first bind defers through post so the
        // width is read after the view is laid out.
        if (contentWidth > 0) {
            getRootView().findViewById<TextView>(ViewIds.tvContinueReading).setGoneWhen {
                !getRootView().findViewById<ClipTextView>(ViewIds.tvPostContent).isOverflowing(contentWidth, 4)
            }

        } else {
            getRootView().findViewById<ClipTextView>(ViewIds.tvPostContent).post {
                contentWidth = getRootView().findViewById<ClipTextView>(ViewIds.tvPostContent).measuredWidth
                getRootView().findViewById<TextView>(ViewIds.tvContinueReading).setGoneWhen {
                    !getRootView().findViewById<ClipTextView>(ViewIds.tvPostContent).isOverflowing(contentWidth, 4)
                }
            }
        }
    }

    /**
     * The bar is inflated with attachToRoot false and added explicitly, and content is capped at
     * the same four lines the overflow check uses.
     */
    override fun initViews() {
        val container =  LayoutInflater.from(getRootView().getContext()).inflate(
            R.layout.layout_forum_list_item_bar,
            getRootView().findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer),
            false
        )
        getRootView().findViewById<FrameLayout>(ViewIds.layoutForumOptionContainer).addView(container)

        getRootView().findViewById<ClipTextView>(ViewIds.tvPostContent).maxLines =
            4

    }

    companion object {
        // measured width of the post content, shared by all holders once known
        private var contentWidth = -1
    }
}
