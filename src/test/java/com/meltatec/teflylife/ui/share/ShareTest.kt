/*
 * Tests the share sheet, reached both from a web page's bridge and from ShareDialog directly.
 * page() opens WebViewActivity on a link and reports full progress so the page bridge gets added.
 * call() feeds a JSON method call through the chrome client's onJsPrompt, as page script would,
 * and choose() clears the started intents and clicks a target on the last popup. Assertions then
 * read the last started intent, the URL loaded back into the web view, or the dialog shown.
 */
package com.meltatec.teflylife.ui.share

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.webkit.JsPromptResult
import android.widget.TextView
import com.meltatec.teflylife.LinkTestSupport
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.ui.webview.MyWebView
import com.meltatec.teflylife.ui.webview.WebViewActivity
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/** The share sheet, reached from a web page as from the other screens, and the links it shares. */
@RunWith(RobolectricTestRunner::class)
class ShareTest : LinkTestSupport() {

    private val link = "https://webapp.example/deal"

    /** A page of the web screen, with the page bridge added. */
    private fun page(): Pair<WebViewActivity, MyWebView> {
        val screen = open<WebViewActivity>(Intent(app, WebViewActivity::class.java).setData(Uri.parse(link)))
        val web = screen.findViewById<MyWebView>(R.id.myWebView)
        // Reports full progress so the page bridge is added before any call() reaches it.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        return screen to web
    }

    private fun MyWebView.call(json: String) {
        // The prompt's message is the JSON call. The JsPromptResult is left empty because the
        // reply comes back by loading a javascript: URL.
        shadowOf(this).webChromeClient.onJsPrompt(this, link, json, "", JsPromptResult { })
        idleMainLooper()
    }

    /** Clicks [target] on the share sheet shown last. */
    private fun choose(target: Int) {
        // Clearing first means lastStarted() can afterwards only be the intent this click started,
        // or null.
        clearStarted()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(target).performClick()
        idleMainLooper()
    }

    @Test
    fun thePagesShareSheetHandsTheLinkToTheChosenAppAndTellsThePage() {
        // Installs a package under the target's name, so the share is sent to that package.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" }
        })
        val web = page().second
        // The types array marks the second argument as a function, so 0 is the callback id used in
        // the reply loaded into the page.
        web.call("""{"method":"doShareLink","types":["string","function"],"args":["$link",0]}""")
        choose(R.id.shareWhatsapp)
        val send = lastStarted()!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.whatsapp", send.`package`)
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))
        // The page is told the channel and the success flag through HostApp.callback, with the
        // same callback id 0.
        assertEquals("javascript:HostApp.callback(0,{\"channel\":\"whatsapp\",\"success\":\"true\"});", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun eachShareTargetGetsTheLinkInItsOwnWay() {
        val screen = page().first
        fun sheet(target: Int) {
            // A new sheet is built and shown for every target, so choose() finds it as the latest
            // popup.
            ShareDialog.create(screen, link, ShareDialog.ContentType.article).show()
            choose(target)
        }
        sheet(R.id.shareFacebook)
        // Web-based targets get the link as a query parameter, "u" for one and "url" for the
        // other.
        assertEquals(link, lastStarted()!!.data!!.getQueryParameter("u"))
        sheet(R.id.shareTwitter)
        assertEquals(link, lastStarted()!!.data!!.getQueryParameter("url"))
        sheet(R.id.shareMore)
        val chooser = lastStarted()!!
        // The system chooser wraps a plain send intent that carries the link as EXTRA_TEXT.
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // SDK 35 keeps the callback under its chooser-result name
        assertNotNull(chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER)
            ?: chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER"))
        sheet(R.id.shareMessenger)
        // That target's app isn't installed in this test, so nothing starts and a dialog asks to
        // install it.
        assertNull(lastStarted())
        assertEquals(app.getString(R.string.query_install_messenger),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun anArticleIsSharedByItsShareLinkAndAnInvitationLinkNamesCodeTokenAndInviter() {
        // With nobody signed in, no invitation link is built.
        assertNull(ShareHelper.buildInvitationUrl("INV1"))
        val web = page().second
        web.call("""{"method":"doArticleShare","types":["string"],"args":["a7"]}""")
        choose(R.id.shareMore)
        // An article is shared through a share link built from its id, not through the page's own
        // URL.
        assertEquals("https://api.sharelink.example/share_article?article_id=a7",
            lastStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val me = signIn()
        // An empty code gives no link, even when signed in.
        assertNull(ShareHelper.buildInvitationUrl(""))
        val invitation = Uri.parse(ShareHelper.buildInvitationUrl("INV1")!!)
        // The signed-in invitation points at the test server's host with the path segment
        // "invitation", the code as c, the user token as token and the user id as f.
        assertEquals(Uri.parse(server.url).host, invitation.host)
        assertEquals("invitation", invitation.lastPathSegment)
        assertEquals("INV1", invitation.getQueryParameter("c"))
        assertEquals(UserHelper.getInstance().userToken, invitation.getQueryParameter("token"))
        assertEquals(me["id"].asString, invitation.getQueryParameter("f"))
    }
}
