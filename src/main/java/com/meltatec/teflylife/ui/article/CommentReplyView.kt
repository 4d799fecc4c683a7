/*
 * An input bar for commenting on an article or replying to a comment. It inflates a text field and
 * a send icon. On touch it either opens the add-comment screen or focuses the field for a reply.
 * The send icon and the keyboard's send action both post the trimmed text through the api as a
 * reply to parentComment, optionally addressing currentUser. isEdit follows soft-keyboard
 * visibility, and hiding the keyboard clears the draft and restores the hint.
 */
package com.meltatec.teflylife.ui.article

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.common.SoftKeyboardObserver
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.setOnTextChanged
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.layout_comment_reply.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.UserLogReporter

class CommentReplyView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Filled by App.api.inject(this) in init, before any send can use it.
     */
    lateinit var api: Api

    var articleId: String? = null

    var parentComment: ArticleComment? = null

    var currentUser: User? = null

    var isEdit = false

    /**
     * True only after setReplyTarget received a user; submitComment then sends currentUser's id,
     * otherwise null.
     */
    private var replyingToUser = false

    var isArticle: Boolean = true

        set(value) {
            // The default value does not run this setter, so the hint changes only when callers
            // assign the property.
            field = value
            etCommentReply.setHint(if (value) R.string.write_comment else R.string.reply)
        }


    init {
        View.inflate(context, R.layout.layout_comment_reply, this)

        App.api.inject(this)

        // On touch-down in reply mode, the field targets parentComment and consumes the event. In
        // article mode, with the keyboard hidden and an articleId set, it opens the separate
        // add-comment screen with a slide-up animation. Returning false lets the field handle the
        // touch normally.
        etCommentReply.setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (!isArticle) {
                    parentComment?.let {
                        setReplyTarget(it)
                    }
                    return@setOnTouchListener true
                } else if (!isEdit && !articleId.isNullOrEmpty()) {
                    AppNavigator.startAddArticleComment(context, articleId!!)
                    (context as? Activity)?.overridePendingTransition(R.anim.popup_bottom_in, 0)
                    return@setOnTouchListener true
                }
            }
            false
        }

        // Whitespace-only text such as "  " counts as blank, so the send icon stays hidden.
        etCommentReply.setOnTextChanged { _, _, _, _ ->
            if (etCommentReply.text.isNullOrBlank()) {
                ivCommentSend.visibility = View.GONE
            } else {
                ivCommentSend.visibility = View.VISIBLE
            }
        }

        ivCommentSend.setOnThrottledClick {
            submitComment()
        }

        etCommentReply.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Only IME_ACTION_SEND is consumed; other actions return false and keep their default
            // behavior.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment()
                } else {
                    return false
                }
                return true
            }

        })

        // The observer is registered only when hosted directly in an Activity; otherwise isEdit
        // changes only through direct assignment.
        if (context is Activity) {
            SoftKeyboardObserver.observe(context, object : SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
                override fun onKeyboardHidden(height: Int) {
                    isEdit = false
                    // Hiding the keyboard discards any unsent draft.
                    etCommentReply.setText("")
                    etCommentReply.setHint(if (isArticle) R.string.write_comment else R.string.reply)
                }

                override fun onKeyboardShown(height: Int) {
                    isEdit = true
                }
            })
        }
    }


    /**
     * Returns silently when the article id, parent comment id or text is missing, so every send is
     * a reply under an existing comment.
     */
    private fun submitComment() {
        val ctx = context ?: return

        val currentUserId = if (replyingToUser) currentUser?.id else null
        val articleId = articleId
        if (articleId.isNullOrEmpty()) {
            return
        }

        val parentCommentId = parentComment?.id
        if (parentCommentId.isNullOrEmpty()) {
            return
        }

        if (etCommentReply.text.isNullOrBlank()) {
            return
        }

        UserLogReporter.reportComment(articleId, "app_article_pgc_common")

        api.createArticleComment(articleId, etCommentReply.text.toString().trim(), currentUserId,
                parentCommentId)
                .subscribeInternal(true, context, {

                    AnalyticsTracker.logEvent(context, AnalyticsEvent.article_reply_s)

                    if (ctx is ToolbarActivity) {
                        ctx.showSnackbarRes(R.string.comment_succeed)
                    }

                    // Posted under this tag so subscribers can insert the returned reply under the
                    // matching article and comment.
                    RxBus.get().post("article_comment_reply_add", ArticleCommentReplyAddedEvent(this.articleId!!, parentComment?.id!!, it.data))

                    // With the observer registered, this hide also clears the field and resets
                    // isEdit.
                    AppUtils.hideKeyboard(etCommentReply)
                }, { t, msg ->
                    if (ctx is ToolbarActivity) {
                        // Failures are surfaced only when the host is a ToolbarActivity.
                        ctx.showSnackbar(msg)
                    }
                })
    }

    /**
     * With a user, the hint shows "@" plus that user's name and the reply addresses them; without
     * one, the hint uses the comment author's name. A null comment keeps the previous
     * parentComment and hint, but still updates currentUser and replyingToUser.
     */
    fun setReplyTarget(comment: ArticleComment?, user: User? = null) {
        currentUser = user
        replyingToUser = user != null
        if (!isEdit) {
            AppUtils.showKeyboard(etCommentReply)
        }
        if (replyingToUser && user != null) {
            if (comment != null) {
                etCommentReply.setText("")
                etCommentReply.setHint("@" + user.name)
                parentComment = comment
            }
        } else if (comment != null) {
            etCommentReply.setText("")
            etCommentReply.setHint("@" + comment.user?.name)
            parentComment = comment
        }
    }

    fun hideKeyboard() {
        AppUtils.hideKeyboard(etCommentReply)
    }
}
