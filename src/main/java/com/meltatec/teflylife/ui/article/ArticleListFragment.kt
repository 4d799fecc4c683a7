/*
 * Shows one article channel as a paged list under pull-to-refresh, with optional banners and
 * native ads mixed in. onCreate injects the API and ad placer. onActivityCreated reads the channel
 * from the arguments, builds the adapter, requests page 1, may load banners, and registers with
 * RxBus. Both the adapter's load-more callback and pull-to-refresh go through requestArticles,
 * which places ads and passes the results to the adapter. Bus events patch matching articles in
 * place, and ads pause or resume with the fragment's lifecycle and visibility.
 */
package com.meltatec.teflylife.ui.article

import com.meltatec.teflylife.utils.subscribeResult
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleChannel
import com.meltatec.teflylife.data.model.BannerBean
import com.meltatec.teflylife.data.model.update
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.ui.widget.AnalyticsSwipeRefreshLayout
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.meltatec.teflylife.utils.subscribe
import com.meltatec.teflylife.utils.subscribeRequest
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.ArticleAdapter
import unnamed.ExposureTracker
import unnamed.NativeAdsPlacer
import unnamed.bindLifecycle

/**
 * Must be created through newInstance so that the "channel" argument exists. Without it the
 * fragment removes itself.
 */
class ArticleListFragment : SimpleBaseDialogFragment() {

    private lateinit var channel: ArticleChannel
    private var adapter: ArticleAdapter? = null
    protected lateinit var layoutManager: LinearLayoutManager
    @Inject lateinit var api: Api
    @Inject lateinit var omNativeAdArticleListManager: NativeAdsPlacer

    /**
     * Becomes true only after RxBus registration succeeds. If setup returns early, onDestroyView
     * therefore does not unregister an object that was never registered.
     */
    private var initialized = false

    private val exposureTracker = ExposureTracker()

    /**
     * Only a success handler is passed. When data is null nothing happens, and otherwise only
     * banners whose isAvailable() is true reach the adapter.
     */
    private fun loadBanners() {
        bindLifecycle(api.getTimeLineBanners(), this).subscribeResult({ result ->
            result.data?.let { data ->
                val list = ArrayList<BannerBean>()
                data.forEach { item ->
                    if (item.isAvailable()) {
                        list.add(item)
                    }
                }
                adapter?.setBanners(list)
            }
        })
    }

    private fun pauseAds() {
        adapter?.pauseAds()
    }

    private fun resumeAds() {
        adapter?.resumeAds()
    }

    /**
     * The page size of 20 matches the size given to ArticleAdapter. The channel's own query
     * entries are put in last, so putAll overwrites "page" or "per" if the channel supplies either
     * key.
     */
    private fun requestArticles(page: Int) {
        val query = HashMap<String, String>()
        query["page"] = page.toString()
        query["per"] = 20.toString()
        channel.findQuery()?.let {
            query.putAll(it)
        }
        bindLifecycle(api.getArticlesCommon(channel.findPath(), query), this).subscribe({ result ->
            requireView().findViewById<AnalyticsSwipeRefreshLayout>(ViewIds.srlCollection).isRefreshing = false
            // Ads are placed relative to the items already in the list; a first page starts from zero
            val itemCount = if (page == 1) 0 else adapter?.size() ?: 0
            // The ad placer receives the current offset and the fetched articles, and returns a
            // mixed list.
            val items = omNativeAdArticleListManager.insertAds(itemCount, result.data, "com.meltatec.teflylife.data.model.Article")
            // Only entries that are Article instances pass on to the adapter, and every other
            // element is dropped.
            val newItems = items.mapNotNull {
                it as? Article
            }
            // The page number goes with the items, so the adapter can tell a first or refreshed
            // page from an appended one.
            adapter?.addItems(page, newItems)
        }, { _, message ->
            if (context != null) {
                adapter?.showErrorFooter()
                requireView().findViewById<AnalyticsSwipeRefreshLayout>(ViewIds.srlCollection).isRefreshing = false
                showSnackbar(message)
            }
        })
    }

    @Subscribe(tags = [Tag("article_comment_added")], thread = EventThread.MAIN_THREAD)
    fun onArticleCommentAdded(event: ArticleCommentAddedEvent) {
        // Every article with a matching id gets its count raised, and the whole list is redrawn
        // once for each match.
        adapter?.items?.forEach { article ->
            if (article.id == event.articleId) {
                article.commentCount++
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(tags = [Tag("article_comment_reply_add")], thread = EventThread.MAIN_THREAD)
    fun onArticleCommentReplyAdded(event: ArticleCommentReplyAddedEvent) {
        // Same handling as a new comment, because a reply also raises the article's comment count
        // by one.
        adapter?.items?.forEach { article ->
            if (article.id == event.articleId) {
                article.commentCount++
                adapter?.notifyDataSetChanged()
            }
        }
    }
    @Subscribe(tags = [Tag("article_detail_update")], thread = EventThread.MAIN_THREAD)
    fun onArticleDetailUpdate(article: Article) {
        adapter?.items?.forEach { current ->
            if (current.id == article.id) {
                // Copies the fields from the published article into the item already held in the
                // list. The list keeps the same objects.
                current.update(article)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (initialized) {
            // Unregisters only when registration happened in onActivityCreated.
            RxBus.get().unregisterSafely(this)
        }
    }

    override fun onPause() {
        super.onPause()
        pauseAds()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment keeps its ads paused even when the activity resumes.
        if (!isHidden) {
            resumeAds()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a context no views or drawables can be built, so setup stops here.
        val context = context ?: return
        val channel = arguments?.getParcelable<ArticleChannel>("channel")
        val isShowBanner = arguments?.getBoolean("is_show_banner") ?: false
        if (channel == null) {
            // A missing channel cannot be loaded, so the fragment is removed. initialized stays
            // false in this case.
            dismissFragment()
            return
        }
        this.channel = channel
        layoutManager = LinearLayoutManager(context)
        val rvCollection = requireView().findViewById<RecyclerView>(ViewIds.rvCollection)
        rvCollection.layoutManager = layoutManager
        adapter = ArticleAdapter(20, channel.kind).also { newAdapter ->
            newAdapter.setLoadMoreListener { page ->
                requestArticles(page)
            }
            // The tracker key is the channel id with a prefix, for example "article_7" for id 7.
            exposureTracker.track(rvCollection, "article_" + channel.id)
            requireView().findViewById<RecyclerView>(ViewIds.rvCollection).adapter = newAdapter
        }

        val lineDrawable = ContextCompat.getDrawable(context, R.drawable.horizontal_divider)
        if (lineDrawable != null) {
            val divider = DividerDecoration(context, LinearLayoutManager.VERTICAL)
            divider.setDivider(lineDrawable)
            rvCollection.addItemDecoration(divider)
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlCollection).setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccentPast))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlCollection).setOnRefreshListener {
            requestArticles(1)
        }
        // The loading footer is shown before the first request, so the empty list does not appear
        // blank.
        adapter?.showLoadingFooter()
        requestArticles(1)
        if (isShowBanner) {
            loadBanners()
        }
        // Registration comes after the adapter exists, so bus handlers always find a list to
        // patch.
        RxBus.get().register(this)
        initialized = true
    }

    /**
     * Allows the removal to commit even when the fragment's state has already been saved.
     */
    private fun dismissFragment() = parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must finish here, because onActivityCreated uses api and the ad placer.
        App.api.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_articles, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The visibility hint drives ads alongside onPause and onResume, for pagers that keep
        // off-screen pages resumed.
        if (isVisibleToUser) {
            resumeAds()
        } else {
            pauseAds()
        }
    }

    companion object {
        /**
         * The bundle keys written here must match the ones read in onActivityCreated.
         */
        fun newInstance(channel: ArticleChannel, isShowBanner: Boolean): ArticleListFragment {
            return ArticleListFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putParcelable("channel", channel)
                    bundle.putBoolean("is_show_banner", isShowBanner)
                }
            }
        }
    }
}
