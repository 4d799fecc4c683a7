/*
 * Drives the big-events list and the event picker under Robolectric. The launcher and timeline
 * helpers supply the setup, a baby and posts held on the server. The first test opens the events
 * screen through AppNavigator and reads the list adapter's items. The second calls the picker's
 * indicator callback, fills in and confirms the dialog that appears, then reads both the activity
 * result and the local database.
 */
package com.meltatec.teflylife.ui.bigevent

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.ui.bigevent.widget.BabyEventsIndicatorView
import com.meltatec.teflylife.ui.timeline.AddPostActivity
import com.meltatec.teflylife.ui.widget.PullZoomRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.BabyEventAdapter
import unnamed.RealmHelper

/** The baby's big events (first times) and a first time of the parent's own naming. */
@RunWith(RobolectricTestRunner::class)
class BabyEventTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun bigEventsListTheFirstTimesWithGuidesForTheOnesMissing() {
        val baby = TimelineTestSupport.baby()
        // Only this post is flagged as a first time and carries the smile tag id, so it is the one
        // post the list should show.
        TimelineTestSupport.postOnServer(baby, "she smiled") {
            setFirstTime(true)
            setBigEventTagId(BabyEvent.FIRST_SMILE)
            setBigEventTag("smile")
        }
        // A post with no first-time flag, which the events list must leave out.
        TimelineTestSupport.postOnServer(baby, "an ordinary day")
        val host = TimelineTestSupport.host()

        AppNavigator.startBabyEvents(host, baby.id!!)
        val events = TimelineTestSupport.started<BabyEventActivity>(host)

        // The adapter mixes real posts with guide rows of kind KIND_ADD_EVENT_GUIDE, so the two
        // assertions split the items by kind. A guide appears only for events that have no post,
        // which is why the smile has none.
        val items = (events.findViewById<PullZoomRecyclerView>(ViewIds.rvBabyEvent).recyclerView.adapter as BabyEventAdapter).items
        assertEquals(listOf("she smiled"), items.filter { it.kind != Post.KIND_ADD_EVENT_GUIDE }.map { it.content })
        // guides for the first creep, cry and seven days; none for the smile
        assertEquals(setOf(BabyEvent.FIRST_CREEP, BabyEvent.FIRST_CRY, BabyEvent.FIRST_SEVEN),
            items.filter { it.kind == Post.KIND_ADD_EVENT_GUIDE }.map { it.getBigEventTagId() }.toSet())
    }

    @Test
    fun ownFirstTimeIsKeptOnTheDeviceAndReturnedToThePost() {
        val host = TimelineTestSupport.host()
        // the event row of the post editor (EventSelectView)
        AppNavigator.startSelectEvent(host, AddPostActivity.getPostKind(), null, false)
        val select = TimelineTestSupport.started<SelectEventActivity>(host)

        // The indicator's callback is called directly with the default custom event, not through a
        // tap on a tile. This opens the naming dialog that the next line fetches.
        select.findViewById<BabyEventsIndicatorView>(ViewIds.babyIndicatorView).callback!!
            .invoke(BabyEvent(BabyEvent.DEFAULT_CUSTOM, "custom", false))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(ViewIds.etEnterFirst)!!.setText("first word")
        dialog.findViewById<View>(ViewIds.tvAddEvent)!!.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // The picked event is returned parceled under "baby_event", so Parceler unwraps it before
        // its tag is read.
        val chosen = Parcels.unwrap<BabyEvent>(shadowOf(select).resultIntent.getParcelableExtra("baby_event"))
        assertEquals("first word", chosen.tag)
        // The custom name is also stored locally under CUSTOM_ID, and the query expects exactly
        // one such row, holding the typed text.
        assertEquals(listOf("first word"),
            RealmHelper.query(BabyEvent()) { it.equalTo("id", BabyEvent.CUSTOM_ID) }.map { it.tag })
    }
}
