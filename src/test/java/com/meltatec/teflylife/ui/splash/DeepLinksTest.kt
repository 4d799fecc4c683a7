/*
 * Checks how the app's links are routed. RouterActivity gets each ACTION_VIEW link and starts the
 * matching screen. HomeActivity follows a redirect extra, the splash screen hands a click-tracked
 * link on to Home, a deferred app link is opened from Home, and the link confirmation screens open
 * what they show. LinkTestSupport supplies appLink to build a link for a path, plus clearStarted,
 * lastStarted and started to read the intents each step starts.
 */
package com.meltatec.teflylife.ui.splash

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.TextView
import com.facebook.applinks.AppLinkData
import com.meltatec.teflylife.LinkTestSupport
import com.meltatec.teflylife.base.AppNavigator as Screens
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.deeplink.ArticleLinkActivity
import com.meltatec.teflylife.ui.deeplink.PostLinkActivity
import com.meltatec.teflylife.ui.deeplink.ToolLinkActivity
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import unnamed.FacebookAppLinkListener
import unnamed.RealmHelper

/** The app's links: the router, Home's redirect, Branch and Facebook links, and the confirmations. */
@RunWith(RobolectricTestRunner::class)
class DeepLinksTest : LinkTestSupport() {

    /**
     * Opens the router with the link as a view intent; the router starts its target and then
     * finishes.
     */
    private fun route(uri: Uri): RouterActivity = open(Intent(Intent.ACTION_VIEW, uri))

    /**
     * The stored baby b1 lets baby-scoped links resolve, and its uuid u1 is the one the by-uuid
     * link names.
     */
    private fun savedBaby() = Baby().apply { id = "b1"; uuid = "u1"; name = "Lina" }.also { RealmHelper.save(it) }

    @Test
    fun everyPathTheRouterKnowsOpensItsScreen() {
        signIn()
        savedBaby()
        val ui = "com.meltatec.teflylife.ui."
        // Maps each link path to the expected screen class under the ui package, in insertion
        // order. Both the by-uuid timeline link and an unknown path go to SplashActivity.
        val table = linkedMapOf(
            "home?tab=forum" to "HomeActivity",
            "tool?tool_id=${Tool.BABY_VACCINE}" to "vaccine.VaccinesActivity",
            "post_detail?baby_id=b1&post_id=p1" to "timeline.detail.PostDetailActivity",
            "food_articles?baby_id=b1" to "food.BabyFoodActivity",
            "vaccines_list?baby_id=b1" to "vaccine.VaccinesActivity",
            "forum?user_id=9" to "forum.ForumUserPageActivity",
            "forum_post?post_id=5" to "forum.ForumPostDetailActivity",
            "forum_post_comment?post_id=5" to "forum.ForumPostDetailActivity",
            "forum_likes?post_id=5" to "forum.ForumFollowersActivity",
            "patient_inquiry/7" to "doctorinquiry.DoctorInquiryDetailActivity",
            "baby_activity?baby_id=b1" to "message.BabyActivitiesActivity",
            "forum_comment?post_id=5&comment_id=6" to "forum.ForumCommentReplyActivity",
            "article_comments?article_id=3" to "article.CommentListActivity",
            "article_comments_replay?article_id=3&comment_id=4" to "article.CommentReplyActivity",
            "pregnancy_check_list?baby_id=b1" to "antenatal.PregnancyCheckActivity",
            "relatives_list?baby_id=b1" to "invitation.ParentsGroupActivity",
            "topic?topic_id=2" to "forum.GroupActivity",
            "library?category_id=8" to "park.ParkActivity",
            "article?article_id=3" to "article.ArticleDetailActivity",
            "articles_detail?article_id=3" to "article.ArticleDetailActivity",
            "growth_record?baby_id=b1&tab=height" to "record.DevRecordActivity",
            "baby_detail?baby_id=b1" to "baby.BabyDetailActivity",
            "baby_timeline_by_uuid?baby_uuid=u1" to "splash.SplashActivity",
            "parent_detail?baby_id=b1&user_id=9" to "invitation.ParentInfoActivity",
            "growth_record_item?baby_id=b1&record_id=r1" to "record.DevRecordActivity",
            "web?url=https://webapp.example/page" to "webview.WebViewActivity",
            "vaccine_detail?baby_id=b1&vaccine_id=v1" to "vaccine.VaccinesDetailActivity",
            "no_such_screen" to "splash.SplashActivity")
        for ((path, screen) in table) {
            // Cleared for each path so lastStarted() is the router's own start; the path is passed
            // as the assertion message, so a failure names the link.
            clearStarted()
            val router = route(appLink(path))
            assertEquals(path, ui + screen, lastStarted()?.component?.className)
            // The router finishes after every link in the table.
            assertTrue(router.isFinishing)
        }

        val page = "https://webapp.example/page?a=1"
        // open_browser takes the page URL Base64-encoded with NO_WRAP and then URI-encoded; the
        // router opens the plain page from it.
        route(appLink("open_browser?url=" + Uri.encode(Base64.encodeToString(page.toByteArray(), Base64.NO_WRAP))))
        assertEquals(Uri.parse(page), lastStarted()!!.data)
        // aliweb takes the URL only URI-encoded and starts a view intent for it.
        route(appLink("aliweb?url=" + Uri.encode(page)))
        assertEquals(Intent.ACTION_VIEW, lastStarted()!!.action)
        // A plain web page link opens in the in-app web screen.
        route(Uri.parse(page))
        assertEquals(ui + "webview.WebViewActivity", lastStarted()!!.component!!.className)
    }

    @Test
    fun aLinkOpenedLoggedOutGoesToTheSplash() {
        // Without a signed-in user, even a known path goes to the splash screen.
        route(appLink("article?article_id=3"))
        assertEquals(SplashActivity::class.java.name, lastStarted()!!.component!!.className)
    }

    @Test
    fun homeFollowsItsRedirectToAScreenOrAMessageList() {
        signIn()
        open<HomeActivity>(Intent(app, HomeActivity::class.java)
            .putExtra("teflylife_redirect_url", appLink("forum_post?post_id=5").toString()))
        // started() holds every class name started so far, so this check doesn't depend on what
        // else Home starts.
        assertTrue("com.meltatec.teflylife.ui.forum.ForumPostDetailActivity" in started())

        open<HomeActivity>(Intent(app, HomeActivity::class.java)
            .putExtra("teflylife_redirect_url", appLink("home?tab=message&type=forum").toString()))
        assertTrue("com.meltatec.teflylife.ui.message.ForumMessagesActivity" in started())
    }

    @Test
    fun aBranchLinkReachesHomeWhoseSessionEndsWithoutData() {
        signIn()
        val link = Uri.parse("teflylife://open?link_click_id=42")
        open<SplashActivity>(Intent(Intent.ACTION_VIEW, link))
        // Splash hands the link on to Home as the intent's data, unchanged.
        val toHome = lastStarted()!!
        assertEquals(HomeActivity::class.java.name, toHome.component!!.className)
        assertEquals(link, toHome.data)

        val home = open<HomeActivity>(toHome)
        // the session took the link (a second look at the intent starts none) and, with no data, ended
        assertNull(home.intent.data)
        assertNull(app.branchManager)
    }

    @Test
    fun aFacebookAppLinkOpensItsTargetFromHome() {
        signIn()
        open<HomeActivity>()
        // Clears the intents Home started at launch, so only the app link's start is seen.
        clearStarted()
        val data = Bundle().apply { putString("target_url", appLink("article?article_id=3").toString()) }
        // Calls the listener as the SDK would after a deferred fetch, with app link data whose
        // target_url is an article link; idleMainLooper then lets the start run.
        FacebookAppLinkListener().onDeferredAppLinkDataFetched(
            AppLinkData.createFromAlApplinkData(Intent().putExtra("al_applink_data", data)))
        idleMainLooper()
        val article = lastStarted()!!
        assertEquals("com.meltatec.teflylife.ui.article.ArticleDetailActivity", article.component!!.className)
        // The article id from the link's query arrives as the article_id string extra.
        assertEquals("3", article.getStringExtra("article_id"))
    }

    @Test
    fun linkConfirmationsShowWhatTheyOpenAndOpenIt() {
        signIn()
        // The confirmation shows the parcelled article's title; checking it opens the article and
        // finishes the confirmation.
        val article = open<ArticleLinkActivity>(Intent(app, ArticleLinkActivity::class.java)
            .putExtra("article", Parcels.wrap(Article(id = "3", title = "Sleep tips"))))
        assertEquals("Sleep tips", article.findViewById<TextView>(R.id.tvContent).text.toString())
        article.findViewById<Button>(R.id.btnCheck).performClick()
        assertEquals("com.meltatec.teflylife.ui.article.ArticleDetailActivity", lastStarted()!!.component!!.className)
        assertTrue(article.isFinishing)

        savedBaby()
        // Starts the tool confirmation for the vaccine tool and baby b1, which was saved just
        // before.
        Screens.startPostLinkTool(article, Tool.BABY_VACCINE, "b1")
        val tool = open<ToolLinkActivity>(lastStarted()!!)
        assertEquals(Tool.getTool(Tool.BABY_VACCINE)!!.name, tool.findViewById<TextView>(R.id.tvToolName).text.toString())
        tool.findViewById<Button>(R.id.btnCheck).performClick()
        // Checking passes the baby id on to the tool's screen.
        assertEquals("b1", lastStarted()!!.getStringExtra("baby_id"))

        // Opened with no extras, the post link screen finishes at once.
        assertTrue(open<PostLinkActivity>().isFinishing)
    }
}
