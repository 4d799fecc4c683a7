package com.meltatec.teflylife.ui.article

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.meltatec.teflylife.ArticleTestSupport
import com.meltatec.teflylife.ArticleTestSupport.api
import com.meltatec.teflylife.ArticleTestSupport.article
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.ArticleTestSupport.later
import com.meltatec.teflylife.ArticleTestSupport.nextStarted
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.ArticleTestSupport.start
import com.meltatec.teflylife.ArticleTestSupport.texts
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** H2 the comment list, H3 writing a comment and H4 the replies of a comment. */
@RunWith(RobolectricTestRunner::class)
class ArticleCommentsTest {
    @Before fun setUp() = ArticleTestSupport.setUp()
    @After fun tearDown() = ArticleTestSupport.tearDown()

    @Test
    fun aCommentWrittenFromTheDetailIsPostedTrimmedAndShownInTheList() {
        val teeth = article("First teeth: what to expect")
        val detail = start(ArticleDetailActivity::class.java) {
            putExtra("article_id", teeth.id)
            putExtra("article", teeth)
        }
        click(detail.findViewById(R.id.tvCommentArticle))
        val write = Robolectric.buildActivity(AddArticleCommentActivity::class.java, nextStarted()).setup().get()

        write.findViewById<EditText>(R.id.etCommentArticle).setText("  Ours came at five months  ")
        shadowOf(write).clickMenuItem(R.id.action_post)
        later()

        assertTrue(write.isFinishing)
        val posted = api.getArticleComments(20, 1, teeth.id!!).blockingFirst().body()!!.data.first()
        assertEquals("Ours came at five months", posted.content)
        val list = Robolectric.buildActivity(CommentListActivity::class.java, nextStarted()).setup().get()
        later()
        assertTrue(texts(screen(list)).contains("Ours came at five months"))

        // The list's own button writes another comment.
        click(list.findViewById(R.id.btnWriteComment))
        assertEquals(AddArticleCommentActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aReplyIsPostedUnderItsCommentAndShownInTheReplies() {
        val sleep = article("Sleep routines for newborns")
        val comment = api.createArticleComment(sleep.id!!, "Does swaddling help?").blockingFirst().body()!!.data
        val replies = start(CommentReplyActivity::class.java) {
            putExtra("article_id", sleep.id)
            putExtra("comment_id", comment.id)
        }
        val field = replies.findViewById<EditText>(R.id.etCommentReply)
        field.setText("It did for us")
        field.onEditorAction(EditorInfo.IME_ACTION_SEND)
        later()

        val detail = api.getArticleCommentReply(comment.id!!).blockingFirst().body()!!.data
        assertEquals(listOf("It did for us"), detail.comments!!.map { it.content })
        assertTrue(texts(screen(replies)).contains("It did for us"))
    }
}
