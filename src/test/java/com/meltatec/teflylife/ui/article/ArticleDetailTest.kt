/*
 * Covers the article detail screen: the page it builds from a template, the comment and
 * recommendation rows under that page, collecting, liking, opening by id alone, and ordering
 * through the page's script bridge. Results are read back from the api, so each check sees what
 * reached the server. The rows sit in a RecyclerView inside layoutWebContainer and appear only
 * after the web client reports the page finished. Tests therefore call onPageFinished themselves
 * before reading the rows. One test queues the io scheduler's work by hand, to show the rows keep
 * their order whichever order the requests answer in.
 */
package com.meltatec.teflylife.ui.article

import android.webkit.JsPromptResult
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.api
import com.meltatec.teflylife.ArticleTestSupport.article
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.ArticleTestSupport.layOut
import com.meltatec.teflylife.ArticleTestSupport.rowOf
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.ArticleTestSupport.viewWithText
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.ui.webview.ArticleWebView
import com.onemenaapp.teflylife.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.OrderDialogFragment

/** The article detail and ordering the product an article offers. */
@RunWith(RobolectricTestRunner::class)
class ArticleDetailTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    /** Opened as the article lists open it: the id, the listed article and its type. */
    private fun openDetail(article: Article) = open<ArticleDetailActivity> {
        putExtra("article_id", article.id)
        putExtra("article", article)
        putExtra("article_type", article.kind)
    }

    @Test
    fun detailShowsTheTemplatedContentCommentsAndRecommendationsAndCollects() {
        val sleep = article("Sleep routines for newborns")
        api.createArticleComment(sleep.id!!, "Our routine: bath, song, bed").blockingFirst()
        val detail = openDetail(sleep)

        val web = detail.findViewById<ArticleWebView>(R.id.articleWebView)
        // lastLoadDataWithBaseURL holds the HTML the screen loaded. The content text shows the
        // template was filled, and the teflyh5 script address shows the template's script
        // reference was kept.
        val page = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("A calm bedtime routine helps a newborn sleep."))
        assertTrue(page.contains("teflyh5://v1/article/js1.js"))

        // The rows below the page show once the page has loaded.
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
        // The container's first child is the RecyclerView that carries the rows below the page.
        val list = detail.findViewById<FrameLayout>(R.id.layoutWebContainer).getChildAt(0) as RecyclerView
        val shown = texts(layOut(list))
        assertTrue(shown.contains("Our routine: bath, song, bed"))
        // This title is not part of the article itself; it comes from the recommendations.
        assertTrue(shown.contains("First teeth: what to expect"))

        click(detail.findViewById<ImageView>(R.id.ivCollect))
        // Collecting is checked through the server's favorites of type "article", first page of
        // 20.
        val favorites = api.getFavoriteArticles(20, 1, "article").blockingFirst().body()!!.data
        assertEquals(listOf(sleep.id), favorites.map { it.id })

        // A like on the hot comment counts on the server and on the row.
        val row = rowOf(list, viewWithText(list, "Our routine: bath, song, bed")!!)
        // rowOf gives the row that holds the comment text, so the like button clicked is that
        // comment's own.
        click(row.findViewById(R.id.layoutLike))
        // The like count is read from the server's hot comments, 3 per page, page 1.
        val hot = api.getArticleHotComments(3, 1, sleep.id!!).blockingFirst().body()!!.data
        assertEquals(1, hot.first { it.content == "Our routine: bath, song, bed" }.likeCount)
    }

    @Test
    fun aLinkedArticleListsItsCommentsAndRecommendationsInOrderWhateverOrderTheyAnswerIn() {
        val sleep = article("Sleep routines for newborns")
        api.createArticleComment(sleep.id!!, "Lights low after the bath").blockingFirst()
        // This first open is finished at once; nothing on it is checked.
        openDetail(sleep).finish()
        // The page is kept from the first visit; on a slow network the requests answer one by one, in any order.
        val asked = ArrayList<Runnable>()
        // Every io task is added to asked instead of running, so the test decides when each
        // request answers.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { asked.add(it) } }
        val link = open<ArticleDetailActivity> { putExtra("article_id", sleep.id) }
        // The destructuring expects the screen to ask in this order: article, hot comments,
        // recommended. With fewer than three queued tasks it throws.
        val (theArticle, hotComments, recommended) = asked
        // The recommendations answer first, before the article itself, which reverses the order
        // they were asked in.
        recommended.run()
        theArticle.run()
        val list = link.findViewById<FrameLayout>(R.id.layoutWebContainer).getChildAt(0) as RecyclerView
        // When opened by id alone, the web view is one of the list's rows, so it is found only
        // after the list is laid out.
        val web = layOut(list).findViewById<ArticleWebView>(R.id.articleWebView)
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
        layOut(list)
        // The hot comments answer last, after the page has finished.
        hotComments.run()

        // The expected order from top to bottom: hot comment header, the comment, recommendation
        // header, recommended title.
        val rows = listOf(link.getString(R.string.hot_comment), "Lights low after the bath",
            link.getString(R.string.article_recommend), "First teeth: what to expect")
        // The filter keeps only these four texts, so other rows are ignored but the relative order
        // of these four must match.
        assertEquals(rows, texts(layOut(list)).filter { it in rows })
    }

    @Test
    fun anArticleTheServerDoesNotKnowClosesTheScreen() {
        // The server does not know this id, so the screen finishes while it is opening.
        val link = open<ArticleDetailActivity> { putExtra("article_id", "no-such-article") }
        assertTrue(link.isFinishing)
    }

    @Test
    fun theOrderButtonOfThePageOpensTheFormAndTheOrderReachesTheServer() {
        val detail = openDetail(article("Sleep routines for newborns"))
        val web = detail.findViewById<ArticleWebView>(R.id.articleWebView)
        // The page's script calls the app through the bridge's prompt, as the order button does.
        shadowOf(web).webChromeClient.onJsPrompt(web, "about:blank",
            """{"method":"doOrder","types":["string"],"args":["sleep-bag"]}""", "", JsPromptResult {})
        later()
        // The form is found by its tag and cast; if it is missing or of another type, the test
        // fails here.
        val form = detail.supportFragmentManager.findFragmentByTag("ConfirmOrderDialogFragment") as OrderDialogFragment
        val view = form.requireView()

        // A number without a country code is refused before anything is sent.
        view.findViewById<EditText>(R.id.etPhoneNumPrefix).setText("00")
        view.findViewById<EditText>(R.id.etPhoneNum).setText("1001234567")
        click(view.findViewById(R.id.btnOrder))
        // An empty order list and a dialog still on screen prove that the first press sent
        // nothing.
        assertTrue(api.getUserOrders().blockingFirst().body()!!.data.isEmpty())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        view.findViewById<EditText>(R.id.etPhoneNumPrefix).setText("212")
        view.findViewById<EditText>(R.id.etAddress).setText("12 Nile Street, Cairo")
        click(view.findViewById(R.id.btnOrder))
        val order = api.getUserOrders().blockingFirst().body()!!.data.single()
        assertEquals("sleep-bag", order.productId)
        // The phone is stored as the prefix, one space and then the number: "212" and "1001234567"
        // give "212 1001234567".
        assertEquals("212 1001234567", order.phone)
        assertEquals("12 Nile Street, Cairo", order.address)
        // After a successful order the form is no longer attached.
        assertFalse(form.isAdded)
    }
}
