/*
 * Tests TimelineActivity, the baby album, opened through AppNavigator.startTimeline with the
 * baby's uuid. contents maps every item of the list's TimelineAdapter to its content, in the order
 * shown. One test mixes a server post with a post saved only in Realm, then checks their order and
 * sync states. The other test removes the user's relation from the test server's state and checks
 * the notice, the deleted baby, the babies' resync and the empty list.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.service.SyncService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/** The baby album lists the baby's posts, the server's and those still waiting to upload. */
@RunWith(RobolectricTestRunner::class)
class TimelineActivityTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    private fun open(baby: Baby): TimelineActivity {
        val host = TimelineTestSupport.host()
        AppNavigator.startTimeline(host, baby.uuid)
        return TimelineTestSupport.started(host)
    }

    private fun contents(activity: TimelineActivity) =
        (activity.findViewById<RecyclerView>(ViewIds.rvPregnancyDiary).adapter as TimelineAdapter).items.map { it.content }

    @Test
    fun albumShowsServerPostsAndTheLocalOneNotYetUploaded() {
        val baby = TimelineTestSupport.baby()
        // The server post is dated a month before the local one, so it must come second.
        TimelineTestSupport.postOnServer(baby, "first bath") { setTimeLineDate(org.joda.time.DateTime(2024, 2, 1, 0, 0)) }
        // This post is saved straight to Realm with no server id and is never sent, so it is
        // expected to report needCreate.
        RealmHelper.save(Post().apply {
            setBabyUUID(baby.uuid)
            setContent("waiting to upload")
            setTimeLineDate(org.joda.time.DateTime(2024, 3, 1, 0, 0))
        })

        val activity = open(baby)

        // the newest day first; the local post keeps needCreate until the sync sends it
        assertEquals(listOf("waiting to upload", "first bath"), contents(activity))
        // associateBy keys the stored posts by their text. The two texts differ, so no entry is
        // lost.
        val stored = RealmHelper.queryAll(Post()).associateBy { it.content }
        assertEquals(SyncStatus.none, stored.getValue("first bath").getSyncStatus())
        assertEquals(SyncStatus.needCreate, stored.getValue("waiting to upload").getSyncStatus())
    }

    @Test
    fun babyNoLongerSharedIsDroppedAfterTheNoticeAndTheBabiesResync() {
        val userId = TimelineTestSupport.signedInUserId()
        val baby = TimelineTestSupport.baby(userId)
        // another relative's admin took this user off the baby
        TimelineTestSupport.state.relations.removeIf { it["user_id"].asString == userId }

        val activity = open(baby)

        // The notice is expected to be the latest dialog as soon as the album opens.
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the button's tap reaches its listener through the main looper
        assertNull(RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", baby.uuid) })
        // Confirming also starts SyncService so the baby list is fetched again.
        assertEquals(SyncService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertEquals(0, contents(activity).size)
    }
}
