/*
 * Shows a post's like names and comment rows, and routes taps on them. The input hint opens the
 * add-comment screen. Tapping your own comment opens a delete/copy dialog, and tapping anyone
 * else's opens the reply screen. bindPost rebuilds all comment rows on each call. removeComment
 * calls the API, then edits the locally stored copy of the post, announces it on the bus and
 * deletes the stored comment. The api field is filled by injection in init, so any call made after
 * construction can use it.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setVisibleWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Comment
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.comments
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.tags
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.timeline.AddCommentActivity
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper

class PostCommentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned by App.api.inject during init; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: Api

    /**
     * Set true in init; a caller can set it false before bindPost to keep the hint hidden, since
     * it is read only while binding.
     */
    var showInputHint = false

    init {
        inflate(getContext(), R.layout.layout_post_comments, this)
        App.api.inject(this)
        showInputHint = true
    }

    /**
     * Reports 0 until the hint has been laid out, and also while it is GONE.
     */
    val inputHintHeight: Int
        get() {
            return findViewById<TextView>(ViewIds.tvInputCommentHint).height
        }


    fun bindPost(post: Post, baby: Baby, onAddComment: (() -> Unit)? = null, onCommentResult: ((Boolean) -> Unit)? = null) {
        // The likes line is hidden when tags are null or empty.
        findViewById<TextView>(ViewIds.tvPostLikes).setGoneWhen { post.tags?.isEmpty() ?: true }
        findViewById<TextView>(ViewIds.tvPostLikes).text = GrowthRecordManager.joinLikeNicknames(post.tags)
        findViewById<LinearLayout>(ViewIds.layoutCommentsContainer).setVisibleWhen { (post.comments?.size ?: 0) > 0 }
        findViewById<TextView>(ViewIds.tvInputCommentHint).setVisibleWhen {
            // With zero comments the hint stays hidden even when showInputHint is true.
            showInputHint && (post.comments?.size ?: 0) > 0

        }
        findViewById<TextView>(ViewIds.tvInputCommentHint).setOnClickListener {
            // A blank or null baby uuid makes the tap do nothing, and onAddComment then does not
            // fire either.
            if (context != null && !baby.uuid.isNullOrBlank()) {
                AddCommentActivity.launch(context, baby.uuid, post, null)
                onAddComment?.invoke()
            }
        }

        findViewById<View>(ViewIds.layoutCommentsContainer).let {
            val commentsContainer = it as LinearLayout
            // Clearing first is required because bindPost may run repeatedly on the same view;
            // otherwise rows would pile up.
            commentsContainer.removeAllViews()
            post.comments?.forEach { comment ->
                val user = comment.user
                // Comments without a user produce no row at all.
                if (user != null) {
                    var commentText = ""
                    // A plain comment falls back from nickname to name, while a reply uses
                    // nickname for both author and target.
                    if (comment.targetUser == null) {
                        commentText = ResourceUtils.getFormattedString(R.string.comment_format, user.nickname
                                ?: user.name, comment.content)
                    } else {
                        commentText = ResourceUtils.getFormattedString(R.string.comment_replay_format,
                                user.nickname, comment.targetUser!!.nickname, comment.content)

                    }
                    val textView = LayoutInflater.from(context).inflate(R.layout.item_comment_text, commentsContainer, false)
                    textView.findViewById<TextView>(ViewIds.tvComments).setText(commentText)
                    commentsContainer.addView(textView)
                    textView.setOnClickListener {
                        // Rows for comments without an id are shown but ignore taps.
                        if (comment.id != null) {
                            handleCommentClick(post, comment, baby, onCommentResult)
                        }
                    }
                }
            }
        }
    }

    // Own comments open the options dialog, other comments open the reply screen
    private fun handleCommentClick(post: Post, comment: Comment, baby: Baby, onCommentResult: ((Boolean) -> Unit)?) {
        // The event is logged before the post id check, so it fires even when the tap then does
        // nothing.
        AnalyticsTracker.logEvent(context, AnalyticsEvent.comment)
        if (post.id != null) {
            val self = UserHelper.instance.getMySelf()
            // Ownership needs a non-null comment user id equal to the current user's id. With no
            // current user the ids differ, so the reply screen opens.
            if (comment.user?.id != null && comment.user?.id == self?.id) {
                val builder = createAlertBuilder(context)
                // Index 0 deletes and any other index copies the text, so this depends on the item
                // order in R.array.comment_options.
                builder.setItems(R.array.comment_options) { _, which: Int ->
                    if (which == 0) {
                        comment.id?.let { removeComment(post, it) }
                    } else {
                        comment.content?.let { AppUtils.copyToClipboard(context, it) }
                    }
                }
                builder.show()

                // true is reported as soon as the dialog is shown, before any choice is made.
                // false follows a reply launch, and nothing is reported when the post id is null.
                onCommentResult?.invoke(true)
                return
            }
            AddCommentActivity.launch(context, baby.uuid, post, comment)
            onCommentResult?.invoke(false)
        }
    }

    fun removeComment(post: Post, commentId: String) {
        // Deletion is server-first. Local state changes only in onNext, and onError shows the
        // message only when the context is a BaseActivity.
        RequestUtils.subscribeWithContext(api.deleteComment(commentId), context, onNext = {
            RealmHelper.queryFirst(Post()) {
                it.equalTo("uuid", post.uuid)
            }?.let {
                val comment = it.comments?.find {
                    it.id == commentId
                }
                if (comment != null)
                    it.comments?.remove(comment)
                RealmHelper.save(it)
                // Subscribers to the "post_update" tag receive the saved post so other screens can
                // refresh.
                RxBus.get().post("post_update", it)
                // This delete runs inside the let, so when no stored post matches, the stored
                // Comment record also stays.
                RealmHelper.delete(Comment()) {
                    it.equalTo("id", commentId)
                }
            }
        }, onError = { _: Int, errorMessage: String ->
            if (context is BaseActivity) {
                (context as BaseActivity).showSnackbar(errorMessage)
            }
        })
    }
}
