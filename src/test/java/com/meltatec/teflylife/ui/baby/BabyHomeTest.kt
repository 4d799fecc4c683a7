package com.meltatec.teflylife.ui.baby

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.BabyTestSupport.rows
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ui.timeline.ShowBabyEvent
import com.meltatec.teflylife.utils.BabyRepository
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** B5: the baby's home page, its feeds and its way to the other babies. */
@RunWith(RobolectricTestRunner::class)
class BabyHomeTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun pageShowsTheSeriesOfTheBabysDayAndTheNewsAndSwitchesBabies() {
        val lina = BabyTestSupport.serverBaby("Lina", "2026-01-01")
        val omar = BabyTestSupport.serverBaby("Omar", "2026-02-01")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = BabyHomeFragment.newInstance(lina.uuid)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        val list = page.requireView().findViewById<RecyclerView>(R.id.rvBabyPage)
        val shown = texts(rows(list), hidden = true)
        // today's series before the day's hot news, from the stored articles
        assertTrue(shown.toString(), shown.indexOf("Tummy time every day") in 0 until shown.indexOf("Vitamin D drops in winter"))
        assertTrue("Lina" in shown)

        page.requireView().findViewById<View>(R.id.ivSwitchBaby).performClick()
        assertEquals(BabyListActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)
        RxBus.get().post("change_baby", ShowBabyEvent(omar.uuid, false))
        later()
        val switched = texts(rows(list), hidden = true)
        assertTrue(switched.toString(), switched.contains("Omar") && !switched.contains("Lina"))
        assertEquals(omar.uuid, BabyRepository.getLastVisitedBaby()!!.uuid)
    }
}
