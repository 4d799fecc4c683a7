/*
 * Shows a paged, pull-to-refresh list of articles for one article type, which it reads from the
 * fragment arguments, and picks both the adapter and the request endpoint by that type. onCreate
 * injects the Api and onCreateView inflates the layout. onActivityCreated wires the RecyclerView,
 * swipe refresh and load-more callback, then loads page 1 and registers on RxBus. Each page result
 * goes to the adapter together with its page number, and a failure shows an error footer and a
 * snackbar. Bus events for added comments, added replies and detail updates patch the matching
 * items in place, and onDestroyView unregisters from the bus only if registration happened.
 */
package com.meltatec.teflylife.ui.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.ArticlesResult
import com.meltatec.teflylife.data.model.update
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.fragment_sub_articles.*
import com.hwangjr.rxbus.RxBus
import retrofit2.Response
import unnamed.ArticleAdapter
import unnamed.BaseAdapter2
import io.reactivex.Observable
import unnamed.FavoriteArticleAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle

class ArticleListFragment2 : SimpleBaseDialogFragment() {

    /**
     * Null until onActivityCreated picks one by type, and it stays null for an unknown type, so
     * every use goes through a safe call.
     */
    private var adapter: BaseAdapter2<Article, RecyclerView.ViewHolder>? = null
    /**
     * Set only after setup completes, because an unknown type returns before registering and
     * onDestroyView must not unregister it.
     */
    private var busRegistered = false
    /**
     * Default used when the arguments carry no "type" string.
     */
    private var articleType: String = ArticleType.article.name
    /**
     * The adapters and every request share this value, so the adapter's paging matches the page
     * size the server is asked for.
     */
    private val pageSize = 20

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.getString("type")?.let {
            articleType = it
        }

        context?.run {
            rvCollection.layoutManager = LinearLayoutManager(this)
            // For example, "pregnancy_food" gets a FavoriteArticleAdapter tagged pregnancy_food,
            // while "hotspot" gets a plain ArticleAdapter but is sent to getHotNews by
            // requestArticles.
            if (articleType == ArticleType.food.name) {
                adapter = FavoriteArticleAdapter(pageSize)
            } else if (articleType == ArticleType.article.name) {
                adapter = ArticleAdapter(pageSize = pageSize)
            } else if (articleType == ArticleType.pregnancy.name) {
                adapter = ArticleAdapter(
                    pageSize = pageSize,
                    articleType = ArticleType.pregnancy
                )
            } else if (articleType == ArticleType.pregnancy_food.name) {
                adapter = FavoriteArticleAdapter(pageSize, ArticleType.pregnancy_food)
            } else if (articleType == ArticleType.hotspot.name) {
                adapter = ArticleAdapter(pageSize = pageSize)
            } else if (articleType == ArticleType.baby_story.name) {
                adapter = FavoriteArticleAdapter(pageSize, ArticleType.baby_story)
            } else {
                handleUnknownType()
                // This is a non-local return out of the inline run block, so onActivityCreated
                // ends with no adapter, no load and no bus registration.
                return
            }

            // The adapter supplies the page number it wants next.
            adapter?.setOnLoadMoreListener {
                loadArticles(it)
            }
            rvCollection.adapter = adapter
            ContextCompat.getDrawable(
                this,
                R.drawable.horizontal_divider
            )?.let {
                val dd = DividerDecoration(this, 1)
                dd.setDivider(it)
                rvCollection.addItemDecoration(dd)
            }

            srlCollection.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccentPast))
            // A pull-to-refresh reloads from page 1 through the same path as the first load.
            srlCollection.setOnRefreshListener {
                loadArticles(1)
            }

            // The footer is shown before the first request so the empty list shows a loading
            // state.
            adapter?.showLoadingFooter()
            loadArticles(1)
            // Registration comes last, so bus handlers only ever run once an adapter exists.
            RxBus.get().register(this@ArticleListFragment2)
            busRegistered = true
        }
    }

    private fun handleUnknownType() {
        srlCollection.isEnabled = false
        DebugLog.verbose("ArticleListFragment2", "no list for the article type $articleType")
    }

    private fun loadArticles(page: Int) {
        // bindLifecycle ties the request to this fragment's lifecycle. On success the spinner
        // stops and the adapter receives both the page number and its data.
        RequestUtils.subscribe(bindLifecycle(requestArticles(page), this), {
            srlCollection.isRefreshing = false
            adapter?.insertItems(page, it.data)
        }, next@{ _, s ->
            if (context == null) return@next
            adapter?.showErrorFooter()
            srlCollection.isRefreshing = false
            showSnackbar(s)
        })
    }

    /**
     * 获取本fragment内指定页的文章
     */
    private fun requestArticles(page: Int): Observable<Response<ArticlesResult>> {
        return when (articleType) {
            ArticleType.hotspot.name -> api.getHotNews(pageSize, page)
            // Here the argument order is page before pageSize, unlike the other two calls.
            ArticleType.baby_story.name -> api.getArticlesByCate(AppConfig.appId, page, pageSize)
            else -> api.getArticles(pageSize, page, articleType)
        }
    }

    @Subscribe(tags = [Tag("article_comment_added")], thread = EventThread.MAIN_THREAD)
    fun onArticleCommentAdded(event: ArticleCommentAddedEvent) {
        // Every item with a matching id is incremented by one and the whole list redraws. If the
        // same article appears twice, both copies are counted.
        adapter?.getItems()?.forEach {
            if (it.id == event.articleId) {
                it.commentCount = it.commentCount + 1

                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(tags = [Tag("article_comment_reply_add")], thread = EventThread.MAIN_THREAD)
    fun onArticleCommentReplyAdded(event: ArticleCommentReplyAddedEvent) {
        // This works the same way as the comment handler, so a reply also raises the item's
        // commentCount by one.
        adapter?.getItems()?.forEach {
            if (it.id == event.articleId) {
                it.commentCount = it.commentCount + 1

                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(tags = [Tag("article_detail_update")], thread = EventThread.MAIN_THREAD)
    fun onArticleDetailUpdate(article: Article) {
        adapter?.getItems()?.forEach {
            if (it.id == article.id) {
                // Copies the incoming article's data onto the listed item so the list shows the
                // detail screen's changes.
                it.update(article)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (busRegistered) {
            RxBus.get().unregisterSafely(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onActivityCreated, which uses api through loadArticles.
        App.api.inject(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sub_articles, container, false)
    }

    /**
     * Filled by App.api.inject in onCreate, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: Api

    companion object Factory {
        fun newInstance(type: String, pregnancyFoodTagId: String? = null): ArticleListFragment2 {
            return ArticleListFragment2().apply {
                arguments = Bundle().apply {
                    // The "type" key must match the one onActivityCreated reads, and an
                    // unrecognised value ends in handleUnknownType.
                    putString("type", type)
                    putString("pregnancy_food_tag_id", pregnancyFoodTagId)
                }
            }
        }
    }

}
