/*
 * Exercises the forum post detail and comment reply screens against the in-process test server.
 * Each test makes users, groups, posts and comments through the ForumTestSupport helpers and opens
 * a screen via AppNavigator. It then acts on views or menu items and calls idle() before checking.
 * Both what the RecyclerView rows show and what server state holds afterwards are checked, in
 * forumPosts, forumComments, follows and reports. The private helpers wrap the lookups each test
 * repeats.
 */
package com.meltatec.teflylife.ui.forum

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.ForumTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.AppNavigator
import com.onemenaapp.teflylife.R
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** A post's detail and a comment's reply thread. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest : ForumTestSupport() {

    /**
     * A getter rather than a stored value, so it reads me on every use.
     */
    private val myId get() = me["id"].asString

    /**
     * Turns the JSON array under key into strings. For example, like_ids of ["u1"] gives
     * listOf("u1"); asJsonArray throws if the value is not an array.
     */
    private fun ids(record: JsonObject, key: String) = record[key].asJsonArray.map { it.asString }

    private fun detail(postId: String) = open<ForumPostDetailActivity> { AppNavigator.startForumPostDetail(it, postId) }

    private fun list(screen: ForumPostDetailActivity) = screen.findViewById<RecyclerView>(R.id.rvForumPostDetail)

    /**
     * A menu choice goes through onMenuItemSelected with a fake item, then idle(), so whatever it
     * starts has run before the test checks state.
     */
    private fun menu(screen: ForumPostDetailActivity, item: Int) {
        screen.onMenuItemSelected(RoboMenuItem(item))
        idle()
    }

    @Test
    fun detailShowsThePostTakesACommentAndLikesFollowsAndFavourites() {
        val bob = user("Bob")
        val postId = post(bob, "Which stroller?", group())
        val screen = detail(postId)
        assertTrue(rows(list(screen)).flatten().any { "Which stroller?" in it })

        screen.findViewById<EditText>(R.id.etForumComment).setText("The light one")
        screen.findViewById<View>(R.id.ivForumCommentSend).performClick()
        idle()
        // Exactly one comment with the typed text must reach this post; a double send would make
        // the list two long.
        assertEquals(listOf("The light one"), state.forumComments.values.filter { it["post_id"].asString == postId }
            .map { it["content"].asString })
        assertTrue(rows(list(screen)).flatten().any { it == "The light one" })

        // Like, follow and favourite act on the post and its author. follows is keyed by the
        // follower's id and holds the ids followed.
        screen.findViewById<View>(R.id.ivForumCommentLike).performClick()
        menu(screen, R.id.action_follow)
        menu(screen, R.id.action_collect)
        val post = state.forumPosts.getValue(postId)
        assertEquals(listOf(myId), ids(post, "like_ids"))
        assertEquals(listOf(myId), ids(post, "favorite_ids"))
        assertTrue(bob["id"].asString in state.follows.getValue(myId))
        // The like button's selected state is how the screen marks the post as liked by me.
        assertTrue(screen.findViewById<View>(R.id.ivForumCommentLike).isSelected)
    }

    @Test
    fun aVideoPostOpenedFromItsGroupShowsEachOfItsVideosWhileTheNetworkIsGone() {
        val group = group()
        // The video post is made by posting the multipart form straight to the server as Bob, with
        // two app_uuids[] parts for two clips.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("topic_id", group["id"].asString)
            .addFormDataPart("content", "First steps, twice").addFormDataPart("kind", "video")
            .addFormDataPart("app_uuids[]", "clip-1").addFormDataPart("app_uuids[]", "clip-2").build()
        // The response is closed at once; only the post it creates is used.
        OkHttpClient().newCall(Request.Builder().url(server.url + "api/v1/forums/posts/add.json")
            .header("reserved-user-token", state.newToken(user("Bob"))).post(form).build()).execute().close()
        val page = open<GroupActivity> { AppNavigator.startGroup(it, group["id"].asString) }
        // The group page hosts two GroupPostListFragment instances told apart by the is_hot
        // argument. The test takes the one where it is false, the list of new posts.
        val newPosts = page.supportFragmentManager.fragments.filterIsInstance<GroupPostListFragment>()
            .first { !it.requireArguments().getBoolean("is_hot") }.requireView().findViewById<RecyclerView>(R.id.rvList)
        row(newPosts, "First steps, twice").performClick()

        // The detail gets the post through its intent, as another process reads it, with no network to reload it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = Launcher.open<ForumPostDetailActivity>(Launcher.parceled(Launcher.nextStarted()!!))
        val videos = row(list(screen), "First steps, twice").findViewById<ViewGroup>(R.id.forumPostPhotoView)
        // Only visible children are counted, and with two clips in the post the count must be 2.
        assertEquals(2, (0 until videos.childCount).count { videos.getChildAt(it).visibility == View.VISIBLE })
    }

    @Test
    fun unfollowingTheAuthorAsksFirstThenUnfollows() {
        val bob = user("Bob")
        val postId = post(bob, "Car seats", group())
        // Bob is followed through the API first, so there is a follow for the menu to cancel.
        call(me, "v1/users/follow/add.json", "user_id" to bob["id"].asString)
        val screen = detail(postId)

        menu(screen, R.id.action_cancel_follow)
        // The unfollow only goes through once the confirmation dialog is answered.
        clickDialog()
        assertFalse(bob["id"].asString in state.follows.getValue(myId))
        // One follow then one unfollow must bring my follow_count back to 0.
        assertEquals(0, me["follow_count"].asInt)
    }

    @Test
    fun aVoteCountsOnceForTheChosenOption() {
        // The trailing strings are the vote options in order, so index 1 is Disposable.
        val postId = post(user("Bob"), "Cloth or disposable?", group(), "Cloth", "Disposable")
        val screen = detail(postId)

        val header = row(list(screen), "Disposable")
        (find(header, "Disposable").parent as View).performClick()
        header.findViewById<Button>(R.id.btnVote).performClick()
        idle()
        val items = state.forumPosts.getValue(postId)["vote_items"].asJsonArray.map { it.asJsonObject }
        // voter_ids per option: none for Cloth, only my id for Disposable, so the vote counts once
        // and for the chosen option only.
        assertEquals(listOf(emptyList(), listOf(myId)), items.map { ids(it, "voter_ids") })
        // The header shows the results in place of the voting form.
        assertEquals(View.GONE, row(list(screen), "Disposable").findViewById<Button>(R.id.btnVote).visibility)
    }

    @Test
    fun theAuthorDeletesThePostAndOthersReportIt() {
        val mine = post(me, "Sold the cot", group())
        val screen = detail(mine)
        // The author's delete asks first; after the answer the post is gone from the server and
        // the screen finishes.
        menu(screen, R.id.action_delete)
        clickDialog()
        assertFalse(state.forumPosts.containsKey(mine))
        assertTrue(screen.isFinishing)

        val other = post(user("Bob"), "Cheap nappies here", group())
        val reported = detail(other)
        menu(reported, R.id.action_report)
        clickDialog()
        // last picks the newest report for this post, and ?. skips reports with no post_id. The
        // choice clickDialog makes is stored as kind advert.
        assertEquals("advert", state.reports.last { it["post_id"]?.asString == other }["kind"].asString)
    }

    @Test
    fun aDeletedPostShowsItsEmptyPage() {
        val postId = post(me, "Gone soon", group())
        // The post is removed before the screen opens, so the detail finds nothing to show and
        // falls back to its empty view.
        call(me, "v1/forums/posts/remove.json", "post_id" to postId)
        val screen = detail(postId)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.forumPostDetailEmptyView).visibility)
    }

    @Test
    fun myCommentIsLikedAndRemovedFromItsRow() {
        val postId = post(user("Bob"), "Bath time", group())
        val commentId = call(me, "v1/forums/comments/add.json", "post_id" to postId, "content" to "Evening")["id"].asString
        val screen = detail(postId)
        val row = row(list(screen), "Evening")

        // The row's like layout likes the comment itself, so my id lands in the comment's
        // like_ids, not the post's.
        row.findViewById<View>(R.id.layoutLike).performClick()
        idle()
        assertEquals(listOf(myId), ids(state.forumComments.getValue(commentId), "like_ids"))

        row.findViewById<View>(R.id.tvDeleteComment).performClick()
        clickDialog()
        assertFalse(state.forumComments.containsKey(commentId))
        // The row must leave the list too, not only the server.
        assertTrue(rows(list(screen)).flatten().none { it == "Evening" })
    }

    @Test
    fun aReplyInTheThreadHangsUnderItsComment() {
        val bob = user("Bob")
        val postId = post(bob, "Weaning", group())
        val commentId = call(bob, "v1/forums/comments/add.json", "post_id" to postId, "content" to "Start with carrots")["id"].asString
        // The thread is opened on the comment's id together with its post's id.
        val thread = open<ForumCommentReplyActivity> { AppNavigator.startForumCommentReply(it, commentId, postId) }

        thread.findViewById<EditText>(R.id.etForumCommentReply).setText("Pumpkin worked for us")
        thread.findViewById<View>(R.id.ivForumCommentSend).performClick()
        idle()
        // single fails on zero or several matches, so exactly one comment may carry this
        // parent_id.
        val reply = state.forumComments.values.single { it["parent_id"]?.asString == commentId }
        assertEquals("Pumpkin worked for us", reply["content"].asString)
        assertTrue(rows(thread.findViewById(R.id.rvForumCommentReply)).flatten().any { "Pumpkin worked for us" in it })
    }
}
