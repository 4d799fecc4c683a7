/*
 * Checks that the baby activity feed lists a relative's actions newest first. The test seeds a
 * baby, a post on the server and a second relative who likes and then comments on that post. It
 * then opens the feed through AppNavigator, lets the main looper run so the fetched items reach
 * the adapter, and reads the adapter's items in display order.
 */
package com.meltatec.teflylife.ui.message

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.BabyActivityBean
import com.meltatec.teflylife.data.model.id
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ActivityType
import java.time.Duration

/** The baby's activity feed shows what the relatives did, newest first. */
@RunWith(RobolectricTestRunner::class)
class BabyActivitiesTest {
    /**
     * setUp(work = true) and phone() must both run before any TimelineTestSupport call in a test,
     * and tearDown resets Launcher after each test.
     */
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun feedListsARelativesLikeAndCommentOnThePost() {
        val baby = TimelineTestSupport.baby()
        val post = TimelineTestSupport.postOnServer(baby, "at the beach")
        val (grandmaId, grandma) = TimelineTestSupport.otherRelative(baby.id!!)
        // The like is sent before the comment, so newest-first order puts the comment at index 0,
        // the like at 1 and the original post at 2.
        TimelineTestSupport.postAs(grandma, "v1/posts/like.json", "post_id" to post.id!!)
        TimelineTestSupport.postAs(grandma, "v1/comments/add.json", "post_id" to post.id!!, "content" to "lovely")
        val host = TimelineTestSupport.host()

        AppNavigator.startBabyActivities(host, baby.id!!)
        val feed = TimelineTestSupport.started<BabyActivitiesActivity>(host)
        // Advances the main looper by 200 ms so the feed's pending load and its UI updates run
        // before the adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        val items = (feed.findViewById<RecyclerView>(ViewIds.rvBabyActivities).adapter as ActivityType).items
            .map { it as BabyActivityBean }
        assertEquals(listOf("comment", "like", "post"), items.map { it.type })
        // Only the first two items come from the other relative; the third is the post itself, and
        // its author isn't checked.
        assertEquals(listOf(grandmaId, grandmaId), items.take(2).map { it.user?.id })
        assertEquals("lovely", items[0].comment?.content)
    }
}
