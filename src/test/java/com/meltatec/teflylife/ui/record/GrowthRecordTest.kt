/*
 * Checks how growth records are added. One test opens the record history, starts the editor from
 * its add button and saves a height and weight. It then hands the editor's result back to the
 * history and checks both the list and the height chart. The other test checks that a record with
 * no weight is refused with a dialog. records() reads the server's list through the app's API, so
 * each test can see what was actually sent.
 */
package com.meltatec.teflylife.ui.record

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A growth record is added from the history; the charts draw without the reference ranges. */
@RunWith(RobolectricTestRunner::class)
class GrowthRecordTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    /**
     * blockingFirst waits for the first emission, so the list reflects the server at the moment of
     * the call.
     */
    private fun records(babyId: String) = App.api.getApi().getGrowths(babyId).blockingFirst().body()!!.records

    @Test
    fun recordAddedFromTheHistoryIsListedAndCharted() {
        val baby = TimelineTestSupport.baby()
        val host = TimelineTestSupport.host()
        AppNavigator.startDevRecord(host, baby.id!!)
        val screen = TimelineTestSupport.started<DevRecordActivity>(host)
        ShadowLooper.idleMainLooper()

        screen.findViewById<View>(ViewIds.fabAddRecord).performClick()
        // The request is captured before the editor opens, so its intent can be passed back with
        // receiveResult later.
        val request = shadowOf(screen).nextStartedActivityForResult
        val editor = TimelineTestSupport.started<EditRecordActivity>(screen)
        editor.findViewById<EditText>(ViewIds.etRecordHeight).setText("65.5")
        editor.findViewById<EditText>(ViewIds.etRecordWeight).setText("7.2")
        editor.findViewById<View>(ViewIds.btnSaveRecord).performClick()
        ShadowLooper.idleMainLooper()

        // Exactly one record with the typed values reached the server, parsed as floats.
        assertEquals(listOf(65.5f to 7.2f), records(baby.id!!).map { it.height to it.weight })
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The test delivers the editor's result to the history screen itself; after it the history
        // holds the new record.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        val history = screen.findViewById<RecyclerView>(ViewIds.rvRecordHistory)
        assertEquals(2, history.adapter!!.itemCount) // the header and the record

        // the height curve: drawn with the record, though the reference ranges cannot be read
        screen.findViewById<ViewPager>(ViewIds.vpDevRecord).currentItem = 1
        ShadowLooper.idleMainLooper()
        // The tip is looked up inside the pager, where the page at index 1 now shows the height
        // curve.
        val tip = screen.findViewById<ViewPager>(ViewIds.vpDevRecord).findViewById<TextView>(ViewIds.tvRecordIntervalTip)
        assertEquals(View.VISIBLE, tip.visibility)
    }

    @Test
    fun recordWithoutWeightIsNotSent() {
        val baby = TimelineTestSupport.baby()
        val host = TimelineTestSupport.host()
        // Opens the editor directly from the host, with no history screen behind it.
        AppNavigator.startEditRecord(host, 17, baby.id!!)
        val editor = TimelineTestSupport.started<EditRecordActivity>(host)
        editor.findViewById<EditText>(ViewIds.etRecordHeight).setText("65.5")
        editor.findViewById<View>(ViewIds.btnSaveRecord).performClick()

        // A missing weight shows a dialog, keeps the editor open and sends nothing to the server.
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing)
        assertFalse(editor.isFinishing)
        assertEquals(0, records(baby.id!!).size)
    }
}
