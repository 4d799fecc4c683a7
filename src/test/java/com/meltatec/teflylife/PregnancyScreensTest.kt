/*
 * Drives the pregnancy screens under Robolectric against the in-process test server and the Realm
 * store. Each test starts from Launcher.setUp with work enabled and a non-anonymous sign-in. It
 * then builds its baby with pregnantBaby, so the baby exists both on the device and on the server,
 * and opens a screen with the extras it reads. Finally it checks views, started intents or stored
 * data. Taps go through click, which runs pending main-looper work, so their effects show right
 * after the call. Lists go through rows, so every row is laid out before its texts are read.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.PregnancyTestSupport.click
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.PregnancyTestSupport.pregnantBaby
import com.meltatec.teflylife.PregnancyTestSupport.row
import com.meltatec.teflylife.PregnancyTestSupport.rows
import com.meltatec.teflylife.Launcher.server
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.IndicatorInfo
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.ui.pregnancy.CalculateEDOFActivity
import com.meltatec.teflylife.ui.pregnancy.PregnancyDiaryActivity
import com.meltatec.teflylife.ui.pregnancy.weekly.HeaderItem
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyTipsActivity
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyWeeklyActivity
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyWeeklyFragment
import com.meltatec.teflylife.ui.pregnancy.weekly.WeeklyAdapter
import com.meltatec.teflylife.ui.timeline.TimelineAdapter
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBActivity
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBAdapter
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBIndicatorDetailActivity
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/** The due-date calculator, the diary, week by week, the weekly tips, the ultrasound reference. */
@RunWith(RobolectricTestRunner::class)
class PregnancyScreensTest {

    @Before
    fun setUp() {
        Launcher.setUp(work = true)
        // A full sign-in is needed, because pregnantBaby reads the user id with a non-null
        // assertion.
        Launcher.signIn(anonymous = false)
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /**
     * Throws when nothing was started, so a missing navigation fails at this call.
     */
    private fun nextStarted() = Launcher.nextStarted()!!

    @Test
    fun calculatorPutsTheDueDate280DaysOnAndTheResultSavesIt() {
        // The expected date below comes from the calculator alone, not from this baby's own due
        // date of 181 days ahead.
        val baby = pregnantBaby(100)
        val calculator = open<CalculateEDOFActivity> { putExtra("baby_id", baby.id) }
        // With its date input left as it is, calculating gives a due date 280 days from today. The
        // result screen receives it as epoch milliseconds in expect_time.
        click(calculator.findViewById(R.id.btnCalculateLastMenstruationDate))
        val due = LocalDate.now().plusDays(280)
        val result = nextStarted()
        assertEquals(due, LocalDate(result.getLongExtra("expect_time", 0)))
        // The calculator closes itself once it hands over to the result screen.
        assertTrue(calculator.isFinishing)

        // Runs the captured intent as the result screen.
        val screen = Launcher.start(result)!!
        assertEquals(formatPostDate(due), screen.findViewById<TextView>(R.id.tvExpectResult).text.toString())
        // Setting the date writes it in LocalDate.toString form to both the local baby and the
        // server record, then closes the screen.
        click(screen.findViewById(R.id.btnSetExpect))
        assertEquals(due.toString(), RealmHelper.queryFirst(Baby()) { it.equalTo("id", baby.id) }!!.dueDate)
        assertEquals(due.toString(), server.state.babies[baby.id]!!["due_date"].asString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun calculatorForAResultHandsTheDateBackAndTheResultOfNoBabyCloses() {
        // With is_for_result and no baby, the calculator returns the date to its caller instead of
        // opening the result screen.
        val calculator = open<CalculateEDOFActivity> { putExtra("is_for_result", true) }
        click(calculator.findViewById(R.id.btnCalculateLastMenstruationDate))
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).resultCode)
        // The date comes back as epoch milliseconds under date_EDOF, again 280 days on.
        assertEquals(LocalDate.now().plusDays(280), LocalDate(shadowOf(calculator).resultIntent.getLongExtra("date_EDOF", 0)))

        // The result screen is started by class name; a baby id that matches no baby makes it
        // finish at once.
        val orphan = Launcher.start(android.content.Intent().setClassName(app, "com.meltatec.teflylife.ui.pregnancy.CalEDOFResultActivity")
            .putExtra("baby_id", "none").putExtra("expect_time", System.currentTimeMillis()))!!
        assertTrue(orphan.isFinishing)
    }

    @Test
    fun diaryOfABabyNotYetOnTheServerShowsItsStoredPosts() {
        // This baby has no server id, so only its uuid links it to the post.
        val baby = Baby().apply { isBorn = false; setDueDateLocalDate(LocalDate.now().plusDays(100)) }
        RealmHelper.save(baby)
        RealmHelper.save(Post().apply {
            setUuid("post-1"); setBabyUUID(baby.uuid); setContent("First kick")
            // SyncStatus.none leaves the post stored on the device alone.
            setTimeLineDate(DateTime.now()); setCreateAt(DateTime.now()); setSyncStatus(SyncStatus.none)
        })
        val screen = open<PregnancyDiaryActivity> { putExtra("baby_uuid", baby.uuid) }
        val list = screen.findViewById<RecyclerView>(R.id.rvPregnancyDiary)
        // The diary finds the post by the baby's uuid, and its adapter holds exactly that one
        // post.
        assertEquals(listOf("post-1"), (list.adapter as TimelineAdapter).items.map { it.getUuid() })
        // The reload view stays hidden, so having no server id does not count as a failed load.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.reloadView).visibility)
    }

    @Test
    fun weeklyPagerOpensAtTheWeekListsItsReadingsAndGoesBackToToday() {
        // 30 days is four whole weeks, so the baby's current week is 4, the same value the extra
        // passes.
        val baby = pregnantBaby(30)
        val screen = open<PregnancyWeeklyActivity> { putExtra("baby_uuid", baby.uuid); putExtra("week", 4) }
        val pager = screen.findViewById<ViewPager>(R.id.vpPregnancyWeekly)
        // The pager index equals the week number.
        assertEquals(4, pager.currentItem)
        // Each page is a fragment that carries its week in its arguments; the test picks the
        // week-4 page from those the pager has created.
        val page = screen.supportFragmentManager.fragments.filterIsInstance<PregnancyWeeklyFragment>()
            .first { it.requireArguments().getInt("week") == 4 }
        val items = (page.requireView().findViewById<RecyclerView>(R.id.rvPregnancyWeekly).adapter as WeeklyAdapter).items
        // The page lists the readings header and its articles, then the recipes header and its
        // article, in that order. Headers are compared by title, and every other item is cast to
        // Article.
        assertEquals(
            listOf(app.getString(R.string.mother_readings), "The first trimester", "Early pregnancy symptoms",
                app.getString(R.string.recommend_recipes), "Foods rich in folic acid"),
            items.map { if (it is HeaderItem) it.title else (it as Article).title })

        fun today() = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_to_today)
        // The to-today action stays hidden while the pager shows the baby's current week.
        assertFalse(today().isVisible)
        pager.currentItem = 7
        // Running the main looper lets the page change update the menu before it is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(today().isVisible)
        // Selecting the action brings the pager back to the baby's week, not to week 0.
        screen.onOptionsItemSelected(today())
        assertEquals(4, pager.currentItem)
    }

    @Test
    fun weeklyPagerStopsAtItsLastWeek() {
        val screen = open<PregnancyWeeklyActivity> { putExtra("baby_uuid", pregnantBaby(30).uuid); putExtra("week", 45) }
        // A week past the end is clamped: 45 becomes 39, the last page.
        assertEquals(39, screen.findViewById<ViewPager>(R.id.vpPregnancyWeekly).currentItem)
        // Without a baby uuid the screen finishes at once.
        assertTrue(open<PregnancyWeeklyActivity>().isFinishing)
    }

    @Test
    fun tipsShowTheWeekAndFollowThePagerWhileTheirHiddenAssetsGiveNoTips() {
        // is_baby switches the title to the baby-status string.
        val screen = open<PregnancyTipsActivity> { putExtra("week", 3); putExtra("is_baby", true) }
        assertEquals(app.getString(R.string.baby_status), screen.title.toString())
        val week = screen.findViewById<TextView>(R.id.tvWeek)
        // The label is one above the index, so week 3 reads as week 4.
        assertEquals(app.getString(R.string.pregnancy_week_format, 4), week.text.toString())
        // Moving the image pager to item 10 turns the label to 11, so the label follows the pager
        // rather than the extra.
        screen.findViewById<ViewPager>(R.id.vpImages).currentItem = 10
        assertEquals(app.getString(R.string.pregnancy_week_format, 11), week.text.toString())
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rvTips).adapter!!.itemCount)
    }

    @Test
    fun ultrasoundShowsTheWeeksRangesAndOpensAnIndicatorsNotes() {
        // 140 days is 20 whole weeks, so the list opens on week 20.
        val screen = open<UltrasoundBActivity> { putExtra("baby_uuid", pregnantBaby(140).uuid) }
        val list = screen.findViewById<RecyclerView>(R.id.rvUltrasoundB)
        // The rows show the week title, the indicator names and this week's range, such as 4.6 cm
        // for BPD.
        assertTrue(texts(rows(list)).containsAll(listOf(app.getString(R.string.pregnancy_week_index, "20"), "BPD", "4.6 cm", "FHR", "GS", "AFI")))
        // an indicator with a range this week is not repeated among the others
        assertEquals(1, texts(list, hidden = true).count { it == "BPD" })

        // row finds the BPD row by its text, hidden views included. The tap starts the detail
        // screen with an IndicatorInfo parcel.
        click(row(list, "BPD"))
        val detail = nextStarted()
        assertEquals("bpd", detail.getParcelableExtra<IndicatorInfo>("info")!!.id)
        // The captured intent's extras are passed on whole, so the notes screen gets the same
        // parcel.
        val notes = open<UltrasoundBIndicatorDetailActivity> { putExtras(detail) }
        assertEquals("BPD", notes.title.toString())
        assertTrue(notes.findViewById<TextView>(R.id.tvInfo).text.startsWith("Biparietal diameter"))
    }

    @Test
    fun ultrasoundOutsideWeeksSixToThirtyNineAsksForAWeek() {
        val screen = open<UltrasoundBActivity> { putExtra("baby_uuid", pregnantBaby(140).uuid) }
        val list = screen.findViewById<RecyclerView>(R.id.rvUltrasoundB)
        (list.adapter as UltrasoundBAdapter).setItem(45)
        // Week 45 lies outside weeks 6 to 39, so the list asks for a week and shows no range,
        // though it still names the indicators.
        val texts = texts(rows(list))
        assertTrue(texts.contains(app.getString(R.string.select_pregnancy_week)))
        assertFalse(texts(list, hidden = true).contains("4.6 cm"))
        assertTrue(texts.contains("BPD"))
        (list.adapter as UltrasoundBAdapter).setItem(8)
        // Setting week 8 brings back a week title and that week's ranges, so the same adapter
        // recovers after a week out of range.
        assertTrue(texts(rows(list)).containsAll(listOf(app.getString(R.string.pregnancy_week_index, "8"), "1.6 cm")))
    }
}
