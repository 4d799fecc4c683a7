/*
 * Tests a forum group's page: its hot and new post lists, joining and quitting, the daily post
 * limit, and liking and following from a post's row. It also tests the older group screen's list,
 * join button and quit menu. Each test sets up groups, users and posts on the server state from
 * ForumTestSupport, opens the screen, and reads membership, likes and follows back from that
 * state.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.Launcher.texts
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.ForumTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.AppNavigator
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

/** A group's page, the actions of a post's row in its lists and the older group screen. */
@RunWith(RobolectricTestRunner::class)
class GroupTest : ForumTestSupport() {

    /**
     * The same group object is read again after each action, so the check reflects joins and quits
     * made on the server since it was created.
     */
    private fun isMember(group: JsonObject) = group["members"].asJsonArray.any { it.asString == me["id"].asString }

    /** The group page's hot and new lists. */
    private fun lists(page: GroupActivity): Pair<RecyclerView, RecyclerView> {
        // The page holds two GroupPostListFragment instances, told apart by the "is_hot" argument.
        // first throws if either one is missing.
        val fragments = page.supportFragmentManager.fragments.filterIsInstance<GroupPostListFragment>()
        fun list(hot: Boolean) = fragments.first { it.requireArguments().getBoolean("is_hot") == hot }
            .requireView().findViewById<RecyclerView>(R.id.rvList)
        return list(true) to list(false)
    }

    @Test
    fun groupPageListsHotAndNewPostsAndJoinsAndQuits() {
        val group = group("Sleep")
        val bob = user("Bob")
        val liked = post(bob, "Naps after lunch", group)
        post(bob, "Night feeds", group)
        // Another user likes the first post, so it tops the hot list while the later post tops the
        // new list.
        call(user("Ann"), "v1/forums/posts/like.json", "post_id" to liked)

        val page = open<GroupActivity> { AppNavigator.startGroup(it, group["id"].asString) }
        assertEquals("Sleep", page.findViewById<TextView>(R.id.tvGroupName).text.toString())
        assertEquals("2", page.findViewById<TextView>(R.id.tvPostCount).text.toString())
        val (hot, new) = lists(page)
        assertTrue(rows(hot).first().any { "Naps after lunch" in it })
        assertTrue(rows(new).first().any { "Night feeds" in it })

        val join = page.findViewById<TextView>(R.id.tvJoinGroup)
        // Joining takes effect with no dialog. The button then reads as joined and the member
        // count becomes 1.
        join.performClick()
        idle()
        assertTrue(isMember(group))
        assertEquals(page.getString(R.string.joined), join.text.toString())
        assertEquals("1", page.findViewById<TextView>(R.id.tvMemberCount).text.toString())

        // Quitting, unlike joining, asks for confirmation, so clickDialog must follow the click
        // before membership is checked.
        join.performClick()
        clickDialog()
        assertTrue(!isMember(group))
        assertEquals(page.getString(R.string.join_now), join.text.toString())
    }

    @Test
    fun writingIsRefusedWithTheServersReasonOnceTheDailyLimitIsReached() {
        val group = group()
        // Ten posts by the signed-in user in the same day reach the limit the server enforces.
        repeat(10) { post(me, "Post $it", group) }
        val page = open<GroupActivity> { AppNavigator.startGroup(it, group["id"].asString) }

        page.findViewById<View>(R.id.fpbPost).performClick()
        idle()
        // The refusal shows the server's message, and no editor activity is started.
        assertTrue(texts(page.window.decorView).any { it.startsWith("You have reached today's limit") })
        assertNull(Launcher.nextStarted())
    }

    @Test
    fun aPostsRowLikesThePostAndFollowsItsAuthor() {
        val group = group()
        val bob = user("Bob")
        val postId = post(bob, "Teeth at four months", group)
        val page = open<GroupActivity> { AppNavigator.startGroup(it, group["id"].asString) }
        val row = row(lists(page).second, "Teeth at four months")

        row.findViewById<View>(R.id.itbLike).performClick()
        idle()
        row.findViewById<View>(R.id.tvFollow).performClick()
        idle()
        // The like is recorded with only the signed-in user's id, and the follow adds the author
        // to that user's follows.
        assertEquals(listOf(me["id"].asString), state.forumPosts.getValue(postId)["like_ids"].asJsonArray.map { it.asString })
        assertTrue(bob["id"].asString in state.follows.getValue(me["id"].asString))
    }

    @Test
    fun olderGroupScreenListsPostsJoinsAndQuits() {
        val group = group("Twins")
        post(user("Bob"), "Double prams", group)
        // The older screen is started with a plain intent carrying "topic_id", not through
        // AppNavigator.
        val intent = Intent(app, CommunityGroupActivity::class.java).putExtra("topic_id", group["id"].asString)
        val screen = Robolectric.buildActivity(CommunityGroupActivity::class.java, intent).setup().get()
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.rvCommunityGroup)
        assertTrue(rows(list).flatten().any { "Double prams" in it })

        // The row found by the group's name holds the join button.
        row(list, "Twins").findViewById<View>(R.id.btnJoin).performClick()
        idle()
        assertTrue(isMember(group))

        // The quit action is on the options menu. Once it is confirmed, it removes the membership
        // and closes the screen.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_quit))
        clickDialog()
        assertTrue(!isMember(group))
        assertTrue(screen.isFinishing)
    }
}
