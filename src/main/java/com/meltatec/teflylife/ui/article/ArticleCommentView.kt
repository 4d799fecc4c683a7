/*
 * A bar of actions shown under an article: write a comment, open the comment list, share, and
 * collect or uncollect. The host sets articleId, commentCount and the collected state through
 * setIsCollected, and every click handler does nothing while articleId is null. The collect button
 * reads the current state, sends the matching request, and on success posts
 * "article_detail_update" and "article_collection_change" on RxBus. Its icon is switched as soon
 * as the request is sent, without waiting for the reply.
 */
package com.meltatec.teflylife.ui.article

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.timeline.ArticleCollectionChangeEvent
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.subscribe2
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.layout_article_comment.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.UserLogReporter

class ArticleCommentView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Chooses which request the collect button sends; assigning it directly leaves the icon as it
     * was, so setIsCollected keeps the two in step.
     */
    var collected: Boolean = false

    @Inject
    lateinit var api: Api

    var articleId: String? = null

    var commentCount: Int = 0
        /**
         * The property's JVM setter would be setCommentCount(int) and clash with the function
         * below, so it is renamed; setting the property also refreshes the badge.
         */
        @JvmName("showCommentCount") set(value) {
            field = value
            setCommentCount(value)
        }


    fun isCollected(): Boolean {
        return collected
    }

    init {
        // Inflates into this view itself, so the synthetic view references used below resolve
        // against it; this must run before any listener is attached.
        View.inflate(context, R.layout.layout_article_comment, this)

        // Fills api, which only the collect handler uses.
        App.api.inject(this)

        tvCommentArticle.setOnThrottledClick {
            AnalyticsTracker.logEvent(context, AnalyticsEvent.article_comment_c)
            articleId?.let {
                AppNavigator.startAddArticleComment(context, it, true)
                // The slide-up animation can only be applied when the view is hosted with an
                // Activity context.
                if (context is Activity) {
                    context.overridePendingTransition(R.anim.popup_bottom_in, 0)
                }
            }
        }

        layoutCommentsArticle.setOnThrottledClick {
            AnalyticsTracker.logEvent(context, AnalyticsEvent.article_cicon_c)
            articleId?.let {
                AppNavigator.startArticleComments(context, it)
            }
        }

        ivShareArticle.setOnThrottledClick {
            UserLogReporter.instance.reportShare(articleId, "app_article_pgc_common")
            articleId?.let {
                val bundle = Bundle()
                bundle.putString("article_id", it)
                AnalyticsTracker.logEventWithBundle(context, AnalyticsEvent.article_share, bundle)
                // Needs the view to be hosted with an Activity context, because the dialog is
                // created from one.
                ShareDialog.create(context as Activity, ShareHelper.getArticleShareUrl(it),
                        ShareDialog.ContentType.article).show()
            }
        }

        ivCollect.setOnThrottledClick {
            // A local copy lets the compiler treat it as a non-null String after the check below,
            // which the mutable property would not allow.
            val articleId = articleId
            if (articleId.isNullOrEmpty()) return@setOnThrottledClick

            // When there is no network, no request is sent and the state is left unchanged; the
            // snackbar is shown only inside a BaseActivity.
            if (NetworkUtils.isNetworkConnected(context).not()) {
                if (context is BaseActivity) {
                    context.showSnackbar(R.string.no_network_cant_do_collect)
                }
                return@setOnThrottledClick
            }

            // Already collected means this tap uncollects, and the event it posts carries false.
            if (isCollected()) {
                api.unCollectArticle(articleId).subscribe2(onSuccess = { result ->
                    RxBus.get().post("article_detail_update", result.data)
                    RxBus.get().post(
                            "article_collection_change", ArticleCollectionChangeEvent(false, result.data))
                    if (context is BaseActivity && context.isFinishing.not()) {
                        context.showSnackbar(R.string.un_collect_succeed)
                    }
                })
                // Runs right after the request is sent, before any reply arrives.
                setIsCollected(false)
            } else {
                UserLogReporter.instance.reportCollect(articleId, "app_article_pgc_common")
                api.collectArticle(articleId).subscribe2(onSuccess = { result ->
                    AnalyticsTracker.logEvent(context, AnalyticsEvent.article_favorite_s)
                    RxBus.get().post("article_detail_update", result.data)
                    RxBus.get().post(
                            "article_collection_change", ArticleCollectionChangeEvent(true, result.data))
                    if (context is BaseActivity && context.isFinishing.not()) {
                        context.showSnackbar(R.string.collect_succeed)
                    }
                })
                // As with uncollect, the icon changes before the server answers.
                setIsCollected(true)
            }
        }
    }

    fun setCommentCount(count: Int) {
        // Zero or negative counts hide the badge; INVISIBLE keeps its space, so the row layout
        // does not shift.
        if (count > 0) {
            tvCommentComment.visibility = View.VISIBLE

            // Caps the text: 1500 shows "999+", 42 shows "42".
            if (count > 999) {
                tvCommentComment.text = "999+"
            } else {
                tvCommentComment.text = count.toString()
            }
        } else {
            tvCommentComment.visibility = View.INVISIBLE
        }
    }

    fun setIsCollected(collected: Boolean) {
        this.collected = collected
        if (collected) {
            ivCollect.setImageResource(R.drawable.ic_collected)
        } else {
            ivCollect.setImageResource(R.drawable.ic_collect_blue)
        }
    }
}
