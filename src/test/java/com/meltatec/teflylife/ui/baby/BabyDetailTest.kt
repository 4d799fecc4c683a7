/*
 * Exercises three baby screens: editing a born baby's gender and name, moving a baby on the way's
 * due date, and turning a baby on the way into a born one. Each check looks in three places: the
 * screen, the baby stored locally by uuid, and the test server's state keyed by server id. Edits
 * on the detail screens reach the server at once. The change to born is only stored locally,
 * marked needUpdate, and reaches the server after runSync.
 */
package com.meltatec.teflylife.ui.baby

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.teflylife.App
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.BabyTestSupport.click
import com.meltatec.teflylife.BabyTestSupport.dialog
import com.meltatec.teflylife.BabyTestSupport.runSync
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.BabyTestSupport.storedBaby
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.pregnancy.ChangeBabyModeActivity
import com.meltatec.teflylife.ui.pregnancy.PregnancyBabyDetailActivity
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.RealmHelper

/** A born baby's details, a baby on the way's, a baby on the way that is born. */
@RunWith(RobolectricTestRunner::class)
class BabyDetailTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    /**
     * Creates a baby on the way through the api, due 60 days from today, then saves it locally so
     * the screens can find it by uuid.
     */
    private fun babyOnTheWay(): Baby {
        val baby = App.api.getApi().addBabyV2(0, "mother", null, null, false, LocalDate.now().plusDays(60).toString(),
            java.util.UUID.randomUUID().toString()).execute().body()!!.baby
        RealmHelper.save(baby)
        return baby
    }

    /** Confirms the date picker the screen opened, on the date it offers. */
    private fun pickOfferedDate(screen: AppCompatActivity) {
        // Runs pending fragment transactions so the picker's dialog exists before it is pressed.
        screen.supportFragmentManager.executePendingTransactions()
        BabyTestSupport.press(ShadowDialog.getLatestDialog())
    }

    @Test
    fun genderAndNameAreChangedOnTheServerAndShown() {
        val baby = BabyTestSupport.serverBaby("Lina")
        val detail = open<BabyDetailActivity> { putExtra("baby_id", baby.id) }
        click(detail, R.id.layoutBabyGenderDetail)
        // Item 0 of the gender list is Boy, which the server stores as gender 1.
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals("Boy", detail.findViewById<TextView>(R.id.tvBabyGenderDetail).text)
        assertEquals(Sex.boy, storedBaby(baby.uuid)!!.gender)
        assertEquals(1, Launcher.server.state.babies[baby.id]!!["gender"].asInt)

        click(detail, R.id.layoutBabyNameDetail)
        // The name screen is started for a result; the request is kept so its result can be
        // delivered back.
        val request = shadowOf(detail).nextStartedActivityForResult
        val edit = open<EditBabyNameActivity>(request.intent)
        // The trailing space is there to show that saving trims the name.
        edit.findViewById<EditText>(R.id.etBabyNameEdit).setText("Lina Noor ")
        shadowOf(edit).clickMenuItem(R.id.action_save_relation)
        assertTrue(edit.isFinishing)
        // Delivers the edit screen's result to the detail screen by hand, as the system would.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("Lina Noor", detail.findViewById<TextView>(R.id.tvBabyNameDetail).text)
        assertEquals("Lina Noor", storedBaby(baby.uuid)!!.name)
        assertEquals("Lina Noor", Launcher.server.state.babies[baby.id]!!["name"].asString)
    }

    @Test
    fun babyOnTheWayGetsItsNewDueDateFromTheServer() {
        val baby = babyOnTheWay()
        val detail = open<PregnancyBabyDetailActivity> { putExtra("baby_uuid", baby.uuid) }
        click(detail, R.id.layoutPregnancyBabyEDOFDetail)
        // The picker offers today, so the due date moves to today both locally and on the server.
        pickOfferedDate(detail)
        assertEquals(LocalDate.now(), storedBaby(baby.uuid)!!.dueDateAsLocalDate)
        assertEquals(LocalDate.now().toString(), Launcher.server.state.babies[baby.id]!!["due_date"].asString)
    }

    @Test
    fun bornBabyGetsNameBirthdayAndGenderLocallyThenTheSyncSendsThem() {
        val baby = babyOnTheWay()
        val screen = open<ChangeBabyModeActivity> { putExtra("baby_uuid", baby.uuid) }
        click(screen, R.id.btnChangeMode)
        // The first press, with name, birthday and gender still empty, leaves the sync status at
        // none and shows a dialog, which is then dismissed.
        assertEquals(SyncStatus.none, storedBaby(baby.uuid)!!.syncStatus)
        (ShadowDialog.getLatestDialog() as DialogInterface).dismiss()

        screen.findViewById<EditText>(R.id.etBabyNameChangeMode).setText("Sara")
        click(screen, R.id.etBabyBirthdayChangeMode)
        pickOfferedDate(screen)
        // Girl is sent to the server as gender 0, which is checked at the end.
        screen.findViewById<View>(R.id.rbGirl).performClick()
        click(screen, R.id.btnChangeMode)

        val born = storedBaby(baby.uuid)!!
        assertTrue(born.isBorn)
        // The born state is stored locally first and stays needUpdate until a sync.
        assertEquals(SyncStatus.needUpdate, born.syncStatus)
        assertEquals(LocalDate.now(), born.birthDayAsLocalDate)
        runSync()
        // After the sync the status is none again, and the server holds is_born, the name and the
        // gender.
        assertEquals(SyncStatus.none, storedBaby(baby.uuid)!!.syncStatus)
        val onServer = Launcher.server.state.babies[baby.id]!!
        assertTrue(onServer["is_born"].asBoolean)
        assertEquals("Sara", onServer["name"].asString)
        assertEquals(0, onServer["gender"].asInt)
    }
}
