/*
 * Builds a baby with two other relatives, each with an id and a token, plus a post on the server.
 * The test goes from PostVisibleUsersActivity into EditPostVisibleRangeActivity, picks only the
 * first relative, and hands the edit screen's result back by hand. Each relative's token then
 * lists the posts that relative can see.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.ViewIds
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The author limits a post to one relative; the others no longer see it. */
@RunWith(RobolectricTestRunner::class)
class VisibleRangeTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    /** Row [position] of the range screen's list, bound by its adapter. */
    private fun row(screen: EditPostVisibleRangeActivity, position: Int) =
        screen.findViewById<RecyclerView>(ViewIds.rvPostVisible).let { list ->
            val adapter = list.adapter!!
            // Each call creates and binds a fresh holder for the position, so any row can be
            // clicked even if the list never laid it out.
            adapter.onCreateViewHolder(list, adapter.getItemViewType(position))
                .also { adapter.onBindViewHolder(it, position) }.itemView
        }

    @Test
    fun postLimitedToOneRelativeIsSeenByThemOnly() {
        val baby = TimelineTestSupport.baby()
        val (grandmaId, grandmaToken) = TimelineTestSupport.otherRelative(baby.id!!)
        val (_, uncleToken) = TimelineTestSupport.otherRelative(baby.id!!)
        val post = TimelineTestSupport.postOnServer(baby, "for grandma").apply { setBabyUUID(baby.uuid) }
        val host = TimelineTestSupport.host()

        // the lock of the post's row: who can see it, then edit
        AppNavigator.startPostVisibleUsers(host, post)
        val users = TimelineTestSupport.started<PostVisibleUsersActivity>(host)
        shadowOf(users).clickMenuItem(R.id.action_edit)
        // The request is taken before the edit screen starts, so its intent can be matched when
        // the result is delivered.
        val request = shadowOf(users).nextStartedActivityForResult
        val ranges = TimelineTestSupport.started<EditPostVisibleRangeActivity>(users)

        (row(ranges, 0) as ViewGroup).getChildAt(2).performClick() // relations
        val listed = (ranges.findViewById<RecyclerView>(ViewIds.rvPostVisible).adapter as VisibleRangeAdapter).users!!
        // Row 0 is the header, so the user at list index i is row 1 + i. The row to tap is found
        // by the relative's id.
        row(ranges, 1 + listed.indexOfFirst { it.id == grandmaId }).performClick()
        shadowOf(ranges).clickMenuItem(R.id.action_sure)
        // The result is delivered by hand: the edit screen's result intent goes to the users
        // screen as RESULT_OK for the saved request.
        shadowOf(users).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(ranges).resultIntent)

        assertEquals(listOf("for grandma"), TimelineTestSupport.postsSeenBy(grandmaToken, baby.id!!))
        // The second relative gets an empty list, so the post is now hidden from everyone except
        // the one relative picked.
        assertEquals(emptyList<String>(), TimelineTestSupport.postsSeenBy(uncleToken, baby.id!!))
    }
}
