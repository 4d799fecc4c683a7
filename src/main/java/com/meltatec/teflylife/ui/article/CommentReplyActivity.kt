/*
 * Shows one article comment with its replies and lets the user like replies and choose whom to
 * answer in the reply input view. onCreate needs an article id and then gets the parent comment
 * either unwrapped from the intent or, when a comment id is given, fetched from the API. On both
 * paths setupAdapter runs before replies are inserted from index 1, and the input view receives
 * the same parent comment. RxBus events, received between registration in onCreate and onDestroy,
 * add or remove replies in the adapter.
 */
package com.meltatec.teflylife.ui.article

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.ArticleCommentResult
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.ui.timeline.CommentRemoveEvent
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.ArticleReplyAdapter
import org.parceler.Parcels
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag

class CommentReplyActivity : ToolbarActivity() {

    private var replyAdapter: ArticleReplyAdapter? = null
    private var parentComment: ArticleComment? = null
    private var articleId: String? = null
    @Inject
    lateinit var api: Api
    /**
     * Passed to ArticleReplyAdapter when it is built in setupAdapter.
     */
    private val pageSize = 20

    private fun removeCommentById(id: String) {
        // lastOrNull picks the last reply with this id, so if ids repeat only that one entry is
        // removed.
        val removeTarget = replyAdapter?.items?.lastOrNull { it.id == id }
        if (removeTarget != null) {
            replyAdapter?.items?.remove(removeTarget)
            replyAdapter?.notifyDataSetChanged()
        }

        // With a null adapter (for example while the fetch in onCreate is still pending) the
        // comparison is false, so the screen stays open; only an existing, emptied list closes it.
        if(replyAdapter?.items?.isEmpty() == true) {
            finish()
        }
    }

    private fun setupAdapter() {
        replyAdapter = ArticleReplyAdapter(pageSize)
        replyAdapter?.setParentComment(parentComment)
        val recyclerView = findViewById<RecyclerView>(ViewIds.rvTabloidCommentReply)
        recyclerView.adapter = replyAdapter
        // The success handler reads the reply at the position captured at click time, marks it
        // liked and raises its count by one (4 becomes 5), then refreshes only that row.
        replyAdapter?.setOnLikeClickListener { position, commentId ->
            RequestUtils.subscribeInternal(api.likeArticleComment(commentId),true,this,{ _: BaseResult ->

                val bundle = Bundle()
                bundle.putInt("which", 1)
                AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.article_like_s, bundle)

                val comment = replyAdapter!!.items[position]
                comment.liked = true
                comment.likeCount += 1
                replyAdapter!!.notifyItemChanged(position)
            }, { _, message -> showMessage(message) })

        }

        // Tapping a user makes the input view answer that user under the current parent comment.
        replyAdapter?.setOnUserClickListener { user: User ->
            val commentReplyView = findViewById<CommentReplyView>(ViewIds.crvCommentReply)
            commentReplyView.setReplyTarget(parentComment, user)
        }

    }

    @Subscribe(tags = [Tag("remove_article_reply")], thread = EventThread.MAIN_THREAD)
    fun onArticleReplyRemoved(event: CommentRemoveEvent) {
        // Removal events whose comment has a null id are ignored.
        event.comment.id?.let { removeCommentById(it) }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_reply)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.reply)
        // Registered before the intent is read so reply events are handled from the start;
        // onDestroy unregisters.
        RxBus.get().register(this)

        // Injection must precede any use of api, which the like handler and the fetch below both
        // need.
        App.component.inject(this)
        val recyclerView = findViewById<RecyclerView>(ViewIds.rvTabloidCommentReply)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val commentReplyView = findViewById<CommentReplyView>(ViewIds.crvCommentReply)
        commentReplyView.isArticle = false

        val commentId = intent.getStringExtra("comment_id")
        articleId = intent.getStringExtra("article_id")
        // A missing or empty article_id closes the screen, and return stops the rest of setup from
        // running.
        if (articleId.isNullOrEmpty()){
            finish()
            return
        }
        findViewById<CommentReplyView>(ViewIds.crvCommentReply).articleId = articleId

        if (commentId.isNullOrEmpty()) {
            // The parent comment and its replies were passed in by the caller
            parentComment = Parcels.unwrap<ArticleComment>(intent.getParcelableExtra<Parcelable>("comment"))
            setupAdapter()
            val replies:List<ArticleComment>? = Parcels.unwrap<List<ArticleComment>>(intent.getParcelableExtra<Parcelable>("replay_list"))
            if(replies!=null) {
                replyAdapter?.insertItems(1, replies)
            }
            findViewById<CommentReplyView>(ViewIds.crvCommentReply).parentComment = parentComment
        } else {
            // On this path the adapter exists only after success; on error just a message is shown
            // and the list gets no adapter.
            RequestUtils.subscribeWithContext(api.getArticleCommentReply(commentId),this, success = { t: ArticleCommentResult ->
                parentComment = t.data
                setupAdapter()
                val replies = parentComment?.comments
                if (replies != null) {
                    replyAdapter!!.insertItems(1, replies)
                }
                findViewById<CommentReplyView>(ViewIds.crvCommentReply).parentComment = parentComment
            }, error = { _, message ->
                showMessage(message)
            })

        }



    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard that the reply input view may have opened.
        findViewById<CommentReplyView>(ViewIds.crvCommentReply).hideKeyboard()
    }
    @Subscribe(tags = [Tag("article_comment_reply_add")], thread = EventThread.MAIN_THREAD)
    fun refreshCommentsList(event: ArticleCommentReplyAddedEvent) {
        // Only replies to the parent comment shown here are added; events for other comments are
        // ignored.
        if (event.commentId == parentComment?.id) {
            replyAdapter?.addComment(event.reply)
        }
    }
}
