/*
 * Exercises WebViewActivity and its MyWebView through Robolectric's WebView shadow. The tests call
 * the chrome and view clients' callbacks directly (title, error, progress, prompt, URL loading and
 * request interception) and read back the URL the view loaded last. The page bridge is reached
 * through prompt(): call hands a JSON request made of method, types and args to onJsPrompt. The
 * prompt's own answer is only a status code; the real reply returns to the page as a javascript:
 * URL calling HostApp.callback with the index given in args, which is why lastLoadedUrl is where
 * each reply is read. Tests that need a user sign in first, and the shop test restores the remote
 * config default it changes.
 */
package com.meltatec.teflylife.ui.webview

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JsPromptResult
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meltatec.teflylife.LinkTestSupport
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.personal.EditUserInfoActivity
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import unnamed.ArticleContentCache

/** The app's web pages: the web screen, the page bridge, the shop tab, the article page and its links. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest : LinkTestSupport() {

    /**
     * Opens the web screen on url; hide_title asks the screen to hide its app bar, as the first
     * test checks.
     */
    private fun page(url: String, hideTitle: Boolean = false): WebViewActivity =
        open(Intent(app, WebViewActivity::class.java).setData(Uri.parse(url)).putExtra("hide_title", hideTitle))

    private val WebViewActivity.web: MyWebView get() = findViewById(R.id.myWebView)

    /** What the page's prompt() gets back for a bridge call (the platform passes the page's url). */
    private fun MyWebView.call(json: String, pageUrl: String = "https://webapp.example/me"): String? {
        // The confirm handler is empty, so stringResult holds whatever the bridge confirmed with
        // and stays null if it never answered.
        val result = JsPromptResult { }
        shadowOf(this).webChromeClient.onJsPrompt(this, pageUrl, json, "", result)
        // Runs whatever the bridge posted to the main thread, so the reply's URL load has happened
        // before the caller reads it.
        idleMainLooper()
        return result.stringResult
    }

    @Test
    fun theWebScreenLoadsItsPageTakesItsTitleAndOffersAReloadOnError() {
        val url = "https://webapp.example/page"
        val screen = page(url, hideTitle = true)
        val web = screen.web
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The screen appends its own marker to the WebView's default user agent instead of
        // replacing it.
        assertTrue(web.settings.userAgentString.endsWith(" Acme/PocketApp/4.2.2"))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.appbar).visibility)

        // A title reported by the page becomes the activity's title.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Offers")
        assertEquals("Offers", screen.title)

        // Uses the legacy error callback with -2, which is WebViewClient.ERROR_HOST_LOOKUP; the
        // error layout then shows.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", url)
        val error = screen.findViewById<View>(R.id.layoutError)
        assertEquals(View.VISIBLE, error.visibility)
        // Clicking the error layout hides it again and reloads the same URL.
        error.performClick()
        assertEquals(View.GONE, error.visibility)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aWhitelistedPageGetsTheBridgeAndItsCallsAnswerThroughCallbacks() {
        val me = signIn()
        val web = page("https://webapp.example/me").web
        // Full progress is when the screen injects its bridge script into a whitelisted page,
        // which shows up as a javascript: load.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:"))

        // The prompt answers at once with code 200 and a null result; the token itself arrives
        // separately through HostApp.callback with index 0, the value passed in args.
        assertEquals("""{"code":200,"result":null}""", web.call("""{"method":"doGetToken","types":["function"],"args":[0]}"""))
        val token = UserHelper.getInstance().userToken
        assertEquals("javascript:HostApp.callback(0,{\"success\":true,\"token\":\"$token\"});", shadowOf(web).lastLoadedUrl)
        web.call("""{"method":"doGetUser","types":["function"],"args":[1]}""")
        // Callback 1 carries the signed-in user, whose id must match the one the sign-in returned.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("\"id\":\"${me["id"].asString}\""))
        // A method the bridge does not know is answered with code 500.
        assertTrue(web.call("""{"method":"doNothing","types":[],"args":[]}""")!!.startsWith("""{"code":500"""))

        val other = page("https://other.example/").web
        // At full progress nothing is injected into a page off the whitelist, so its last load
        // stays the page itself.
        shadowOf(other).webChromeClient.onProgressChanged(other, 100)
        assertEquals("https://other.example/", shadowOf(other).lastLoadedUrl)
        // a page off the whitelist gets no answer from the bridge, even in its format
        assertNull(other.call("""{"method":"doGetToken","types":["function"],"args":[0]}""", "https://other.example/"))
        assertEquals("https://other.example/", shadowOf(other).lastLoadedUrl)
    }

    @Test
    fun theBridgeHandsThePageTheGenderPickedInTheProfile() {
        signIn()
        // Picks the first entry of the profile's gender dialog; the bridge later reports that
        // choice as gender 1, so list position 0 and gender code 1 differ.
        open<EditUserInfoActivity>().findViewById<View>(R.id.layoutUserGender).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Lets the profile change settle before the page reads the user.
        idleMainLooper()
        val web = page("https://webapp.example/me").web
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        web.call("""{"method":"doGetUser","types":["function"],"args":[1]}""")
        assertTrue(shadowOf(web).lastLoadedUrl.contains("\"gender\":1"))
    }

    @Test
    fun theShopTabOpensTheShopPageAndKeepsHomeOnItsTab() {
        signIn()
        // A default of 1 makes the shop tab open the shop page; the finally block puts 0 back
        // because the config instance is shared.
        val config = FirebaseRemoteConfig.getInstance()
        config.setDefaults(mapOf("open_aliexpress_config" to 1L))
        try {
            val home = open<HomeActivity>()
            // Clears earlier intents so that lastStarted can only be the one the shop tab fires.
            clearStarted()
            // The shop is the fourth tab, index 3 among the tab layout's children.
            home.findViewById<LinearLayout>(R.id.layoutTabs).getChildAt(3).performClick()
            idleMainLooper()
            val shop = lastStarted()!!
            assertEquals(WebViewActivity::class.java.name, shop.component!!.className)
            assertEquals("https://activity.shopping-app.example/aliexpress/index.html", shop.dataString)
            assertTrue(shop.getBooleanExtra("hide_title", false))
        } finally {
            config.setDefaults(mapOf("open_aliexpress_config" to 0L))
        }
    }

    @Test
    fun anArticleIsRenderedInTheTemplateWhoseScriptAndStyleComeFromTheApp() {
        // applyTemplate places the article HTML inside an article element of the template.
        val html = ArticleContentCache().applyTemplate("<p>Sleep well</p>")!!
        assertTrue(html.contains("<article class=\"article\"><p>Sleep well</p></article>"))
        // The ArticleWebView is built on top of a web screen that has already finished its setup.
        val web = ArticleWebView(page("https://webapp.example/").also { idleMainLooper() })
        val client = shadowOf(web).webViewClient
        // Requests on the teflyh5 scheme are served by the app, with a mime type matching the
        // extension; any other URL gets null, which leaves the WebView to load it itself.
        assertEquals("text/javascript", client.shouldInterceptRequest(web, "teflyh5://v1/article/js1.js")!!.mimeType)
        assertEquals("text/css", client.shouldInterceptRequest(web, "teflyh5://v1/article/css1.css")!!.mimeType)
        assertNull(client.shouldInterceptRequest(web, "https://webapp.example/a.js"))
    }

    @Test
    fun linksInAPageOpenTheAppsScreensOrAskBeforeLeavingTheApp() {
        signIn()
        val web = page("https://webapp.example/").web
        val client = shadowOf(web).webViewClient
        clearStarted()
        // An app link is handled inside the app (true) and opens the article screen with
        // article_id 3.
        assertTrue(client.shouldOverrideUrlLoading(web, "teflylife://com.meltatec.teflylife/article?article_id=3"))
        assertEquals("3", lastStarted()!!.getStringExtra("article_id"))

        // A link to another app is also taken over (true), but only shows a confirmation dialog
        // and starts nothing yet.
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(lastStarted())
        // A plain web link is left to the WebView (false), which loads it in place.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://webapp.example/next"))
    }
}
