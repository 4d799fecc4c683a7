/*
 * Shows one article's detail screen. onCreate reads the article id, an optional parcelled article
 * and the article type from the launching intent, and closes the screen when the id is null or
 * empty; otherwise it requests the detail, hot comments and recommended articles. The body is
 * loaded in one of two ways. If the cache manager accepts the article, renderArticle builds an
 * ArticleAdapter2 around the web view inside a RecyclerView; if not, the article's file URL is
 * loaded straight into the web view. Adapter work that arrives before the adapter exists waits in
 * pendingAdapterActions and runs when renderArticle creates it. RxBus handlers keep the shown
 * comment count and comment lists in step with comment and reply events.
 */
package com.meltatec.teflylife.ui.article

import com.meltatec.teflylife.utils.subscribeResult
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.ArticleCommentReplyAddedEvent
import com.meltatec.teflylife.ui.timeline.CommentRemoveEvent
import com.meltatec.teflylife.ui.ScrollStateListener
import com.meltatec.teflylife.ui.webview.TitleCallback
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribe
import com.meltatec.teflylife.utils.subscribeInternal
import com.meltatec.teflylife.utils.subscribeRequest
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_article_detail.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.ArticleAdapter2
import unnamed.ArticleContentCache
import unnamed.ExposureTracker
import unnamed.InterstitialAdManager
import unnamed.NativeAdsPlacer
import unnamed.OrderDialogFragment
import unnamed.StartupTrace
import unnamed.bindLifecycle

class ArticleDetailActivity : ToolbarActivity(), TitleCallback {
    /**
     * Starts as the article passed in the intent and is replaced by the fetched detail. The
     * comment event handlers change its commentCount in place.
     */
    private var article: Article? = null
    /**
     * Stays null unless renderArticle runs, so it is only built for cacheable articles. Every use
     * therefore goes through a null check or through withAdapter.
     */
    private var articleAdapter: ArticleAdapter2? = null

    /**
     * Set in onCreate and cleared by finishStartupTrace, so the trace finishes once: from
     * load_web_finished, or from onDestroy if that event never arrives.
     */
    private var startTrace: StartupTrace? = null
    /**
     * onCreate may call loadArticleContent twice, once with the intent's article and again after
     * the detail fetch. This flag makes the second call do nothing.
     */
    private var contentLoadStarted = false

    private var recyclerView: RecyclerView? = null

    @Inject
    lateinit var omInterstitialAdHomeManager: InterstitialAdManager
    @Inject
    lateinit var omNativeAdArticleListManager: NativeAdsPlacer
    @Inject
    lateinit var articleContentCacheManager: ArticleContentCache

    private var confirmOrderDialog: OrderDialogFragment? = null
    private var articleId: String? = null

    /**
     * Portrait turns full screen off and hides the action bar. Any other orientation turns full
     * screen on and shows the action bar.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false)
            setActionBarVisible(false)
        } else {
            setFullScreen(true)
            setActionBarVisible(true)
        }
    }

    @Inject
    lateinit var api: Api

    /**
     * When the web view reports a custom view showing, it leaves fullscreen as the activity stops.
     */
    override fun onStop() {
        super.onStop()
        val shouldPause = articleWebView?.isCustomViewShowing() == true
        if (shouldPause) {
            articleWebView?.exitFullscreen()
        }
    }

    /**
     * Cacheable articles never show the bar. Other articles show it with the given progress below
     * 100 and hide it at 100 or more. For example, 40 shows the bar at 40, and 100 hides it.
     */
    private fun updateProgress(currentProgress: Int) {
        runSafely {
            if (article?.let { articleContentCacheManager.isCacheable(it) } == true) {
                pbWebviewLayout?.visibility = View.GONE
            } else {
                if (currentProgress >= 100) {
                    pbWebviewLayout?.visibility = View.GONE
                } else {
                    pbWebviewLayout?.visibility = View.VISIBLE
                    pbWebviewLayout?.progress = currentProgress
                }
            }
        }
    }

    private var articleType: String = ArticleType.article.name

    /**
     * Queued in arrival order and replayed once by renderArticle. If the article is not cacheable,
     * the adapter is never built and the queued actions never run.
     */
    private val pendingAdapterActions = mutableListOf<(ArticleAdapter2) -> Unit>()

    /**
     * Runs the action now if the adapter exists, otherwise queues it for renderArticle.
     */
    private fun withAdapter(action: (ArticleAdapter2) -> Unit) {
        val adapter = articleAdapter
        if (adapter != null) action(adapter) else pendingAdapterActions.add(action)
    }

    /**
     * Queues nothing when the remote flag is off or when nextAd returns null.
     */
    private fun attachNativeAd() {
        if (AppUpdateConfig.instance.isDetailPageNativeAdEnabled()) {
            omNativeAdArticleListManager.nextAd()?.let { ad ->
                withAdapter { it.addAd(ad) }
            }
        }
    }

    /**
     * Both callbacks end the shimmer, reveal the web view and make the adapter visible. Either
     * page finished or progress 100 can come first; the isVisible check keeps the second one from
     * repeating the adapter change.
     */
    private fun setupWebView() {
        articleWebView?.enableFullscreenVideo(
            layoutWebViewContainer,
            videoLayout,
            null
        )
        articleWebView.pageFinishedCallBack = {
            DebugLog.verbose("Web_Article", "pageFinished : $it")
            webLoadingBg.stopShimmer()
            webLoadingBg.visibility = View.GONE
            articleWebView?.visibility = View.VISIBLE
            if (articleAdapter?.isVisible == false) {
                articleAdapter?.setVisible(true)
            }
        }
        // Each progress value also drives the progress bar through updateProgress.
        articleWebView.progressChangeCallback = {
            DebugLog.verbose("Web_Article", "onProgressChanged : $it")
            updateProgress(it)
            if (it == 100) {
                if (articleAdapter?.isVisible == false) {
                    articleAdapter?.setVisible(true)
                    webLoadingBg.stopShimmer()
                    webLoadingBg.visibility = View.GONE
                    articleWebView?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Passing null makes loadWebData show an empty HTML page titled with the app name.
     */
    private fun renderDefaultWeb() = loadWebData(null)

    /**
     * Non-null data is set as the web view's content unchanged; only null is replaced.
     */
    private fun loadWebData(webData: String?) {
        val data = webData ?: String.format(
            "<!DOCTYPE html><html><head><title>%s</title></head><body></body></html>",
            ResourceUtils.getString(R.string.app_name)
        )

        DebugLog.verbose("Web_Article", "webData : $data")
        articleWebView?.setContent(data)
    }


    /**
     * Attached to the RecyclerView in renderArticle under the "article_detail" key.
     */
    private var exposureTracker = ExposureTracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTrace = StartupTrace.start("app_article_start")
        setContentView(R.layout.activity_article_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Injection must come before any use of api or the managers below.
        App.api.inject(this)

        articleId = intent.getStringExtra("article_id")
        article = intent.getParcelableExtra("article")
        val passedArticleType = intent.getStringExtra("article_type")

        if (passedArticleType != null) {
            articleType = passedArticleType
        }

        setTitle("")

        // A missing or empty id finishes the screen before setupWebView, any request or the RxBus
        // registration.
        val safeArticleId = articleId
        if (safeArticleId.isNullOrEmpty()) {
            finish()
            return
        }

        // The web view callbacks must be set before loadArticleContent can start loading.
        setupWebView()
        //渲染文章
        article?.let {
            // On this path the bindings run before the adapter exists, so the comment like
            // listener is only attached when the fetched detail rebinds.
            setArticleBindingsFor(it)

            loadArticleContent(it)
        }

        // A successful fetch replaces the article, posts it on "article_detail_update", calls
        // loadArticleContent (which does nothing if loading already began) and then rebinds, so
        // the adapter exists when the like listener is set. An error message is shown as a toast,
        // and failure finishes the screen.
        api.getArticleDetail(safeArticleId)
            .bindLifecycle(this)
            .subscribe({ resp ->
                article = resp.data
                RxBus.get().post("article_detail_update", article)
                article?.let {
                    loadArticleContent(it)
                    setArticleBindingsFor(it)
                }

                //更新webview界面
            }, { _, msg -> showToast(msg) }, onFailure = {
                finish()
            })
        //评论区数据
        api.getArticleHotComments(3, 1, safeArticleId)
            .bindLifecycle(this)
            .subscribeResult { list ->
                withAdapter { it.addComments(list.data) }
            }
        //推荐
        api.getRecomendArticles(5, 1, safeArticleId)
            .bindLifecycle(this)
            .subscribeResult { list -> withAdapter { it.addArticles(list.data) } }
        // Registration enables the @Subscribe handlers below. onDestroy undoes it.
        RxBus.get().register(this)

        // 添加ad到文章
        attachNativeAd()
    }

    /**
     * Finishes the trace as unsuccessful if load_web_finished never arrived.
     */
    override fun onDestroy() {
        super.onDestroy()
        val eventBus = RxBus.get()
        eventBus.unregisterSafely(this)
        finishStartupTrace(false)
    }

    /**
     * Only the new intent's data URI is used, loaded into the web view; its extras are ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { articleWebView?.loadUri(it) }
    }

    override fun onTitleChanged(title: String) {
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("article_comment_added")])
    fun notifyCommentAdded(event: ArticleCommentAddedEvent) {
        // Events for other article ids are ignored. The count is raised on the article itself,
        // then shown.
        if (event.articleId == articleId) {
            article?.let {
                acvArticleDetail.commentCount = ++it.commentCount
            }
        }
    }

    /**
     * Prefers the intent id and falls back to the article's own id.
     */
    val currentArticleId: String?
        get() = articleId ?: article?.id

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("article_comment_reply_add")])
    fun notifyCommentReplied(event: ArticleCommentReplyAddedEvent) {
        // The reply is added to every top-level comment whose id matches, creating that comment's
        // reply list when it is null. Each match redraws the whole list.
        if (event.articleId == this.articleId) {
            article?.let {
                acvArticleDetail.commentCount = ++it.commentCount
            }

            articleAdapter?.let {
                it.comments?.forEach {
                    if (it.id == event.commentId) {
                        if (it.comments == null) {
                            it.comments = listOf(event.reply).toMutableList()
                        } else {
                            it.comments!!.add(event.reply)
                        }
                        articleAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("create_order")])
    fun notifyCreateOrder(productId: String) {
        // A new dialog is built for each productId; one still open is dismissed first.
        confirmOrderDialog?.takeIf { it.isAdded }?.dismiss()
        confirmOrderDialog = OrderDialogFragment.newInstance(productId);

        confirmOrderDialog?.let {
            it.show(supportFragmentManager, "ConfirmOrderDialogFragment")
        }
    }

    /**
     * The status value is not used. The bar is hidden and the trace finishes as successful.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("load_web_finished")])
    fun notifyLoadFinished(status: String) {
        pbWebviewLayout?.visibility = View.GONE
        finishStartupTrace(true)
    }


    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("remove_article_comment")])
    fun onCommentRemoved(event: CommentRemoveEvent) {

        // If several comments share the id, the last one is chosen.
        val comment = articleAdapter?.comments?.lastOrNull {
            it.id == event.comment.id
        }
        if (comment != null) {

            article?.let {
                // The removed comment takes its replies with it. For example, a comment with 2
                // replies lowers a count of 10 to 7.
                val size = comment.comments?.size ?: 0
                it.commentCount -= size + 1
                acvArticleDetail.commentCount = it.commentCount
            }

            // When the adapter holds exactly three comments, the whole list is cleared; otherwise
            // only the matched comment is removed.
            if (articleAdapter?.comments?.size == 3) {
                articleAdapter?.comments?.clear()
            } else {
                articleAdapter?.comments?.remove(comment)
            }

            articleAdapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("remove_article_reply")])
    fun onCommentReplyRemoved(event: CommentRemoveEvent) {

        // Looks up the parent comment by parentCommentId, then the reply inside it. Nothing
        // changes if either is missing.
        val comment = articleAdapter?.comments?.firstOrNull {
            it.id == event.parentCommentId
        }?.comments?.firstOrNull {
            it.id == event.comment.id
        }
        if (comment != null) {
            article?.let {
                // A reply counts as one comment, so the count drops by exactly 1.
                it.commentCount--
                acvArticleDetail.commentCount = it.commentCount
            }

            articleAdapter?.comments?.firstOrNull {
                it.id == event.parentCommentId
            }?.comments?.remove(comment)


            articleAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs again whenever the fetched detail arrives, so the analytics event can be logged twice
     * for one screen.
     */
    private fun setArticleBindingsFor(article: Article) {
        acvArticleDetail.articleId = article.id
        acvArticleDetail.commentCount = article.commentCount
        acvArticleDetail.setIsCollected(article.favorited)

        AnalyticsTracker.logEventWithArguments(
            this, AnalyticsEvent.article_detail_s,
            Argument("article_type", articleType)
        )
        // The like request goes out on every click, and the comment is only marked as liked after
        // it succeeds.
        articleAdapter?.setClickListener { position, commentId ->
            api.likeArticleComment(commentId)
                .subscribeInternal(
                    true,
                    this,
                    onFailure = { _, msg ->
                        showToast(msg)
                    },
                    onSuccess = {
                        AnalyticsTracker.logEventWithBundle(
                            this,
                            AnalyticsEvent.article_like_s,
                            Bundle().apply {
                                putInt("which", 0)
                            })
                        articleAdapter?.let {
                            it.comments?.let {
                                // Adapter positions are offset by two from the comment list. For
                                // example, position 5 maps to comments[3]. getOrNull skips
                                // positions outside the list.
                                val comment = it.getOrNull(position - 2)
                                comment?.let {
                                    it.liked = true
                                    it.likeCount++
                                    articleAdapter?.notifyItemChanged(position)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * A cacheable article is rendered through the adapter; any other article loads its file URL
     * directly, or nothing if there is no file.
     */
    private fun loadArticleContent(article: Article) {
        if (contentLoadStarted) return
        contentLoadStarted = true

        if (articleContentCacheManager.isCacheable(article)) {
            renderArticle(article)
        } else {
            article.file?.let { articleWebView.loadUrlString(it) }
        }
    }

    /**
     * The shimmer stays and the web view stays invisible until a setupWebView callback reveals
     * them.
     */
    private fun renderArticle(article: Article) {
        //文章内容
        webLoadingBg.visibility = View.VISIBLE
        webLoadingBg.startShimmer()
        articleWebView?.visibility = View.INVISIBLE
        layoutWebContainer.removeAllViews()

        // The adapter is built around the web view, and any queued actions run at once in order.
        // The queue is then emptied so they cannot run twice.
        articleAdapter = ArticleAdapter2(article, articleWebView)
        articleAdapter?.let { adapter -> pendingAdapterActions.forEach { it(adapter) } }
        pendingAdapterActions.clear()

        recyclerView = RecyclerView(layoutWebContainer.context).apply {
            adapter = articleAdapter
            layoutManager = LinearLayoutManager(layoutWebContainer.context)
            // A zero add duration and no change animations let the notify calls after likes and
            // comment events redraw without animating.
            itemAnimator?.addDuration = 0
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        layoutWebContainer.addView(recyclerView)
        recyclerView?.addOnScrollListener(ScrollStateListener())

        recyclerView?.let { exposureTracker.track(it, "article_detail") }

        articleWebView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        articleWebView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Cached HTML is looked up by the article's file. Blank or missing HTML counts as not
        // cached.
        val hasCachedContent = article.file?.let(articleContentCacheManager::getCachedHtml)?.let {
            if (it.isNotBlank()) {
                loadWebData(it)
                true
            } else {
                false
            }
        } ?: false

        if (!hasCachedContent) {
            // The fetched content is passed through the cache manager's template, shown and stored
            // under the article's file. Missing content or a request error falls back to the
            // default page.
            article.id?.let { articleId ->
                api.getArticleContent(articleId)
                    .bindLifecycle(this)
                    .subscribe({
                        val rawHtml = it.data?.content
                        val renderedHtml = if (it.data != null && rawHtml != null) {
                            articleContentCacheManager.applyTemplate(rawHtml)
                        } else {
                            null
                        }
                        if (renderedHtml != null) {
                            loadWebData(renderedHtml)
                            article.file?.let { file ->
                                articleContentCacheManager.cacheHtml(file, renderedHtml)
                            }
                        } else {
                            renderDefaultWeb()
                        }
                    }, { _, _ ->
                        renderDefaultWeb()
                    })
            }
        }

        // The interstitial starts loading as soon as rendering begins, without waiting for the
        // content.
        omInterstitialAdHomeManager.load()

    }

    companion object {
    }

    /**
     * Clearing startTrace makes later calls do nothing.
     */
    private fun finishStartupTrace(success: Boolean) {
        startTrace?.finish(success, this)
        startTrace = null
    }

    /**
     * Any exception from showing or hiding the action bar is logged rather than thrown.
     */
    private fun setActionBarVisible(isVisibale: Boolean) {
        if (isVisibale) {
            try {
                supportActionBar?.show()
            } catch (e: Throwable) {
                DebugLog.logException(e)
            }
        } else {
            try {
                supportActionBar?.hide()
            } catch (e: Throwable) {
                DebugLog.logException(e)
            }
        }
    }

    private fun setFullScreen(fullScreen: Boolean) {
        AppUtils.setFullScreen(this, fullScreen)
    }

    /**
     * Back steps through the web view's history first, and only leaves the screen when there is
     * none.
     */
    override fun navigateBack() {
        if (articleWebView?.canGoBack() == true) {
            articleWebView?.goBack()
        } else {
            super.navigateBack()
        }
    }
}
