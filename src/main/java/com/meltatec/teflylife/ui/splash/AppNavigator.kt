/*
 * Turns app deep links into screen launches. openUrl parses a string into a Uri and passes it to
 * navigate. For a logged-in user, navigate sends links that pass isTeflyUri to routePath and opens
 * anything else in the in-app web view; a logged-out user only gets the splash screen, and only
 * when home has not started. routePath picks a handler by the first path segment, reads the query
 * parameters that handler needs, and launches nothing when a required one is missing, while
 * unknown or empty paths fall back to redirectToSplash. The splash guide helpers share one key
 * with GuideConfig.
 */
package com.meltatec.teflylife.ui.splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.AppNavigator.startArticleComments
import com.meltatec.teflylife.base.AppNavigator.startArticleDetail
import com.meltatec.teflylife.base.AppNavigator.startBabyActivities
import com.meltatec.teflylife.base.AppNavigator.startBabyDetail
import com.meltatec.teflylife.base.AppNavigator.startBabyFood
import com.meltatec.teflylife.base.AppNavigator.startCommentReply
import com.meltatec.teflylife.base.AppNavigator.startDevRecordWithTab as startDevRecordChart
import com.meltatec.teflylife.base.AppNavigator.startDevRecordWithId
import com.meltatec.teflylife.base.AppNavigator.startDoctorInquiryDetail
import com.meltatec.teflylife.base.AppNavigator.startExternalLink
import com.meltatec.teflylife.base.AppNavigator.startForumCommentReply
import com.meltatec.teflylife.base.AppNavigator.startForumFollowers
import com.meltatec.teflylife.base.AppNavigator.startForumPostDetail
import com.meltatec.teflylife.base.AppNavigator.startForumUserPage
import com.meltatec.teflylife.base.AppNavigator.startGroup
import com.meltatec.teflylife.base.AppNavigator.startParentInfo
import com.meltatec.teflylife.base.AppNavigator.startPark
import com.meltatec.teflylife.base.AppNavigator.startPostDetail
import com.meltatec.teflylife.base.AppNavigator.startPregnancyCheck
import com.meltatec.teflylife.base.AppNavigator.startParentsGroup
import com.meltatec.teflylife.base.AppNavigator.startVaccineDetail
import com.meltatec.teflylife.base.AppNavigator.startVaccines
import com.meltatec.teflylife.base.AppNavigator.startWebView
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.common.isTeflyUri
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.GuideConfig
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

object AppNavigator {
    /**
     * Builds the scheme and authority prefix from AppConfig; callers append a path segment and
     * query parameters, for example a "tool" path with tool_id, to get a link that routePath can
     * dispatch.
     */
    fun baseUriBuilder(): Uri.Builder {
        return Uri.Builder().scheme(AppConfig.appSchema).authority(AppConfig.appSchemaHost)
    }

    /**
     * Returns what GuideConfig.shouldShowGuideKey reports for the same key that
     * markSplashGuideShown disables, so both methods must keep using one key string.
     */
    fun isSplashGuideShown(): Boolean {
        return GuideConfig.shouldShowGuideKey("show_splash_guide")
    }

    fun markSplashGuideShown() {
        GuideConfig.disableGuideKey("show_splash_guide")
    }

    /**
     * Dispatches on uri.pathSegments[0] only; later segments are read just by "patient_inquiry".
     * Uri.getQueryParameter returns null when a parameter is absent, so each branch guarded by let
     * or a null check launches nothing for a missing id. Every launch uses the passed activity as
     * its context.
     */
    private fun routePath(activity: Activity, uri: Uri) {
        if (uri.pathSegments.size > 0) {
            val path = uri.pathSegments[0]
            when (path) {
                "home" -> {
                    // Both branches attach the full link as "teflylife_redirect_url", so
                    // HomeActivity receives the original uri whether or not home has already
                    // started.
                    val it = Intent(activity, HomeActivity::class.java)
                    if (App.instance.hasHomeStarted()) {
                        it.putExtra(
                            "teflylife_redirect_url",
                            uri.toString(),
                        )
                        activity.startActivity(it)
                    } else {
                        it.putExtra(
                            "teflylife_redirect_url",
                            uri.toString(),
                        )
                        activity.startActivity(it)
                    }
                }

                "tool" -> {
                    // toIntOrNull turns a non-numeric or missing tool_id into null, so tool_id=abc
                    // routes nowhere while tool_id=12 calls Tool.route with 12.
                    val toolId = uri.getQueryParameter("tool_id")?.toIntOrNull()
                    toolId?.let {
                        Tool.route(activity, it)
                    }
                }

                "post_detail" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    val pregId = uri.getQueryParameter("post_id")
                    // Both baby_id and post_id must be present; the post_id value is passed as the
                    // third argument to startPostDetail.
                    if (babyId != null && pregId != null) {
                        startPostDetail(activity, babyId, pregId)
                    }
                }

                "food_articles" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    babyId?.let {
                        startBabyFood(activity, it)
                    }
                }

                "vaccines_list" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    babyId?.let {
                        startVaccines(activity, it)
                    }
                }

                "forum" -> {
                    val userId = uri.getQueryParameter("user_id")
                    userId?.let {
                        startForumUserPage(activity, it)
                    }
                }

                "forum_post" -> {
                    val postId = uri.getQueryParameter("post_id")
                    postId?.let {
                        startForumPostDetail(activity, it)
                    }
                }

                "forum_post_comment" -> {
                    val postId = uri.getQueryParameter("post_id")
                    postId?.let {
                        startForumPostDetail(activity, it, true)
                    }
                }

                "forum_likes" -> {
                    val postId = uri.getQueryParameter("post_id")
                    postId?.let {
                        startForumFollowers(activity, it)
                    }
                }

                "patient_inquiry" -> {
                    // The inquiry id comes from the second path segment, not a query parameter, so
                    // a path like patient_inquiry/42 opens inquiry "42" and a bare patient_inquiry
                    // does nothing.
                    if (uri.pathSegments.size > 1) {
                        val id = uri.pathSegments[1]
                        startDoctorInquiryDetail(activity, id)
                    }
                }

                "baby_activity" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    babyId?.let {
                        startBabyActivities(activity, it)
                    }
                }

                "forum_comment" -> {
                    val postId = uri.getQueryParameter("post_id")
                    val commentId = uri.getQueryParameter("comment_id")
                    // Unlike the plain null checks elsewhere, isNullOrEmpty also rejects empty
                    // values such as post_id= ; startForumCommentReply takes commentId before
                    // postId.
                    if (!postId.isNullOrEmpty() && !commentId.isNullOrEmpty()) {
                        startForumCommentReply(activity, commentId, postId)
                    }
                }

                "article_comments" -> {
                    val id = uri.getQueryParameter("article_id")
                    id?.let {
                        startArticleComments(activity, it)
                    }
                }

                "article_comments_replay" -> {
                    val articleId = uri.getQueryParameter("article_id")
                    val commentId = uri.getQueryParameter("comment_id")
                    val replayId = uri.getQueryParameter("replay_id")
                    // Both article_id and comment_id must be non-empty before the reply screen
                    // opens with them.
                    if (!articleId.isNullOrEmpty() && !commentId.isNullOrEmpty()) {
                        startCommentReply(activity, articleId, commentId)
                    }
                }

                "pregnancy_check_list" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    babyId?.let {
                        // startPregnancyCheck takes the baby id first and the activity second, the
                        // reverse of the argument order its neighbours use.
                        startPregnancyCheck(it, activity)
                    }
                }

                "relatives_list" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    babyId?.let {
                        startParentsGroup(activity, babyId)
                    }
                }

                "topic" -> {
                    val topicId = uri.getQueryParameter("topic_id")
                    topicId?.let {
                        startGroup(activity, it)
                    }
                }

                "library" -> {
                    val categoryId = uri.getQueryParameter("category_id")
                    categoryId?.let {
                        startPark(activity, categoryId)
                    }
                }

                "article" -> {
                    val id = uri.getQueryParameter("article_id")
                    id?.let {
                        startArticleDetail(activity, id)
                    }
                }

                "articles_detail" -> {
                    // "articles_detail" opens the same screen as "article", so links using either
                    // path name with article_id lead to the article detail.
                    val id = uri.getQueryParameter("article_id")
                    id?.let {
                        startArticleDetail(activity, id)
                    }
                }

                "growth_record" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    babyId?.let {
                        // The optional "tab" parameter is passed through as is, possibly null, so
                        // growth_record?baby_id=5 opens the chart with no tab chosen.
                        startDevRecordChart(activity, it, uri.getQueryParameter("tab"))
                    }
                }

                "baby_detail" -> {
                    val id = uri.getQueryParameter("baby_id")
                    id?.let {
                        startBabyDetail(activity, id)
                    }
                }


                "baby_timeline_by_uuid" -> {
                    // When no activity has started yet, only the splash screen opens and the link
                    // is not forwarded; otherwise HomeActivity receives the full link as
                    // "teflylife_redirect_url" and handles it there.
                    if (!App.instance.hasActivityStarted()) {
                        val it = Intent(activity, SplashActivity::class.java)
                        activity.startActivity(it)
                    } else {
                        val it = Intent(activity, HomeActivity::class.java)
                        it.putExtra(
                            "teflylife_redirect_url",
                            uri.toString(),
                        )
                        activity.startActivity(it)
                    }
                }

                "parent_detail" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    val userId = uri.getQueryParameter("user_id")

                    if (userId != null && babyId != null) {
                        startParentInfo(activity, userId, babyId)
                    }
                }

                "growth_record_item" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    val recordId = uri.getQueryParameter("record_id")
                    if (babyId != null && recordId != null) {
                        startDevRecordWithId(activity, babyId, recordId)
                    }
                }

                "open_browser" -> {
                    // The url parameter is decoded with AppUtils.decodeBase64 before it is opened
                    // as an external link; a missing url parameter launches nothing.
                    val url = uri.getQueryParameter("url")?.let { base64Url ->
                        AppUtils.decodeBase64(base64Url)
                    }
                    url?.let {
                        startExternalLink(activity, url)
                    }
                }

                "web" -> {
                    // Unlike "open_browser", this url is used as given and opened in the in-app
                    // web view.
                    val url = uri.getQueryParameter("url")
                    url?.let {
                        startWebView(activity, it)
                    }
                }

                "aliweb" -> {
                    val url = uri.getQueryParameter("url")
                    url?.let {
                        // The analytics event is logged before leaving for the external link, and
                        // only when a url parameter is present.
                        AnalyticsTracker.logEvent(
                            activity,
                            AnalyticsEvent.open_aliexpress_product_click
                        )
                        startExternalLink(activity, url)
                    }
                }

                "vaccine_detail" -> {
                    val babyId = uri.getQueryParameter("baby_id")
                    val vaccineId = uri.getQueryParameter("vaccine_id")
                    // isNullOrBlank also rejects whitespace-only ids, a stricter check than the
                    // null checks in other branches.
                    if (!babyId.isNullOrBlank() && !vaccineId.isNullOrBlank()) {
                        startVaccineDetail(activity, babyId, vaccineId)
                    }
                }

                else -> {
                    // Any first segment not listed above falls through to redirectToSplash, the
                    // same handling as a link with no path segments.
                    redirectToSplash(activity)
                }
            }
        } else {
            redirectToSplash(activity)
        }
    }

    /**
     * runSafelyForResult wraps Uri.parse; when it yields null the url is dropped and nothing is
     * launched.
     */
    fun openUrl(activity: Activity, url: String) {
        runSafelyForResult { Uri.parse(url) }?.let {
            navigate(activity, it)
        }
    }

    fun navigate(activity: Activity, uri: Uri) {
        DebugLog.verbose("AppNavigator", uri.toString())
        // Login is checked before the kind of uri, so a logged-out user is never routed, even for
        // a web link, and the link itself is not kept for later.
        if (UserHelper.instance.isLoggedIn()) {
            if (uri.isTeflyUri()) {
                routePath(activity, uri)
            } else {
                // A uri that fails isTeflyUri, such as an https link, is opened in the in-app web
                // view using its full string.
                startWebView(activity, uri.toString())
            }
        } else {
            // Splash starts only when home has not started, so a logged-out user who is already
            // past home sees no change.
            if (!App.instance.hasHomeStarted()) {
                val it = Intent(activity, SplashActivity::class.java)
                activity.startActivity(it)
            }
        }
    }

    /**
     * Guards on hasActivityStarted, so once any activity is running an unroutable link leaves the
     * current screen as it is instead of starting the splash screen again.
     */
    private fun redirectToSplash(activity: Activity) {
        if (!App.instance.hasActivityStarted()) {
            val it = Intent(activity, SplashActivity::class.java)
            activity.startActivity(it)
        }
    }

    /**
     * Builds the timeline link as a literal string with babyId appended as the baby_id query
     * value; baseUriBuilder is not used here.
     */
    fun babyTimelineUrl(babyId: String): String {
        return "teflylife://com.meltatec.teflylife/baby_timeline?baby_id=$babyId"
    }
}
