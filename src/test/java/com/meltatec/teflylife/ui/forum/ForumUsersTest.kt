/*
 * Robolectric tests of the forum's user screens. Each screen is started through `AppNavigator`
 * inside `open`. Users, posts, follows and likes are made on the server through `user`, `post` and
 * `call`, and reports and follows are checked afterwards in `state`. Here `rows` yields the texts
 * of each row, so the tests search strings rather than views.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.Launcher.texts
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.ForumTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.forumPostCount
import com.meltatec.teflylife.ui.common.Gender
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import unnamed.RealmHelper

/** A user's forum page, followers and likers, my posts and another user's profile. */
@RunWith(RobolectricTestRunner::class)
class ForumUsersTest : ForumTestSupport() {

    private fun forumList(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rvForumList)

    @Test
    fun aUsersPageShowsThemWithTheirPostsAndReportsThem() {
        val bob = user("Bob")
        post(bob, "Twins at last", group())
        // The page is started as the app starts it, with only Bob's id.
        val page = open<ForumUserPageActivity> { AppNavigator.startForumUserPage(it, bob["id"].asString) }
        assertEquals("Bob", page.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertTrue(rows(forumList(page)).flatten().any { "Twins at last" in it })

        // The report menu opens a dialog; `clickDialog` answers it, and the server records an
        // advert report on Bob made by this user.
        page.onMenuItemSelected(RoboMenuItem(R.id.action_report))
        clickDialog()
        val report = state.reports.last { it["user_id"]?.asString == bob["id"].asString }
        assertEquals("advert", report["kind"].asString)
        assertEquals(me["id"].asString, report["reporter_id"].asString)
    }

    @Test
    fun followingAnotherUserLeavesAUsersPageUnfollowed() {
        val bob = user("Bob")
        val page = open<ForumUserPageActivity> { AppNavigator.startForumUserPage(it, bob["id"].asString) }
        // as a post's detail reports following its author, here Cleo, while Bob's page stays open
        RxBus.get().post("follow_forum_user", User().apply { id = user("Cleo")["id"].asString })
        // Once the event is handled, Bob's page still offers to follow him, because the event
        // named Cleo.
        idle()
        assertEquals(app.getString(R.string.forum_follow_user), page.findViewById<TextView>(R.id.tvFollowState).text.toString())
    }

    @Test
    fun aUsersFollowersAreListedAndFollowedFromTheirRow() {
        val bob = user("Bob")
        val ann = user("Ann")
        // Ann follows Bob on the server. `followedCount = 1` is passed in with Bob, and the list's
        // first row shows "(1)".
        call(ann, "v1/users/follow/add.json", "user_id" to bob["id"].asString)
        val list = open<ForumFollowersActivity> {
            AppNavigator.startForumFollowersOfUser(it, User().apply { id = bob["id"].asString; followedCount = 1 })
        }
        val followers = list.findViewById<RecyclerView>(R.id.rvFollowers)
        assertTrue(rows(followers).first().contains("(1)"))

        // Tapping follow on Ann's row makes this user follow her; `state.follows` is keyed by the
        // follower's id.
        row(followers, "Ann").findViewById<View>(R.id.tvFollowState).performClick()
        idle()
        assertTrue(ann["id"].asString in state.follows.getValue(me["id"].asString))
    }

    @Test
    fun aPostsLikersAreListed() {
        val postId = post(user("Bob"), "Night light", group())
        // Cleo's like on the server is what the likers list shows, with a count of one.
        call(user("Cleo"), "v1/forums/posts/like.json", "post_id" to postId)
        val likers = open<ForumFollowersActivity> { AppNavigator.startForumFollowers(it, postId) }
        val shown = rows(likers.findViewById(R.id.rvFollowers)).flatten()
        assertTrue("Cleo" in shown)
        assertTrue("(1)" in shown)
    }

    @Test
    fun myPostsShowThoseNotUploadedYetFirstAndCountThem() {
        // One post is uploaded and counted locally as 1, and one post is saved only on the device,
        // so the header shows 1 + 1 = 2.
        post(me, "Uploaded one", group())
        UserHelper.getInstance().loadMySelf()!!.apply { forumPostCount = 1 }.let { RealmHelper.save(it) }
        RealmHelper.save(ForumPost().apply { content = "Waiting one"; topicId = "1" })
        val mine = open<MyForumPostsActivity> { AppNavigator.startMyForumPosts(it) }

        val shown = rows(forumList(mine))
        assertEquals("(2)", shown.first().last())
        // The post that is not yet uploaded comes before the uploaded one.
        val posts = shown.flatten().map { it.trim() }.filter { it == "Waiting one" || it == "Uploaded one" }
        assertEquals(listOf("Waiting one", "Uploaded one"), posts)
    }

    @Test
    fun anotherUsersProfileShowsThemAndOnesOwnOpensTheEditorInstead() {
        // A user with a gender and birthday set, so both fields can be checked on the profile.
        val sara = User().apply { id = user("Sara")["id"].asString; name = "Sara"; setGender(Gender.female); setBirthday(LocalDate(1990, 4, 2)) }
        AppNavigator.startUserProfile(Robolectric.buildActivity(Activity::class.java).setup().get(), sara)
        // the user reaches the screen as another process reads the intent
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, Launcher.parceled(Launcher.nextStarted()!!)).setup().get()
        assertTrue("Sara" in texts(profile.window.decorView))
        assertEquals(Gender.female.getDisplayName(), profile.findViewById<TextView>(R.id.tvUserGender).text.toString())
        // The birthday is shown as year-month-day, with two-digit month and day.
        assertEquals("1990-04-02", profile.findViewById<TextView>(R.id.tvUserBirthday).text.toString())

        // Opening a profile with the user's own id starts the info editor instead of the profile.
        AppNavigator.startUserProfile(profile, User().apply { id = me["id"].asString })
        assertEquals("com.meltatec.teflylife.ui.personal.EditUserInfoActivity", Launcher.nextStarted()!!.component!!.className)
    }
}
