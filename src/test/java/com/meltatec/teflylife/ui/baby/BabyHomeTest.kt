/*
 * Hosts the baby home fragment in a bare FragmentActivity and checks its list, how it reacts to
 * bus events, and what happens with a baby missing from the phone. The fragment is built with
 * newInstance from a baby uuid and added with commitNow, so its view exists before the checks run.
 * A switch arrives as a ShowBabyEvent on the RxBus tag change_baby; it reloads the page and also
 * updates the last visited baby. A uuid with no stored baby makes the fragment remove itself.
 */
package com.meltatec.teflylife.ui.baby

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.App
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.BabyTestSupport.rows
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.LanguageHelper
import com.meltatec.teflylife.ui.timeline.ShowBabyEvent
import com.meltatec.teflylife.utils.BabyRepository
import com.onemenaapp.teflylife.R
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.RealmHelper

/** The baby's home page, its feeds and its way to the other babies. */
@RunWith(RobolectricTestRunner::class)
class BabyHomeTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun pageShowsTheSeriesOfTheBabysDayAndTheNewsAndSwitchesBabies() {
        val lina = BabyTestSupport.serverBaby("Lina", "2026-01-01")
        val omar = BabyTestSupport.serverBaby("Omar", "2026-02-01")
        // A plain host activity, so the fragment is tested on its own.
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
        // Posted the way a switch is posted in the app; the page must then show only the other
        // baby.
        RxBus.get().post("change_baby", ShowBabyEvent(omar.uuid, false))
        later()
        val switched = texts(rows(list), hidden = true)
        assertTrue(switched.toString(), switched.contains("Omar") && !switched.contains("Lina"))
        // The switch is also saved as the last visited baby.
        assertEquals(omar.uuid, BabyRepository.getLastVisitedBaby()!!.uuid)
    }

    @Test
    fun aPregnancyPastItsDueDateGoesBackToItsLastDayAndAPageWithoutItsBabyCloses() {
        // English, as the language setting saves it: the pregnancy's days run from the first on
        LanguageHelper.setLanguage(Launcher.app, "en")
        App.instance.clearLocalizedResources()
        // Due seven days ago, so the pregnancy has run past its due date.
        val due = LocalDate.now().minusDays(7)
        val bump = App.api.getApi().addBabyV2(0, "mother", null, null, false, due.toString(),
            java.util.UUID.randomUUID().toString()).execute().body()!!.baby
        RealmHelper.save(bump)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = BabyHomeFragment.newInstance(bump.uuid)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val header = rows(page.requireView().findViewById(R.id.rvBabyPage)).findViewById<BabyHeaderView>(R.id.babyHeaderView)
        later()

        // Scrolls the date strip far away from the current day, which makes the back-to-today
        // button show.
        header.findViewById<DiscreteScrollView>(R.id.dateScrollView).scrollToPosition(100)
        later()
        val backToToday = header.findViewById<TextView>(R.id.tvBackToToday)
        assertEquals(View.VISIBLE, backToToday.visibility)
        backToToday.performClick()
        later()
        assertEquals(View.GONE, backToToday.visibility)
        // Going back lands on the due date, the pregnancy's last day, not on today's date.
        assertEquals(due.toString(), header.findViewById<TextView>(R.id.tvDate).text.toString())

        // No baby with this uuid is stored, so the fragment must leave soon after it is added.
        val gone = BabyHomeFragment.newInstance("not-on-this-phone")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, gone).commitNow()
        later()
        assertFalse(gone.isAdded)
    }
}
