/*
 * Follows the add-baby screens from the choice screen through the relation choice to home. It then
 * reads the stored Baby from Realm and, after runSync, the server's record. Launcher.nextStarted
 * returns the intent a screen started, and Launcher.start opens it when a test needs the next
 * screen. A baby saved on the device starts as needCreate or needUpdate and becomes none once the
 * sync has sent it.
 */
package com.meltatec.teflylife.ui.addbaby

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.meltatec.teflylife.BabyTestSupport.click
import com.meltatec.teflylife.BabyTestSupport.runSync
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.BabyTestSupport.storedBaby
import com.meltatec.teflylife.Launcher
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.invitation.EnterInviCodeActivity
import com.meltatec.teflylife.ui.pregnancy.CreatePregnantBabyActivity
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.RealmHelper

/** Choosing what to add, a born baby, a baby on the way; each then sent by the sync. */
@RunWith(RobolectricTestRunner::class)
class AddBabyTest {
    @Before fun setUp() = Launcher.setUp(clock = true)
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun eachChoiceOpensItsScreenAndTheTabVersionMarksItsOrigin() {
        // Each click only records the started intent, so the choice screen stays in place for the
        // next click.
        val select = open<SelectIntentActivity>()
        click(select, R.id.tvGirl)
        val girl = Launcher.nextStarted()!!
        assertEquals(CreateBabyActivity::class.java.name, girl.component!!.className)
        assertEquals(Sex.girl.name, girl.getStringExtra("gender"))
        click(select, R.id.tvPregnancy)
        assertEquals(CreatePregnantBabyActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)
        click(select, R.id.tvInvitation)
        assertEquals(EnterInviCodeActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)

        // A bare FragmentActivity hosts CreateBabyFragment to reach the version shown inside the
        // home tab.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CreateBabyFragment()).commitNow()
        click(host, R.id.tvBoy)
        val boy = Launcher.nextStarted()!!
        assertEquals(Sex.boy.name, boy.getStringExtra("gender"))
        // The fragment adds from = 4 to mark that creation began in the tab; 0 is only the default
        // for getIntExtra.
        assertEquals(4, boy.getIntExtra("from", 0))
    }

    @Test
    fun bornBabyIsKeptLocallyWithAnOwnerThenTheSyncCreatesItOnTheServer() {
        // Starts logged out; finishing the relation choice logs the user in.
        assertFalse(UserHelper.getInstance().isLoggedIn())
        val create = open<CreateBabyActivity> { putExtra("gender", "boy") }
        click(create, R.id.btnFinish)
        // The finish button starts the relation screen, which is opened here so the mother choice
        // can be clicked.
        val relation = Launcher.start(Launcher.nextStarted()!!)!!
        click(relation, R.id.tvMother)

        val home = Launcher.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home receives the new baby's uuid in timeline_baby_uuid, which locates the stored
        // record.
        val baby = storedBaby(home.getStringExtra("timeline_baby_uuid")!!)!!
        assertEquals(SyncStatus.needCreate, baby.syncStatus)
        assertEquals(Relation.mother, baby.relationShip)
        // A boy created with no further input is stored with today's birthday and the name Baby
        // boy.
        assertEquals(LocalDate.now(), baby.birthDayAsLocalDate)
        assertEquals("Baby boy", baby.name)
        assertTrue(UserHelper.getInstance().isLoggedIn())

        // runSync sends the needCreate baby. The server gives it an id and an invitation code, and
        // the record keeps its uuid.
        runSync()
        val synced = storedBaby(baby.uuid)!!
        assertEquals(SyncStatus.none, synced.syncStatus)
        assertNotNull(synced.invitationCode)
        val onServer = Launcher.server.state.babies[synced.id]!!
        assertEquals(baby.uuid, onServer["uuid"].asString)
        // Gender 1 on the server is the boy chosen at the start.
        assertEquals(1, onServer["gender"].asInt)
    }

    @Test
    fun babyOnTheWayKeepsOnlyItsDueDateAndIsSentWithoutNameOrBirthday() {
        val create = open<CreatePregnantBabyActivity>()
        click(create, R.id.btnFinish)
        val relationIntent = Launcher.nextStarted()!!
        // The lookup defaults to true, so false proves that the pregnancy screen set is_born.
        assertFalse(relationIntent.getBooleanExtra("is_born", true))
        click(Launcher.start(relationIntent)!!, R.id.tvMother)

        val baby = RealmHelper.queryFirst(Baby())!!
        assertFalse(baby.isBorn)
        assertNull(baby.name)
        // With no input the due date is 190 days from today.
        assertEquals(LocalDate.now().plusDays(190), baby.dueDateAsLocalDate)
        runSync()
        val onServer = Launcher.server.state.babies[storedBaby(baby.uuid)!!.id]!!
        // The server stores the same due-date string that the record holds, and no name field.
        assertEquals(baby.dueDate, onServer["due_date"].asString)
        assertNull(onServer["name"])
    }

    @Test
    fun dueDateScreenWithABabyStoresTheNewDateForTheSync() {
        val baby = Baby().apply { setDueDateLocalDate(LocalDate.now().plusDays(100)); setBorn(false) }
        RealmHelper.save(baby)
        val screen = open<CreatePregnantBabyActivity> { putExtra("baby_uuid", baby.uuid) }
        // the date comes back from the due-date calculator
        click(screen, R.id.tvCalculateEDOF)
        val calculator = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(calculator.intent, Activity.RESULT_OK,
            Intent().putExtra("date_EDOF", LocalDate.now().plusDays(120).toDate().time))
        click(screen, R.id.btnFinish)

        val stored = storedBaby(baby.uuid)!!
        assertEquals(LocalDate.now().plusDays(120), stored.dueDateAsLocalDate)
        // An existing baby is marked needUpdate, not needCreate, and the screen closes after
        // saving.
        assertEquals(SyncStatus.needUpdate, stored.syncStatus)
        assertTrue(screen.isFinishing)
    }
}
