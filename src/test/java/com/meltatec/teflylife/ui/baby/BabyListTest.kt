/*
 * Checks the baby list: own and followed babies shown in two groups with headers, switching by
 * tapping a row, unfollowing a followed baby, and deleting an own one. Each test signs in itself;
 * the second keeps the signed-in user so it can check relations on the server. Switches are
 * observed by registering a listener on the change_baby bus tag. Removals are checked in local
 * storage, in the server state, and in the adapter's row count.
 */
package com.meltatec.teflylife.ui.baby

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.BabyTestSupport.dialog
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.BabyTestSupport.row
import com.meltatec.teflylife.BabyTestSupport.runSync
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.BabyTestSupport.storedBaby
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.ui.timeline.ShowBabyEvent
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The baby list groups own and followed babies, switches, unfollows and removes. */
@RunWith(RobolectricTestRunner::class)
class BabyListTest {
    @Before fun setUp() = Launcher.setUp(clock = true)
    @After fun tearDown() = Launcher.tearDown()

    private fun list(uuid: String) =
        open<BabyListActivity> { putExtra("baby_uuid", uuid) }

    @Test
    fun tappingABabySwitchesToItAndClosesTheList() {
        Launcher.signIn()
        val own = BabyTestSupport.serverBaby("Lina")
        val followed = BabyTestSupport.followedBaby("Omar")
        val screen = list(own.uuid)
        val rv = screen.findViewById<RecyclerView>(R.id.rvBabies)
        // By index, rows 1 and 3 are the group headers, row 2 the own baby and row 4 the followed
        // one.
        assertEquals("My babies", (row(rv, 1) as TextView).text)
        assertEquals("Lina", row(rv, 2).findViewById<TextView>(R.id.tvBabyName).text)
        assertEquals("Babies I follow", (row(rv, 3) as TextView).text)
        // A followed baby's more button reads Delete.
        assertEquals("Delete", row(rv, 4).findViewById<TextView>(R.id.tvMore).text)

        val switched = ArrayList<String>()
        // An anonymous object with a Subscribe method on the change_baby tag records the uuid of
        // every switch.
        val listener = object {
            @Subscribe(tags = [Tag("change_baby")]) fun on(event: ShowBabyEvent) { switched += event.babyUUID }
        }
        RxBus.get().register(listener)
        row(rv, 4).performClick()
        later()
        // Unregistered right away so the listener does not outlive the test.
        RxBus.get().unregister(listener)
        // Exactly one switch, to the tapped followed baby.
        assertEquals(listOf(followed.uuid), switched)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun followedBabyIsUnfollowedAndOwnBabyRemovedThroughTheServer() {
        val me = Launcher.signIn()
        val own = BabyTestSupport.serverBaby("Lina")
        val followed = BabyTestSupport.followedBaby("Omar")
        val screen = list(own.uuid)
        val rv = screen.findViewById<RecyclerView>(R.id.rvBabies)

        row(rv, 4).findViewById<TextView>(R.id.tvMore).performClick()
        later()
        BabyTestSupport.press(dialog())
        assertNull(storedBaby(followed.uuid))
        // No relation is left between the signed-in user and the followed baby.
        assertTrue(Launcher.server.state.relations.none { it["user_id"] == me["id"] && it["baby_id"].asString == followed.id })
        // Five rows drop to three, so two rows go, not just the baby's own row.
        assertEquals(3, rv.adapter!!.itemCount)

        row(rv, 2).findViewById<TextView>(R.id.tvMore).performClick()
        later()
        // The own baby's more button opens a popup; its second item is the one that starts the
        // removal.
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.layoutMenuContainer)
        menu.getChildAt(1).performClick()
        later()
        val confirm = dialog()
        BabyTestSupport.press(confirm)
        // The local baby is marked needDelete while the server already has no such baby.
        assertEquals(SyncStatus.needDelete, storedBaby(own.uuid)!!.syncStatus)
        assertFalse(Launcher.server.state.babies.containsKey(own.id))
        assertTrue(screen.isFinishing)

        runSync()
        // The sync removes the local record.
        assertNull(storedBaby(own.uuid))
    }
}
