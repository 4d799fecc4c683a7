/*
 * Robolectric tests of the pregnancy check screen and its reminder, each started with WorkManager
 * on and a non-anonymous user signed in, and torn down after. Each check is read three ways: from
 * the list on screen, from the device database through RealmHelper and from the server through the
 * API, so the tests show a change reaching all three. Going by the assertions, a baby from
 * pregnantBaby(100) is in week 14, four weeks before the anatomy scan.
 */
package com.meltatec.teflylife

import android.view.View
import android.widget.TextView
import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.PregnancyTestSupport.click
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.PregnancyTestSupport.pregnantBaby
import com.meltatec.teflylife.PregnancyTestSupport.row
import com.meltatec.teflylife.PregnancyTestSupport.rows
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.ui.antenatal.AntenatalRemindHelper
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivity
import com.meltatec.teflylife.ui.common.formatPostDateLegacy
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/** The antenatal checks, and the check reminder that they schedule. */
@RunWith(RobolectricTestRunner::class)
class AntenatalChecksTest {
    /**
     * A getter, so each use takes the API of the app instance current at that moment.
     */
    private val api get() = App.instance.api

    @Before
    fun setUp() {
        Launcher.setUp(work = true)
        Launcher.signIn(anonymous = false)
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /**
     * The localized week word, singular or plural for n.
     */
    private fun weeks(n: Int) = app.resources.getQuantityString(R.plurals.week, n)

    /**
     * The !! throws when that check is not stored for the baby.
     */
    private fun stored(babyId: String, checkId: String) =
        RealmHelper.queryFirst(PregnancyCheck()) { it.equalTo("babyId", babyId).equalTo("id", checkId) }!!

    /**
     * Blocks for the first response listing the checks this user saved on the server; the !!
     * throws when the body is null.
     */
    private fun mine(babyId: String) = api.getMyPregnancyChecks(babyId).blockingFirst().body()!!.data

    @Test
    fun checksListTheScheduleTickOnTheServerAndPlanTheNextReminder() {
        val baby = pregnantBaby(100)
        val screen = open<PregnancyCheckActivity> { putExtra("baby_id", baby.id) }
        val list = screen.findViewById<RecyclerView>(R.id.rvPregnancyCheck)
        // the header, 7 groups and the 8 checks of the seeded schedule
        assertEquals(16, list.adapter!!.itemCount)
        // The anatomy scan's window reads weeks 18 to 22, each number with its own week word.
        assertTrue(texts(rows(list)).contains(app.getString(R.string.suggest_pregnancy_check_date_format, 18, weeks(18), 22, weeks(22))))

        // at week 14 the next check ahead is the anatomy scan of weeks 18 to 22
        val reminders = WorkManager.getInstance().getWorkInfosByTag("PregnancyCheckRemindJob_${baby.id}").get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
        // The reminder's input data is read from the work spec that WorkManager stored.
        val spec = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(reminders.single().id.toString())
        assertEquals("4", spec.input.getString("check_id"))
        val planned = LocalDate(stored(baby.id!!, "4").checkAt)
        // The planned day must fall from four weeks ahead, the start of week 18, up to 14 days
        // after that.
        assertTrue(planned >= LocalDate.now().plusWeeks(4) && planned < LocalDate.now().plusWeeks(4).plusDays(15))

        // A tap on the status area ticks the check; the asserts below show the tick on screen, on
        // the device and on the server.
        click(row(list, "Anatomy scan").findViewById(R.id.layoutInoculationStatus))
        assertEquals(app.getString(R.string.checked), row(list, "Anatomy scan").findViewById<TextView>(R.id.tvInoculationStatus).text.toString())
        assertTrue(stored(baby.id!!, "4").isCheck)
        assertTrue(mine(baby.id!!).single { it.id == "4" }.isCheck)
    }

    @Test
    fun aChosenCheckDateIsSavedHereAndOnTheServer() {
        val baby = pregnantBaby(100)
        val screen = open<PregnancyCheckActivity> { putExtra("baby_id", baby.id) }
        val list = screen.findViewById<RecyclerView>(R.id.rvPregnancyCheck)
        click(row(list, "Glucose test").findViewById(R.id.tvCheckDate))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog hands its choice on through the main looper.
        ShadowLooper.idleMainLooper()

        val today = LocalDate.now()
        assertEquals(today, LocalDate(stored(baby.id!!, "5").checkAt))
        // The server's date is read in UTC, so both sides compare the same calendar day.
        assertEquals(today, LocalDate(mine(baby.id!!).single { it.id == "5" }.checkAt, DateTimeZone.UTC))
        assertEquals(formatPostDateLegacy(today.toDate()), row(list, "Glucose test").findViewById<TextView>(R.id.tvCheckDate).text.toString())
    }

    @Test
    fun onlyTheBabysAdminsTickChecks() {
        val baby = pregnantBaby(100, admin = false)
        val screen = open<PregnancyCheckActivity> { putExtra("baby_id", baby.id) }
        val item = row(screen.findViewById(R.id.rvPregnancyCheck), "Anatomy scan")
        // A non-admin gets no tick icon, and a tap on the status leaves the check unticked.
        assertEquals(View.GONE, item.findViewById<View>(R.id.ivCheckInoculation).visibility)
        click(item.findViewById(R.id.layoutInoculationStatus))
        assertFalse(stored(baby.id!!, "4").isCheck)
        // The server refuses the same change with 403, so nothing is saved there.
        assertEquals(403, api.modifyPregnancyChecks(baby.id!!, "4", "2030-01-01", true).blockingFirst().code())
        assertTrue(mine(baby.id!!).isEmpty())
    }

    @Test
    fun checksOfABabyNotOnThisPhoneCloseTheScreen() {
        // Android takes a screen that finishes in onCreate no further than onDestroy
        val screen = Robolectric.buildActivity(PregnancyCheckActivity::class.java,
            Intent(app, PregnancyCheckActivity::class.java).putExtra("baby_id", "not-on-this-phone")).create()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
    }

    @Test
    fun checksAreFetchedOnlyWhileNoneIsStoredAndABornBabysAreNotKept() {
        val baby = pregnantBaby(100)
        val answers = ArrayList<Boolean>()
        // The callback gets true once the first fetch has stored the baby's eight checks.
        AntenatalRemindHelper.fetchPregnancyChecks(api, baby) { answers += it }
        assertEquals(listOf(true), answers)
        assertEquals(8, RealmHelper.query(PregnancyCheck()) { it.equalTo("babyId", baby.id) }.size)
        // While checks are stored, a second fetch never calls back, so the list stays at one
        // answer.
        AntenatalRemindHelper.fetchPregnancyChecks(api, baby) { answers += it }
        assertEquals(listOf(true), answers)

        val born = pregnantBaby(300).apply { isBorn = true }
        // The born baby's groups come straight from the server's check list, without the fetch.
        val checks = api.getPregnancyChecksSync().blockingFirst().data
        val groups = AntenatalRemindHelper.groupChecks(checks, born)
        // The same seven windows, in weeks, that the list shows for a baby still expected.
        assertEquals(listOf(6 to 8, 11 to 13, 18 to 22, 24 to 28, 29 to 32, 35 to 37, 38 to 40), groups.map { it.startWeek to it.endWeek })
        // Grouping for a born baby stores nothing on the device.
        assertNull(RealmHelper.queryFirst(PregnancyCheck()) { it.equalTo("babyId", born.id) })
        // windows that have passed are planned on their first day, at 10:00
        assertEquals(DateTime(born.pregnancyBabyLocalDate!!.plusDays(6 * 7 - 1).toDateTime(org.joda.time.LocalTime(10, 0)).millis),
            DateTime(groups[0].checks[0].checkAt))
    }
}
