/*
 * Shows one food tab's articles as a paged list backed by `BabyFoodAdapter`. The tab comes from
 * the arguments written by `newInstance`. `onViewCreated` injects `api`, connects the adapter's
 * load-more callback to `loadPage` and requests page 1. Each response adds its page of articles
 * and may set the reminder header. While the view exists, the fragment listens on RxBus for
 * comment and article-detail events and changes the matching cached articles in place, so counts
 * stay current without a reload.
 */
package com.meltatec.teflylife.ui.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.BabyFoodsResult
import com.meltatec.teflylife.data.model.FoodTab
import com.meltatec.teflylife.data.model.update
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject

class BabyFoodFragment : BaseDialogFragment() {

    @Inject
    lateinit var api: Api
    private var adapter: BabyFoodAdapter? = null
    private var tab: FoodTab? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_baby_food, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context, the method returns before injection, adapter creation and bus
        // registration.
        val c = context ?: return
        App.appComponent.inject(this)
        view.findViewById<RecyclerView>(ViewIds.rvBabyFoods).apply {
            layoutManager = LinearLayoutManager(c)
        }
        tab = arguments?.getParcelable("tab")
        adapter = BabyFoodAdapter(c)
        view.findViewById<RecyclerView>(ViewIds.rvBabyFoods).adapter = adapter
        // The adapter passes the page number to fetch. Page 1 is requested directly below, after
        // the loading footer is shown.
        adapter?.setLoadMoreListener {
            loadPage(it)
        }
        adapter?.showLoadingFooter()
        loadPage(1)
        // Registration comes last, after the adapter exists for the handlers to update.
        // `onDestroyView` unregisters, so events stop reaching a fragment that has no view.
        RxBus.get().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.get().unregister(this)
    }

    private fun loadPage(page: Int) {
        // With no tab or no tab id, no request is made. On failure, the message appears in a
        // snackbar and the footer switches to its error state.
        tab?.id?.let { tid ->
            RequestUtils.subscribe(api.getFoodList(tid, page, 20), { result: BabyFoodsResult ->
                        adapter?.insertItems(page, result.data)
                        // A response without a reminder keeps any earlier reminder rather than
                        // clearing the header.
                        result.reminder?.let {
                            adapter?.reminder = it
                        }

                    }, { _, msg -> showSnackbar(msg); adapter?.showErrorFooter() })
        }

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("article_comment_added")])
    fun onArticleCommentAdded(event: ArticleCommentAddedEvent) {
        // Each article whose id matches gains one comment, for example 4 becomes 5. The whole list
        // is rebound once for each match.
        adapter?.items?.forEach {
            if (it.id == event.articleId) {
                it.commentCount = it.commentCount + 1
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("article_comment_reply_add")])
    fun onArticleCommentReplyAdded(event: ArticleCommentReplyAddedEvent) {
        // A reply adds to the same `commentCount` as a top-level comment.
        adapter?.items?.forEach {
            if (it.id == event.articleId) {
                it.commentCount = it.commentCount + 1
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(tags = [Tag("article_detail_update")], thread = EventThread.MAIN_THREAD)
    fun onArticleDetailUpdate(article: Article) {
        adapter?.items?.forEach {
            if (it.id == article.id) {
                // The cached article is changed in place by `update` with the event's article,
                // then the list is rebound.
                it.update(article)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {

        /**
         * The tab is stored under the key "tab", which `onViewCreated` reads back. A fragment
         * built without this method has no tab and loads nothing.
         */
        fun newInstance(tab: FoodTab): BabyFoodFragment {
            val data = Bundle()
            data.putParcelable("tab", tab)
            val fragment = BabyFoodFragment()
            fragment.arguments = data
            return fragment
        }
    }
}
