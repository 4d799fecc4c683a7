/*
 * Shows paged article search results for one keyword inside a dialog fragment and reports search
 * outcomes to analytics. The keyword comes from the arguments bundle or later from updateKeyword,
 * and each path prepares the adapter and then calls loadArticles(1). The adapter asks for later
 * pages through its page request listener, which calls loadArticles again. The first page decides
 * between the empty view and the list, and it places a tips row among the results.
 */
package com.meltatec.teflylife.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticlesResult
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.meltatec.teflylife.ui.widget.ReloadView
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.ArticleAdapter3
import unnamed.ArticleAnalytics
import unnamed.bindLifecycle
import unnamed.logEventWithArguments

class ArticleSearchFragment : SimpleBaseDialogFragment(), SearchResultChangeListener {

    companion object {
        /**
         * Stores the keyword under "keyword", which onCreate reads back into the keyword field.
         */
        fun newInstance(keyword: String): ArticleSearchFragment {
            val fragment = ArticleSearchFragment()
            val args = Bundle()
            args.putString("keyword", keyword)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Filled by App.api.inject(this) in onCreate, so it is ready before onActivityCreated starts
     * the first request.
     */
    @Inject
    lateinit var api: Api
    private lateinit var adapter: ArticleAdapter3
    /**
     * Null until the arguments or updateKeyword supply one, and no request is made while it is
     * null.
     */
    private var keyword: String? = null

    /**
     * Fetches one page of 20 results for the current keyword and returns without a request if
     * there is no context or no keyword. The request is bound to this fragment's lifecycle, and
     * the two lambdas handle success and failure.
     */
    private fun loadArticles(page: Int) {
        val context = context ?: return
        val keyword = keyword ?: return
        RequestUtils.subscribeInternal<ArticlesResult>(
            bindLifecycle(
                api.searchArticles2(
                    keyword,
                    page,
                    per = 20
                ), this
            ),
            false,
            context, { data ->
                adapter.addPage(page, data.data)
                // Only the first page chooses between the empty view and the list and logs the
                // search outcome, while later pages are only appended.
                if (page == 1) {
                    if (data.data.isEmpty()) {
                        // No results at all, so the empty view replaces the list; its refresh
                        // action is set up in onActivityCreated.
                        requireView().findViewById<ReloadView>(ViewIds.articleSearchEmptyView).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(ViewIds.rvArticleSearchResult).visibility =
                            View.GONE
                        AnalyticsTracker.logEventWithArguments(
                            context = this@ArticleSearchFragment.context ?: App.localizedResources,
                            eventName = AnalyticsEvent.search_result_no,
                            Argument("type", "article")
                        )
                    } else {
                        // With more than eight results the tips item takes the seventh row
                        // and the last result is left out.
                        val size = data.data.size
                        // A placeholder article whose only set field is the id "tips", which
                        // becomes the extra row.
                        val tips = Article()
                        tips.id = "tips"
                        val articles = mutableListOf<Article>()
                        // Example with 20 results: the rows are results 0–5, then tips, then
                        // results 6–19, so 21 rows in total.
                        // With eight or fewer results all of them are shown and tips comes last.
                        if (size > 8) {
                            // Example with 9 results: the rows are results 0–5, then tips, then
                            // results 6–8, so 10 rows in total.
                            val firstPart = data.data.subList(0, 6)
                            articles.addAll(firstPart)
                            articles.add(tips)
                            if (size > 7) {
                                val secondPart = data.data.subList(6, size)
                                articles.addAll(secondPart)
                            }
                        } else {
                            articles.addAll(data.data)
                            articles.add(tips)
                        }
                        // Hands page 1 to the adapter as the arranged list, with the tips row
                        // included.
                        adapter.addPage(1, articles)
                        // result_number is the server's totalCount, not the number of rows on this
                        // page.
                        AnalyticsTracker.logEventWithArguments(
                            context = this@ArticleSearchFragment.context ?: App.localizedResources,
                            eventName = AnalyticsEvent.search_result_yes,
                            Argument("type", "article"),
                            Argument("result_number", data.totalCount.toString())
                        )
                    }
                } else {
                    adapter.addPage(page, data.data)
                }
            }, { _, msg ->
                showSnackbar(msg)
                // Report analytics event if the pagination is the first page
                if (page == 1) {
                    // A failed first page is logged as a search with no result, using the keyword
                    // arguments instead of type and count.
                    AnalyticsTracker.logEventWithArguments(
                        context = this@ArticleSearchFragment.context ?: App.localizedResources,
                        eventName = AnalyticsEvent.search_result_no,
                        args = *ArticleAnalytics.create(keyword, "keyword")

                    )
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_result_articles, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The empty view's refresh action clears the activity's task and opens the home screen on
        // its forum tab, using a URI built from AppNavigator's base.
        requireView().findViewById<ReloadView>(ViewIds.articleSearchEmptyView).onRefresh = {
            activity?.let { activity ->
                ActivityCompat.finishAffinity(activity)
                val ret =
                    AppNavigator.baseUriBuilder().appendEncodedPath("home")
                        .appendQueryParameter("tab", "forum")
                        .build()
                val defaultNavigator = AppNavigator
                defaultNavigator.navigate(activity, ret)
            }
        }
        // 20 matches the per = 20 page size that loadArticles requests.
        adapter = ArticleAdapter3(20)
        // Pages after the first are fetched when the adapter asks for them.
        adapter.setPageRequestListener { page ->
            loadArticles(page)
        }
        // A tap on a result only logs the entered article here.
        adapter.setItemClickListener { item ->
            context?.let {
                AnalyticsTracker.logEventWithArguments(
                    context = it,
                    eventName = AnalyticsEvent.search_article_enter,
                    args = *ArticleAnalytics.create(item, "search")
                )
            }
        }
        // The tips callback finishes the hosting activity.
        adapter.tipsCallback = {
            activity?.finish()
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvArticleSearchResult).apply {
            layoutManager = LinearLayoutManager(this@ArticleSearchFragment.context)
            adapter = this@ArticleSearchFragment.adapter
            // A zero change duration stops updated rows from cross-fading when they are redrawn.
            itemAnimator?.changeDuration = 0
        }
        context?.apply {
            val drawable = ContextCompat.getDrawable(
                this,
                R.drawable.horizontal_divider
            )
            // The divider is added only when the drawable resolves.
            if (drawable != null) {
                val dividerDecoration =
                    DividerDecoration(
                        this,
                        LinearLayoutManager.VERTICAL
                    )
                dividerDecoration.setDivider(drawable)
                requireView().findViewById<RecyclerView>(ViewIds.rvArticleSearchResult)
                    .addItemDecoration(dividerDecoration)
            }
            // Without a keyword the empty view is shown and nothing loads. Otherwise the loading
            // footer shows until page 1 arrives.
            if (keyword == null) {
                requireView().findViewById<ReloadView>(ViewIds.articleSearchEmptyView).visibility =
                    View.VISIBLE
            } else {
                adapter.showLoadingFooter()
                loadArticles(1)
                AnalyticsTracker.logEventWithArguments(
                    context = this,
                    eventName = AnalyticsEvent.search_enter,
                    Argument("enter_type", "1")
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.api.inject(this)
        // Read here so that onActivityCreated already knows whether to start a search.
        keyword = arguments?.getString("keyword")
    }

    /**
     * Starts a fresh search for a new keyword. The view and the adapter must already exist,
     * because requireView and the lateinit adapter throw otherwise. Visibility is reset because an
     * earlier empty first page may have hidden the list.
     */
    override fun updateKeyword(keyword: String) {
        this.keyword = keyword
        requireView().findViewById<ReloadView>(ViewIds.articleSearchEmptyView).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rvArticleSearchResult).visibility =
            View.VISIBLE
        adapter.clearItems()
        adapter.showLoadingFooter()
        loadArticles(1)
    }

    /**
     * Checks the rows the adapter holds, and the tips row counts among them.
     */
    override fun isResultEmpty(): Boolean {
        return adapter.items.isEmpty()
    }

}
