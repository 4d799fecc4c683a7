/*
 * Shows a paged, pull-to-refresh list of articles inside a dialog fragment, with the article kind
 * picked by the "type" argument. onViewCreated reads that type, then picks an adapter and how the
 * empty state behaves. It wires the load-more and swipe-refresh callbacks to loadArticles, loads
 * page 1 and registers with RxBus; onDestroyView unregisters. loadArticles gets its request from
 * requestArticles and passes the rows to the adapter. The RxBus handlers change the adapter's
 * items in place, so the list follows collection, comment and detail changes made on other
 * screens.
 */
package com.meltatec.teflylife.ui.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.ArticlesResult
import com.meltatec.teflylife.data.model.update
import com.meltatec.teflylife.ui.timeline.ArticleCollectionChangeEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.ui.widget.AnalyticsSwipeRefreshLayout
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.meltatec.teflylife.ui.widget.ReloadView
import com.meltatec.teflylife.utils.RequestUtils
import javax.inject.Inject
import retrofit2.Response
import unnamed.ArticleAdapter
import unnamed.BaseAdapter2
import io.reactivex.Observable
import unnamed.FavoriteArticleAdapter
import unnamed.bindLifecycle

class ArticleCollectionFragment : SimpleBaseDialogFragment() {
    companion object {
        fun newInstance(type: String, pregnancyFoodTagId: String? = null) =
            ArticleCollectionFragment().apply {
                // pregnancyFoodTagId is stored even when null; requestArticles reads it back only
                // for the "recommend_pregnancy_food" type.
                val bundle = Bundle()
                bundle.putString("type", type)
                bundle.putString("pregnancy_food_tag_id", pregnancyFoodTagId)

                arguments = bundle
            }

    }

    /**
     * Filled by App.api.inject in onCreate, which runs before onViewCreated starts the first
     * loadArticles call.
     */
    @Inject
    lateinit var api: Api

    /**
     * The same 20 goes to the adapter and to both endpoints as the page size.
     */
    private val pageSize = 20
    private var adapter : BaseAdapter2<Article, RecyclerView.ViewHolder>? = null
    /**
     * Stays "article" unless onViewCreated finds a "type" argument.
     */
    private var type: String = ArticleType.article.name

    /**
     * Called with 1 for the first load and pull-to-refresh, and with the adapter's page number for
     * load-more. Only page 1 changes the tag or the empty view; later pages just go to
     * updateItems.
     */
    private fun loadArticles(page: Int) {
        RequestUtils.subscribe(requestArticles(page).bindLifecycle(this),
            onSuccess = { result ->
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlCollection).isRefreshing = false
                adapter?.updateItems(page, result.data)
                if (page == 1) {
                    // For a non-empty recommend list, the first item's kind becomes the adapter
                    // tag and the refresh layout's category. A recommend list that comes back
                    // empty falls to the else branch and shows the reload view that onViewCreated
                    // hid.
                    if (result.data.isNotEmpty() && type == "recommend_pregnancy_food") {
                        val kind = result.data[0].kind
                        adapter?.tag = kind
                        requireView().findViewById<AnalyticsSwipeRefreshLayout>(ViewIds.srlCollection).setCatgId(kind)
                    } else {
                        if (result.data.isEmpty()) {
                            requireView().findViewById<FrameLayout>(ViewIds.collectionReloadView).visibility =
                                View.VISIBLE

                        } else {
                            requireView().findViewById<FrameLayout>(ViewIds.collectionReloadView).visibility =
                                View.GONE
                        }
                    }
                }
            },
            onFailure = { _, msg ->
                if (context != null) {
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlCollection).isRefreshing = false
                    showSnackbar(msg)
                }
            })
    }

    /**
     * The two endpoints take page and pageSize in opposite order: page 2 sends (2, 20, tag) for
     * recommendations but (20, 2, type) for favorites.
     */
    private fun requestArticles(page: Int): Observable<Response<ArticlesResult>> {
        return when (type) {
            "recommend_pregnancy_food" -> {
                val pregnancyFoodTagId =
                    arguments?.getString("pregnancy_food_tag_id")
                // This return leaves requestArticles straight from inside the when branch.
                return api.getPregnancyRecommendFoods(page, pageSize, pregnancyFoodTagId)
            }
            else ->
                api.getFavoriteArticles(pageSize, page, this.type)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the register call at the end of onViewCreated, so the handlers below only run
        // while a view exists.
        RxBus.get().unregister(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.api.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "type" argument keeps the default article type.
        arguments?.getString("type")?.let {
            this.type = it
        }

        // With no context, none of the list, adapter or load setup below runs.
        context?.let { context ->
            requireView().findViewById<RecyclerView>(ViewIds.rvCollection).layoutManager = LinearLayoutManager(context)
            // Because let is inline, this return leaves onViewCreated completely when there is no
            // activity, so nothing below is wired and no load starts.
            val act = activity ?: return
            // A type that matches no branch leaves adapter null: no load-more listener, no
            // RecyclerView adapter, and the page 1 result is dropped by the adapter?. calls.
            when (type) {
                ArticleType.article.name -> {
                    adapter = ArticleAdapter(pageSize = pageSize)
                    // For empty article favorites, the reload button posts "0" on "switch_tab_to"
                    // and closes the host activity.
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).setOnRefresh {
                        requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).showRetryButton()
                        RxBus.get().post("switch_tab_to", 0.toString())
                        act.finish()
                    }
                }
                ArticleType.food.name -> {
                    adapter = FavoriteArticleAdapter(pageSize)
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).setOnRefresh {
                        requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).showRetryButton()
                        // For empty food favorites, the button opens the baby food screen and then
                        // closes the host activity.
                        AppNavigator.startBabyFoodOptional(context, null)
                        act.finish()
                    }
                }

                ArticleType.hotspot.name -> {
                    adapter = FavoriteArticleAdapter(pageSize)
                    // Hotspot, today_series and the pregnancy types hide the refresh button, so
                    // their empty view offers no action.
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).findViewById<FrameLayout>(ViewIds.layoutRefresh).visibility = View.INVISIBLE
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).findViewById<TextView>(ViewIds.tvEmptySubTitle).visibility = View.INVISIBLE
                }

                ArticleType.today_series.name -> {
                    adapter = FavoriteArticleAdapter(pageSize)
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).findViewById<FrameLayout>(ViewIds.layoutRefresh).visibility = View.INVISIBLE
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).findViewById<TextView>(ViewIds.tvEmptySubTitle).visibility = View.INVISIBLE
                }

                ArticleType.pregnancy.name -> {
                    adapter = ArticleAdapter(pageSize = pageSize, articleType = ArticleType.pregnancy)
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).findViewById<FrameLayout>(ViewIds.layoutRefresh).visibility = View.INVISIBLE
                }

                ArticleType.pregnancy_food.name -> {

                    adapter = FavoriteArticleAdapter(pageSize, articleType = ArticleType.pregnancy_food)
                    requireView().findViewById<ReloadView>(ViewIds.collectionReloadView).findViewById<FrameLayout>(ViewIds.layoutRefresh).visibility = View.INVISIBLE
                }
                "recommend_pregnancy_food" -> {
                    adapter = FavoriteArticleAdapter(pageSize, articleType = ArticleType.pregnancy_food)
                    // For recommendations the empty view starts hidden; loadArticles shows it
                    // again only on an empty page 1.
                    requireView().findViewById<FrameLayout>(ViewIds.collectionReloadView).visibility = View.GONE
                }
            }

            // The adapter decides when to ask for more and passes the page number to load.
            adapter?.setOnLoadMoreListener { page ->
                loadArticles(page)
            }

            requireView().findViewById<RecyclerView>(ViewIds.rvCollection).adapter = adapter

            // The divider is added only if the drawable resolves.
            ContextCompat.getDrawable(context, R.drawable.horizontal_divider)?.let { divider ->
                DividerDecoration(context, 1).let {
                    it.setDivider(divider)
                    requireView().findViewById<RecyclerView>(ViewIds.rvCollection).addItemDecoration(it)
                }
            }

            requireView().findViewById<AnalyticsSwipeRefreshLayout>(ViewIds.srlCollection).setColorSchemeColors(
                ContextCompat.getColor(context, R.color.colorAccentPast))
            // Pull-to-refresh reloads from page 1; loadArticles turns the spinner off on success
            // and on failure.
            requireView().findViewById<AnalyticsSwipeRefreshLayout>(ViewIds.srlCollection).setOnRefreshListener {
                loadArticles(1)
            }

            // The footer shows while the first request is in flight.
            adapter?.showLoadingFooter()
            loadArticles(1)
            // Registered last, after the adapter exists, so the handlers always find it set for
            // known types.
            RxBus.get().register(this)
        }

    }

    // ---------- Event listener ----------

    @Subscribe(tags = [Tag("article_collection_change")], thread = EventThread.MAIN_THREAD)
    fun onArticleCollectionChange(event: ArticleCollectionChangeEvent) {
        // recommend_pregnancy_food 列表中不移除该文章，因此需检查列表类型。
        val position = adapter?.items?.indexOfFirst { it.id == event.article.id }

        // Ids not in the list give -1 and are ignored; recommend lists keep the article.
        if (position != null && type != "recommend_pregnancy_food" && position >= 0) {
            adapter?.items?.removeAt(position)
            // Redraws the whole list rather than just the removed row.
            adapter?.notifyDataSetChanged()
        }

    }


    @Subscribe(tags = [Tag("article_comment_added")], thread = EventThread.MAIN_THREAD)
    fun onArticleCommentAdded(event: ArticleCommentAddedEvent) {
        // Every item with a matching id gets one more comment, and the list redraws once per
        // match.
        adapter?.items?.forEach {
            if (it.id == event.articleId) {
                it.commentCount += 1
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(tags = [Tag("article_comment_reply_add")], thread = EventThread.MAIN_THREAD)
    fun onArticleCommentReplyAdded(event: ArticleCommentReplyAddedEvent) {
        // Counted the same way as a new top-level comment: one more per reply on each matching
        // item.
        adapter?.items?.forEach {
            if (it.id == event.articleId) {
                it.commentCount += 1
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * This event carries the Article itself; each matching item gets the new data merged into the
     * object the adapter already holds.
     */
    @Subscribe(tags = [Tag("article_detail_update")], thread = EventThread.MAIN_THREAD)
    fun onArticleDetailUpdate(newArticle: Article) {
        adapter?.items?.forEach { oldArticle ->
            if (oldArticle.id == newArticle.id) {
                oldArticle.update(newArticle)
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
