/*
 * Robolectric tests of the inbox: messages are placed on the server with `state.postMessage`, and
 * the message centre's fetch stores them on the device. The Realm records, the `MessageManager`
 * unread counts, the centre's badges and the system, article, forum and baby activity lists are
 * checked against them. The private helpers build the JSON of one message each. Most tests open
 * the centre first, because the lists read what its fetch stored.
 */
package com.meltatec.teflylife

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.meltatec.teflylife.data.model.ArticleMessage
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.ui.article.CommentReplyActivity
import com.meltatec.teflylife.ui.forum.ForumPostDetailActivity
import com.meltatec.teflylife.ui.message.ArticleMessagesActivity
import com.meltatec.teflylife.ui.message.BabyActivitiesActivity
import com.meltatec.teflylife.ui.message.BabyActivityMessagesActivity
import com.meltatec.teflylife.ui.message.ForumMessagesActivity
import com.meltatec.teflylife.ui.message.MessageActivity
import com.meltatec.teflylife.ui.message.SystemMessageActivity
import com.meltatec.teflylife.ui.timeline.ParentFlagStore
import com.meltatec.teflylife.ui.webview.WebViewActivity
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.MessageManager
import unnamed.RealmHelper

/** The message inbox stored on the device, the message centre and its four lists. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest : MessageTestSupport() {

    /**
     * A baby activity message with its unread count and baby id. The relation goes on both the
     * post's user and the activity's user, and the post kind is photo.
     */
    private fun activity(babyId: String, type: String, unread: Int, relation: String = "mother") = newMessage(
        "unread_count" to unread,
        "baby" to json("id" to babyId),
        "activity" to json("type" to type, "post" to json("kind" to "photo", "user" to json("person_relation" to relation)),
            "user" to json("person_relation" to relation))
    )

    /**
     * A reply to a comment on an article: `comment` holds the reply text, stored as `reply`, and
     * `target_comment` the comment replied to.
     */
    private fun articleReply(articleId: String, commentId: String, by: String, reply: String) = newMessage(
        "type" to "comment",
        "user" to json("id" to state.newId(), "name" to by),
        "article" to json("id" to articleId),
        "comment" to json("content" to reply),
        "target_comment" to json("id" to commentId, "content" to "Is this normal at 3 months?")
    )

    /**
     * A like on a text forum post by a user with a fresh id.
     */
    private fun postLike(postId: String, by: String) = newMessage(
        "type" to "like_post",
        "user" to json("id" to state.newId(), "name" to by),
        "post" to json("id" to postId, "kind" to "text", "content" to "First steps today")
    )

    /** Opens the message centre, which fetches the inbox, and returns it. */
    private fun messageCentre() = open<MessageActivity>()

    @Test
    fun messageCentreStoresTheInboxAndShowsItsUnreadCounts() {
        // The baby is stored on the device so its activity message belongs to the family.
        val lina = localBaby("Lina")
        state.postMessage(myId, "system", newMessage("title" to "Welcome", "content" to "Tips for new parents"))
        state.postMessage(myId, "article", articleReply("a1", "c1", "Omar", "Yes, quite normal"))
        state.postMessage(myId, "forum", postLike("p1", "Sara"))
        state.postMessage(myId, "activity", activity(lina.id!!, "post", unread = 2))
        // Two empty inquiry messages count as two unread inquiry messages.
        repeat(2) { state.postMessage(myId, "patient_inquiry", json()) }

        val centre = messageCentre()

        assertEquals("Welcome", RealmHelper.queryAll(SystemMessage()).single().title)
        assertEquals("Yes, quite normal", RealmHelper.queryAll(ArticleMessage()).single().reply)
        assertEquals("p1", RealmHelper.queryAll(ForumMessage()).single().postId)
        assertEquals(2, RealmHelper.queryAll(BabyActivityMessage()).single().notReadCount)
        // 1 system + 1 article + 1 forum + 2 baby activity + 2 inquiry = 7 unread.
        assertEquals(7, MessageManager.getUnreadCount())
        assertEquals("1", centre.findViewById<TextView>(R.id.tvSystemUnread).text.toString())
        assertEquals("2", centre.findViewById<TextView>(R.id.tvInquiryUnread).text.toString())
        // the server handed the inbox over: nothing is fetched twice
        assertEquals(0, state.inboxOf(myId)["system"].asJsonObject["unread_count"].asInt)
    }

    @Test
    fun babyActivityCountsAddUpPerBabyAndOnlyForTheFamilysBabies() {
        val lina = localBaby("Lina")
        state.postMessage(myId, "activity", activity(lina.id!!, "post", unread = 2))
        state.postMessage(myId, "activity", activity("gone-baby", "post", unread = 4))
        // The first fetch drops the message of a baby that is not the family's, so only Lina's
        // record is stored.
        messageCentre()
        // A second fetch adds to Lina's stored record, 2 + 3 = 5, and the newer activity type
        // "relation" replaces "post".
        state.postMessage(myId, "activity", activity(lina.id!!, "relation", unread = 3, relation = "grandma"))
        messageCentre()

        val stored = RealmHelper.queryAll(BabyActivityMessage()).single()
        assertEquals(lina.id, stored.bid)
        assertEquals(5, stored.notReadCount)
        assertEquals("relation", stored.activityType)
        // a relative joining marks the baby's new parent
        assertTrue(ParentFlagStore.isNewParentFlag(lina.id!!))
    }

    @Test
    fun systemMessagesOpenFromTheCentreCountAsReadAndFollowTheirLink() {
        // The system list is reached by tapping the centre's section; the started intent is
        // followed into a live list.
        state.postMessage(myId, "system", newMessage("title" to "Sleep tips", "content" to "Read our guide", "link" to "https://example.org/sleep"))
        val centre = messageCentre()
        centre.findViewById<View>(R.id.layoutSystemMessages).performClick()

        val list = follow(Launcher.nextStarted(), SystemMessageActivity::class.java)
        val row = rows(list.findViewById(R.id.rvSystemMessage)).single()
        assertEquals("Sleep tips", row.findViewById<TextView>(R.id.tvTitleSystemMessage).text.toString())
        // Showing the list clears the system unread count.
        assertEquals(0, MessageManager.getSystemUnreadCount())
        // Tapping the row opens the web view with the message's link as its data.
        row.performClick()
        val link = Launcher.nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, link.component!!.className)
        assertEquals(Uri.parse("https://example.org/sleep"), link.data)
    }

    @Test
    fun articleMessagesShowTheReplyAndOpenTheCommentThread() {
        state.postMessage(myId, "article", articleReply("a7", "c9", "Omar", "Yes, quite normal"))
        // The centre's fetch stores the reply first, so the article list, opened directly, has a
        // row to show.
        messageCentre()
        val list = open<ArticleMessagesActivity>()
        val row = rows(list.findViewById(R.id.rvArticleMessage)).single()
        assertTrue(texts(row).joinToString(" ").contains("Omar"))
        assertTrue(texts(row).joinToString(" ").contains("Yes, quite normal"))
        assertEquals(0, MessageManager.getArticleUnreadCount())

        row.performClick()
        val thread = Launcher.nextStarted()!!
        assertEquals(CommentReplyActivity::class.java.name, thread.component!!.className)
        // The thread opens on the comment that was replied to, c9 in article a7.
        assertEquals("c9", thread.getStringExtra("comment_id"))
        assertEquals("a7", thread.getStringExtra("article_id"))
    }

    @Test
    fun forumMessagesShowTheEventAndOpenThePost() {
        state.postMessage(myId, "forum", postLike("p5", "Sara"))
        messageCentre()
        val list = open<ForumMessagesActivity>()
        val row = rows(list.findViewById(R.id.rvForumMessages)).single()
        // The row reads the liker's name followed by the like text, together with the liked post's
        // content.
        assertTrue(texts(row).joinToString(" ").contains("Sara " + app.getString(R.string.like_it)))
        assertTrue(texts(row).joinToString(" ").contains("First steps today"))
        assertEquals(0, MessageManager.getForumUnreadCount())

        row.performClick()
        val post = Launcher.nextStarted()!!
        assertEquals(ForumPostDetailActivity::class.java.name, post.component!!.className)
        assertEquals("p5", post.getStringExtra("forum_post_id"))
    }

    @Test
    fun aForumRowReusedForAnotherMessageShowsOnlyThatMessage() {
        // Three forum messages: a like on a photo post, a like on a comment, and a removal notice
        // that names no post.
        val photoPost = json("id" to "p6", "kind" to "photo").apply { add("photos", JsonArray().apply { add(json("url" to server.url + "files/a.jpg")) }) }
        state.postMessage(myId, "forum", newMessage("type" to "like_post", "user" to json("id" to state.newId(), "name" to "Sara"), "post" to photoPost))
        state.postMessage(myId, "forum", newMessage("type" to "like_comment", "user" to json("id" to state.newId(), "name" to "Omar"),
            "post" to json("id" to "p7"), "comment" to json("id" to "c1", "content" to "Mine sleeps at eight")))
        state.postMessage(myId, "forum", newMessage("type" to "remove", "content" to "A post was removed"))
        messageCentre()
        val list = open<ForumMessagesActivity>().findViewById<RecyclerView>(R.id.rvForumMessages)
        val shown = rows(list)
        // Gives the adapter position of the shown row whose texts include the given text.
        fun at(text: String) = list.getChildAdapterPosition(shown.single { row -> texts(row).any { text in it } })
        val photoRow = shown.single { "Sara" in texts(it) }
        // The unchecked cast lets `bindViewHolder` take the holder that another row produced.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        // the row that showed the photo post now shows the liked comment's text, and no photo
        adapter.bindViewHolder(list.getChildViewHolder(photoRow), at("Omar"))
        assertEquals(View.GONE, photoRow.findViewById<View>(R.id.sdvPostContent).visibility)
        assertEquals(View.VISIBLE, photoRow.findViewById<View>(R.id.tvPostContent).visibility)
        assertEquals("Mine sleeps at eight", photoRow.findViewById<TextView>(R.id.tvPostContent).text.toString())
        // a removal notice opens nothing, not the post the row showed before
        adapter.bindViewHolder(list.getChildViewHolder(photoRow), at("A post was removed"))
        // After rebinding to the removal notice, a tap starts no screen at all.
        photoRow.performClick()
        assertEquals(null, Launcher.nextStarted())
    }

    @Test
    fun babyActivityMessagesListEachBabyAndOpenItsActivities() {
        val lina = localBaby("Lina")
        state.postMessage(myId, "activity", activity(lina.id!!, "post", unread = 2))
        // Before any fetch the list has nothing stored, so its empty layout is shown.
        val list = open<BabyActivityMessagesActivity>()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.layoutDefault).visibility)
        // The centre's fetch stores Lina's message and shows its 2 unread on the baby badge.
        val centre = messageCentre()
        assertEquals("2", centre.findViewById<TextView>(R.id.tvBabyUnread).text.toString())

        val reopened = open<BabyActivityMessagesActivity>()
        val row = rows(reopened.findViewById<RecyclerView>(R.id.rvMsgList)).single()
        assertEquals("Lina", row.findViewById<TextView>(R.id.tvNameTitleMsgListItem).text.toString())
        // The photo post by a mother gives the photo description formatted with the mother text.
        assertEquals(app.getString(R.string.baby_message_photo, app.getString(R.string.mother)),
            row.findViewById<TextView>(R.id.tvDescMsgListItem).text.toString())
        assertEquals("2", row.findViewById<TextView>(R.id.tvCountMsgListItem).text.toString())
        // With a row to show, the empty layout is no longer visible.
        assertFalse(reopened.findViewById<View>(R.id.layoutDefault).visibility == View.VISIBLE)

        row.performClick()
        val activities = Launcher.nextStarted()!!
        assertEquals(BabyActivitiesActivity::class.java.name, activities.component!!.className)
        assertEquals(lina.id, activities.getStringExtra("baby_id"))
        // closing Lina's activities counts them as read, and the centre's badge goes
        follow(activities, BabyActivitiesActivity::class.java).finish()
        assertEquals(View.GONE, centre.findViewById<View>(R.id.tvBabyUnread).visibility)
    }
}
