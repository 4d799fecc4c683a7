/*
 * Shows one forum comment with its replies and lets the user post a reply to that comment or to
 * one of its replies. The comment comes parceled in the intent, or is fetched by id when absent,
 * and both paths end in setupComments, which builds the adapter and wires the input box and send
 * button. A successful submit broadcasts on the RxBus tag this activity itself subscribes to, so
 * new replies are appended by onReplayAdded rather than directly. Like and removal events arriving
 * over RxBus edit the shared comment or the adapter list. replyComment holds the current reply
 * target, and updateHint sets or clears it.
 */
package com.meltatec.teflylife.ui.forum

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.timeline.CommentRemoveEvent
import com.meltatec.teflylife.ui.timeline.PostCommentReplyAddedEvent
import com.meltatec.teflylife.ui.widget.ResizeLayout
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.setOnTextChanged
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_forum_comment_reply.*
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.CommentAdapter
import unnamed.UserLogReporter
import unnamed.bindLifecycle

class ForumCommentReplyActivity : ToolbarActivity() {

    /**
     * Filled by App.getApi().inject(this) in onCreate, which runs before any request can be made.
     */
    @Inject
    lateinit var api: Api

    /**
     * Parent post from the "post" extra; its id is the topic id sent on submit and opened from the
     * menu.
     */
    private var post: ForumPost? = null
    /**
     * Reply target picked by tapping a reply; null means the reply goes to the parent comment. Its
     * user id is sent with the request and chooses the analytics event.
     */
    private var replyComment: ArticleComment? = null
    /**
     * Null until setupComments runs; every use is a safe call, so events that arrive earlier
     * change nothing on screen.
     */
    private var adapter: CommentAdapter? = null
    /**
     * Parent comment whose replies are listed; its id is sent as the parent id and filters
     * incoming reply events.
     */
    private var comment: ArticleComment? = null

    private fun submitComment() {
        // The keyboard is hidden even when the text is blank and nothing is sent.
        AppUtils.hideKeyboard(etForumCommentReply)
        val comment = etForumCommentReply.text.toString()
        if (comment.isBlank()) {
            return
        }
        post ?: return
        val topicId = post?.id ?: return

        UserLogReporter.reportComment(topicId, "topic")

        // The request is bound to this activity's lifecycle; on success `it.data` is the newly
        // created reply.
        RequestUtils.subscribeWithContext(
            bindLifecycle(
                api.addForumsComment(
                    topicId,
                    comment,
                    replyComment?.user?.id,
                    this.comment?.id
                ), this
            ),
            this,
            {
                // A missing or empty target user id means a plain reply to the parent comment,
                // logged as a comment; otherwise it is logged as a reply.
                if (replyComment?.user?.id.isNullOrEmpty()) {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_comment_s)
                } else {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_reply_s)
                }
                etForumCommentReply.setText(null)
                // Clearing the target after a send means the next message goes to the parent
                // comment unless another reply is tapped.
                updateHint(null)
                // Copied into a local so its id can be checked; with no parent id no event is
                // posted, and the new reply does not appear in this list.
                val articleComment = this.comment
                if (articleComment != null && articleComment.id != null) {
                    // Posted on the tag onReplayAdded listens to, so this screen and any other
                    // registered subscriber append the reply.
                    RxBus.get()
                            .post(
                                    "add_forum_comment_replay",
                                    PostCommentReplyAddedEvent(
                                            post?.topic?.id,
                                            topicId,
                                            articleComment.id!!,
                                            it.data
                                    )
                            )
                }
            },
            { _, message -> showSnackbar(message) }
        )
    }

    /**
     * Used only when the intent carried no parceled comment; on success the fetched comment is
     * stored and the list is built.
     */
    private fun loadCommentReply(commentId: String) {
        RequestUtils.subscribeWithContext(
            bindLifecycle(
                api.getForumCommentReply(commentId), this
            ),
            this,
            {
                comment = it.data
                setupComments(comment!!)
            },
            { code, message ->
                if (code == 15) {
                    layoutBlank.visibility = View.VISIBLE
                }
                showSnackbar(message)
            }
        )
    }

    private fun removeComment(commentId: String) {
        // lastOrNull means that if ids repeat, only the last matching reply is removed.
        val comment = adapter?.comments?.lastOrNull { it.id == commentId }
        if (comment != null) {
            adapter?.comments?.remove(comment)
            adapter?.notifyDataSetChanged()
        }
        // When no replies remain the screen closes; if the adapter is still null the check is
        // false and nothing happens.
        if (adapter?.comments?.isEmpty() == true) {
            finish()
        }
    }

    override fun finish() {
        // Hiding the keyboard here covers every close path, including the one from removeComment.
        AppUtils.hideKeyboard(etForumCommentReply)
        super.finish()
    }

    @Subscribe(
        tags = [Tag("add_forum_post_comment_replay_like")],
        thread = EventThread.MAIN_THREAD
    )
    fun onAddCommentLike(commentReply: ArticleComment) {
        // Events with a null or blank id are ignored.
        if (commentReply.id == null || commentReply.id?.isBlank() == true) {
            return
        }
        val findComment =
            comment?.comments?.find { it.id == commentReply.id } ?: return

        // Each event adds one like and marks the reply liked, whatever its state was before.
        findComment.likeCount++
        findComment.liked = true

        adapter?.notifyDataSetChanged()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_comment_reply)
        setTitle(R.string.reply)
        intent.getParcelableExtra<Parcelable>("comment")?.let {
            comment = Parcels.unwrap(it)
        }
        post = intent.getParcelableExtra<Parcelable>("post")?.let { Parcels.unwrap<ForumPost>(it) }

        // Injection comes before the list setup and the fetch so that api is set when requests
        // start.
        App.getApi().inject(this)

        if (comment != null) {
            setupComments(comment!!)
        } else {
            loadCommentReply(intent.getStringExtra("comment_id"))
        }
        // Registered last and unregistered in onDestroy, so the bus handlers only run after the
        // comment is set up or its fetch has started.
        RxBus.get().register(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_check_original_post, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_check_original_post -> {
                // Opens the post detail only when both the post and its id are non-null.
                post?.apply {
                    id?.apply {
                        AppNavigator.startForumPostDetail(this@ForumCommentReplyActivity, this)
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(
        tags = [Tag("remove_forum_post_reply")],
        thread = EventThread.MAIN_THREAD
    )
    fun onPostReplyRemoved(event: CommentRemoveEvent) {
        // Removal events whose comment has a null id are dropped.
        event.comment.id?.apply {
            this@ForumCommentReplyActivity.removeComment(this)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The original-post item is visible only when the intent flag is true; it defaults to
        // hidden.
        menu?.findItem(R.id.action_check_original_post)
            ?.isVisible = intent.getBooleanExtra("show_original_post_menu", false)

        return super.onPrepareOptionsMenu(menu)
    }

    @Subscribe(
        tags = [Tag("add_forum_comment_replay")],
        thread = EventThread.MAIN_THREAD
    )
    fun onReplayAdded(event: PostCommentReplyAddedEvent) {
        // Both ids must match, so replies added to other comments or posts are ignored.
        if (event.postId == post?.id && event.commentId == comment?.id) {
            comment?.apply {
                // If the parent has no reply list, nothing is added.
                this.comments?.add(event.reply)
            }
            adapter?.comments = comment?.comments
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs once, from onCreate or after a fetch succeeds. Tapping a reply sets it as the target
     * and opens the keyboard.
     */
    private fun setupComments(comment: ArticleComment) {
        adapter = CommentAdapter(comment.comments) {
            updateHint(it)
            AppUtils.showKeyboard(etForumCommentReply)
        }
        adapter?.selectedComment = comment

        rvForumCommentReply.adapter = adapter
        rvForumCommentReply.layoutManager = LinearLayoutManager(this)

        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.horizontal_divider)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        rvForumCommentReply.addItemDecoration(dividerItemDecoration)

        etForumCommentReply.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEND) {
                // The IME send action submits inside the AccountBinder.startActivityForSuccess
                // callback and returns true to consume the action.
                AccountBinder.startActivityForSuccess(this) {
                    submitComment()
                    AppUtils.hideKeyboard(etForumCommentReply)
                }
                true
            } else {
                false
            }
        }

        rootForumCommentReplay.setOnSoftKeyboardListener(object :
            ResizeLayout.OnSoftKeyboardListener {
            override fun onKeyboardShown() {

            }

            override fun onKeyboardHidden() {
                // Closing the keyboard drops any selected target, so the hint falls back to the
                // plain comment prompt.
                updateHint(null)
            }
        })

        etForumCommentReply.setOnTextChanged { s, start, before, count ->
            ivForumCommentSend.setVisibleWhen {
                !etForumCommentReply.text.isBlank()
            }
        }
        ivForumCommentSend.setOnThrottledClick {
            // The button calls submitComment directly, not through AccountBinder as the IME path
            // does.
            submitComment()
        }

    }

    private fun updateHint(comment: ArticleComment?) {
        replyComment = comment
        replyComment = comment
        if (replyComment != null) {
            // The hint is formatted with the target's user name, which may be null.
            etForumCommentReply.hint = ResourceUtils.getFormattedString(R.string.replay_to_user, replyComment?.user?.name)
        } else {
            etForumCommentReply.hint = ResourceUtils.getString(R.string.write_comment)
        }
    }
}
