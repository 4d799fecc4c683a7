/*
 * Shows a paged list of comments for one article, whose id comes from the "article_id" intent
 * extra, and keeps that list in step with events posted on RxBus. onCreate wires pull-to-refresh
 * and the adapter's load-more callback to loadComments, which fetches one page from Api and hands
 * it to the adapter with its page index. A like click calls the API and updates the clicked item
 * in place, while a reply click sets the reply target on crvComment. The bus subscribers edit
 * adapter.items directly and redraw, so they depend on the adapter already being set up.
 */
package com.meltatec.teflylife.ui.article

import androidx.recyclerview.widget.LinearLayoutManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.ui.timeline.CommentRemoveEvent
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_tabloid_comments.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.ArticleCommentAdapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import org.parceler.Parcels
import com.meltatec.teflylife.ui.common.unregisterSafely

class CommentListActivity : ToolbarActivity() {

    @Inject
    lateinit var api: Api

    private lateinit var adapter: ArticleCommentAdapter

    /**
     * The same size is given to the adapter and to each page request.
     */
    private val pageSize = 20

    private var articleId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tabloid_comments)
        App.component.inject(this)

        articleId = intent.getStringExtra("article_id")
        val parentComment = Parcels.unwrap<ArticleComment>(intent.getParcelableExtra("comment"))

        // Leaving here means articleId is non-null everywhere below, which the later !! uses rely
        // on.
        if (articleId.isNullOrEmpty()) {
            finish()
            return
        }

        rvTabloidComments.layoutManager = LinearLayoutManager(this)
        adapter = ArticleCommentAdapter(pageSize, articleId!!)
        rvTabloidComments.adapter = adapter

        setTitle(R.string.comment_area)

        srlTabloidComments.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccentPast))
        // Refresh always asks for page 1, which loadComments treats as the start of the list.
        srlTabloidComments.setOnRefreshListener { loadComments(1) }
        adapter.setOnLoadMore { loadComments(it) }

        crvComment.isArticle = true
        btnWriteComment.setOnThrottledClick {
            AppNavigator.startAddArticleComment(this, articleId!!)
            overridePendingTransition(R.anim.popup_bottom_in, 0)
        }

        adapter.setOnLikeClick { index, commentId ->
            val likeObservable = api.likeArticleComment(commentId)
            // On success the item at the clicked index is marked liked and its count goes up by
            // one locally, with no refetch; the index is the one captured when the click happened.
            RequestUtils.subscribeInternal(likeObservable, true, this, {
                val bundle = Bundle()
                bundle.putInt("which", 0)
                AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.article_like_s, bundle)
                val comment = adapter.items[index]
                comment.liked = true
                comment.likeCount++
                adapter.notifyItemChanged(index)
            }, { _, msg ->
                showSnackbar(msg)
            })
        }
        adapter.setOnReplyClick { comment, _ ->
            crvComment.setReplyTarget(comment)
        }

        crvComment.articleId = articleId

        adapter.showLoadingFooter()

        loadComments(1)

        // Registered last, after the adapter is assigned, because every subscriber reads
        // adapter.items.
        RxBus.get().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // A screen that closed before registering is not registered; unregisterSafely allows that.
        RxBus.get().unregisterSafely(this)
    }

    private fun loadComments(pageIndex: Int) {
        val id = articleId!!
        val commentsObservable = api.getArticleComments(pageSize, pageIndex, id)

        RequestUtils.subscribe(commentsObservable, {
            srlTabloidComments.isRefreshing = false

            // Only page 1 decides the empty placeholder: for example, a refresh that returns no
            // data shows layoutCommentsDefault, while an empty later page leaves it as it was.
            if (pageIndex == 1) {
                if (it.data.isEmpty()) {
                    layoutCommentsDefault.visibility = View.VISIBLE
                } else {
                    layoutCommentsDefault.visibility = View.GONE
                }

                adapter.addPage(1, it.data)
            } else {
                adapter.addPage(pageIndex, it.data)
            }
        }, { _, msg ->
            srlTabloidComments.isRefreshing = false
            showSnackbar(msg)
        })
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = [Tag("article_comment_added")]
    )
    fun notifyCommentAdded(event: ArticleCommentAddedEvent) {
        // An empty list means the placeholder may be showing, so it is hidden before the first
        // comment is added.
        if (adapter.items.isEmpty()) {
            layoutCommentsDefault.visibility = View.GONE
        }

        adapter.addComment(event.comment)

        showSnackbar(R.string.comment_succeed)
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = [Tag("article_comment_reply_add")]
    )
    fun refreshCommentsList(event: ArticleCommentReplyAddedEvent) {

        // Each item whose id matches gets the reply, and the whole list redraws once per match; an
        // item with no reply list gets a new one holding just this reply.
        for (item in adapter.items) {
            if (item.id == event.commentId) {
                if (item.comments == null) {
                    item.comments = mutableListOf(event.reply)
                } else {
                    item.comments!!.add(event.reply)
                }
                adapter.notifyDataSetChanged()
            }
        }

    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = [Tag("remove_article_comment")]
    )
    fun onCommentRemoved(event: CommentRemoveEvent) {
        // If the id appears more than once, only the last match is removed; if there is no match,
        // the list is left unchanged.
        val removeComment = adapter.items.findLast {
            it.id == event.comment.id
        }
        if (removeComment != null) {
            adapter.items.remove(removeComment)
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = [Tag("remove_article_reply")]
    )
    fun onCommentReplyRemoved(event: CommentRemoveEvent) {
        // Finds the parent by parentCommentId, then the reply by id among the parent's comments; a
        // missing parent, a null reply list or a missing reply yields null, and nothing changes.
        val removeComment = adapter.items
                .find {
                    it.id == event.parentCommentId
                }
                ?.comments
                ?.find {
                    it.id == event.comment.id
                }

        if (removeComment != null) {
            adapter.items.find {
                it.id == event.parentCommentId
            }?.comments?.remove(removeComment)

            adapter.notifyDataSetChanged()
        }
    }


}
