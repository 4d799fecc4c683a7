/*
 * Drives the article comment screens end to end: writing a comment from the detail screen, the
 * comment list, replying to a comment, and a list opened by the page without an article. Each
 * result is checked twice, on the screen and by reading it back through the api. Every test signs
 * in on a fresh Launcher set-up and tears it down afterwards, so tests share no state. A screen
 * that starts another is never followed automatically; the test takes the started intent with
 * nextStarted and opens it itself, so those calls must follow the order in which the screens
 * launch.
 */
package com.meltatec.teflylife.ui.article

import android.view.inputmethod.EditorInfo
import android.webkit.JsPromptResult
import android.widget.EditText
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.api
import com.meltatec.teflylife.ArticleTestSupport.article
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.Launcher.nextStarted
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.ui.webview.ArticleWebView
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The comment list, writing a comment and the replies of a comment. */
@RunWith(RobolectricTestRunner::class)
class ArticleCommentsTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    /**
     * Passes both the id and the article itself, the way the detail screen is normally opened; an
     * open by id alone is a separate case.
     */
    private fun openDetail(article: Article) = open<ArticleDetailActivity> {
        putExtra("article_id", article.id)
        putExtra("article", article)
    }

    @Test
    fun aCommentWrittenFromTheDetailIsPostedTrimmedAndShownInTheList() {
        val teeth = article("First teeth: what to expect")
        val detail = openDetail(teeth)
        click(detail.findViewById(R.id.tvCommentArticle))
        // The !! fails the test at once if tapping the comment field started nothing.
        val write = open<AddArticleCommentActivity>(nextStarted()!!)

        // The leading and trailing spaces are there to show that the text is trimmed before it is
        // posted.
        write.findViewById<EditText>(R.id.etCommentArticle).setText("  Ours came at five months  ")
        shadowOf(write).clickMenuItem(R.id.action_post)
        later()

        assertTrue(write.isFinishing)
        // The first row of the first page of 20 is taken as the comment just posted.
        val posted = api.getArticleComments(20, 1, teeth.id!!).blockingFirst().body()!!.data.first()
        assertEquals("Ours came at five months", posted.content)
        // After the post, the next screen started is the comment list, and it must show the new
        // comment.
        val list = open<CommentListActivity>(nextStarted()!!)
        later()
        assertTrue(texts(screen(list)).contains("Ours came at five months"))

        // The list's own button writes another comment.
        click(list.findViewById(R.id.btnWriteComment))
        // Only the started class is checked; the write screen is not opened a second time.
        assertEquals(AddArticleCommentActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aReplyIsPostedUnderItsCommentAndShownInTheReplies() {
        val sleep = article("Sleep routines for newborns")
        val comment = api.createArticleComment(sleep.id!!, "Does swaddling help?").blockingFirst().body()!!.data
        val replies = open<CommentReplyActivity> {
            putExtra("article_id", sleep.id)
            putExtra("comment_id", comment.id)
        }
        val field = replies.findViewById<EditText>(R.id.etCommentReply)
        field.setText("It did for us")
        // The reply is sent with the keyboard's send action, not with a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND)
        later()

        // The comment comes back with its replies in comments, and exactly this one reply is
        // expected.
        val detail = api.getArticleCommentReply(comment.id!!).blockingFirst().body()!!.data
        assertEquals(listOf("It did for us"), detail.comments!!.map { it.content })
        assertTrue(texts(screen(replies)).contains("It did for us"))
    }

    @Test
    fun theCommentListAskedForByThePageWithoutAnArticleClosesQuietly() {
        val sleep = article("Sleep routines for newborns")
        val detail = openDetail(sleep)
        val web = detail.findViewById<ArticleWebView>(R.id.articleWebView)
        // Calls onJsPrompt as the page's script would. The JSON names the bridge method
        // doArticleCommentList with one string argument, here empty, so the list is asked for
        // without an article.
        shadowOf(web).webChromeClient.onJsPrompt(web, "about:blank",
            """{"method":"doArticleCommentList","types":["string"],"args":[""]}""", "", JsPromptResult {})
        val list = open<CommentListActivity>(nextStarted()!!)

        // The list finishes itself during opening because no article was given.
        assertTrue(list.isFinishing)
        // The last opened controller is the list's; it is run through pause, stop and destroy to
        // show that a screen finishing early can still be torn down.
        Launcher.opened.last().pause().stop().destroy()
        assertTrue(list.isDestroyed)
    }
}
