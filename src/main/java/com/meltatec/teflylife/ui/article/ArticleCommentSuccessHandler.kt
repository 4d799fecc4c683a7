/*
 * Runs after a comment posts: logs analytics and posts the new comment on RxBus under the
 * article_comment_added tag. When the screen was opened from an article detail, it opens the
 * comment list and shows a success toast.
 */
package com.meltatec.teflylife.ui.article

import android.widget.Toast
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.ArticleCommentResult
import com.meltatec.teflylife.ui.timeline.ArticleCommentAddedEvent
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import com.hwangjr.rxbus.RxBus
import unnamed.logEvent

/**
 * articleId was non-null when the request was sent, so the assertion below
 * relies on that.
 */
internal class ArticleCommentSuccessHandler(private val articleId: String, private val activity: AddArticleCommentActivity) : (ArticleCommentResult) -> Unit {
  override fun invoke(it: ArticleCommentResult) {
    activity.logEvent(AnalyticsEvent.article_comment_s)
    RxBus.get().post("article_comment_added", ArticleCommentAddedEvent(articleId, it.data))
    if (activity.isFromArticleDetail) {
      AppNavigator.startArticleComments(activity, activity.articleId!!)
      Toast.makeText(App.localizedResources, R.string.comment_succeed, Toast.LENGTH_SHORT).show()
    }
    // The compose screen closes in every success case.
    activity.finish()
  }
}
