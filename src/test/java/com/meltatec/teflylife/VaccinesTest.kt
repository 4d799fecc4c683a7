/*
 * Tests the vaccine schedule, its detail screen, the per-baby reminder switches and the push
 * switch against the stub server. Each test signs in a non-anonymous user and runs WorkManager
 * inline, so reminder work is enqueued synchronously. The enqueued specs are then read with
 * pending and run with runAtPlannedTime. Screens are opened fully through Launcher.open with the
 * baby and vaccine ids as extras.
 */
package com.meltatec.teflylife

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.VaccineTestSupport.baby
import com.meltatec.teflylife.VaccineTestSupport.pending
import com.meltatec.teflylife.Launcher.server
import com.meltatec.teflylife.base.ReminderSettings
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.data.model.pushEnabled
import com.meltatec.teflylife.jop.BabyFirstTimeRemindJob
import com.meltatec.teflylife.ui.notification.NotificationSettingActivity
import com.meltatec.teflylife.ui.vaccine.LocalRemindSettingActivity
import com.meltatec.teflylife.ui.vaccine.VaccinesActivity
import com.meltatec.teflylife.ui.vaccine.VaccinesDetailActivity
import com.onemenaapp.teflylife.R
import com.onesignal.OSSubscriptionState
import com.onesignal.OneSignal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.MessageManager
import unnamed.RealmHelper
import java.util.concurrent.TimeUnit

/** The vaccine screens, the reminder switches and the push switch. */
@RunWith(RobolectricTestRunner::class)
class VaccinesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // work = true because the screens plan reminders through WorkManager. A named sign-in
        // gives VaccineTestSupport.userId an id to read.
        Launcher.setUp(work = true)
        Launcher.signIn(anonymous = false)
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /**
     * When vaccineId is left out, the vaccines_id extra is put as null.
     */
    private inline fun <reified T : android.app.Activity> open(babyId: String, vaccineId: String? = null) =
        Launcher.open<T> { putExtra("baby_id", babyId).putExtra("vaccines_id", vaccineId) }

    @Test
    fun scheduleShowsTheBabysVaccinesStoresThemAndPlansTheNextReminder() {
        val baby = baby(ageDays = 30)
        val screen = open<VaccinesActivity>(baby.id!!)
        val list = screen.findViewById<RecyclerView>(R.id.rvVaccinesList)
        // header, 5 groups and 7 vaccines of the seeded schedule
        assertEquals(13, list.adapter!!.itemCount)
        val stored = RealmHelper.queryFirst(Baby()) { it.equalTo("id", baby.id) }!!
        // The 5 groups of the seeded schedule are stored on the baby.
        assertEquals(5, stored.babyVaccines!!.size)
        // at 30 days the birth vaccines are past: the first reminder is the 2-month group's
        val next = pending("VaccinesRemindJob_${baby.id}").single()
        assertEquals("dtap1", next.input.getString("vaccine_id"))

        // Measuring and laying out lets the RecyclerView bind its holders. The 4000 px height fits
        // all 13 rows, and position 2 is the first vaccine, after the header at 0 and the first
        // group at 1.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        val firstVaccine = list.findViewHolderForAdapterPosition(2)!!.itemView
        firstVaccine.findViewById<View>(R.id.layoutInoculationStatus).performClick()
        ShadowLooper.idleMainLooper()
        // The stored status of the first vaccine of the first group must now be set. The detail
        // screen for bcg then shows it as inoculated.
        assertTrue(RealmHelper.queryFirst(Baby()) { it.equalTo("id", baby.id) }!!.babyVaccines!![0]!!.getData()!![0]!!.inoculationStatus)
        val detail = open<VaccinesDetailActivity>(baby.id!!, "bcg")
        assertEquals(app.getString(R.string.inoculated), detail.findViewById<TextView>(R.id.tvInoculationStatus).text.toString())
    }

    @Test
    fun detailShowsTheVaccineMarksItsReminderReadAndTogglesItsStatus() {
        val baby = baby(ageDays = 30)
        // Adds an unread reminder whose link points at mmr1, the vaccine opened below.
        MessageManager.addVaccineReminder("Upcoming vaccination: MMR (1)",
            "teflylife://com.meltatec.teflylife/vaccine_detail?baby_id=${baby.id}&vaccine_id=mmr1")
        assertEquals(1, MessageManager.getUnreadCount())

        val screen = open<VaccinesDetailActivity>(baby.id!!, "mmr1")
        assertEquals("MMR (1)", screen.findViewById<TextView>(R.id.tvVaccinesName).text.toString())
        // Opening the detail of the linked vaccine marks that reminder as read.
        assertEquals(0, MessageManager.getUnreadCount())
        assertTrue(RealmHelper.queryAll(SystemMessage()).single().isReaded)

        screen.findViewById<View>(R.id.ivCheckInoculation).performClick()
        assertEquals(app.getString(R.string.inoculated), screen.findViewById<TextView>(R.id.tvInoculationStatus).text.toString())
        // The same view toggles the status, so a second click sets it back.
        screen.findViewById<View>(R.id.ivCheckInoculation).performClick()
        assertEquals(app.getString(R.string.not_inoculate), screen.findViewById<TextView>(R.id.tvInoculationStatus).text.toString())
    }

    @Test
    fun detailOfAVaccineTheServerDoesNotKnowStaysHidden() {
        val baby = baby(ageDays = 30)
        val screen = open<VaccinesDetailActivity>(baby.id!!, "none")
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.layoutVaccinesMainContent).visibility)
    }

    @Test
    fun turningVaccineRemindersOffKeepsTheChainButPostsNothing() {
        val baby = baby(ageDays = 30)
        open<VaccinesActivity>(baby.id!!)
        val screen = open<LocalRemindSettingActivity>(baby.id!!)
        val switch = screen.findViewById<SwitchCompat>(R.id.switchVaccineRemind)
        assertTrue(switch.isChecked)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvFirstRemindDate).visibility)

        switch.performClick()
        // Moves the main looper's clock on by 600 ms, so runnables the switch posted with a delay
        // within that time are run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertFalse(ReminderSettings.isVaccinesEnabled(baby.id!!))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvFirstRemindDate).visibility)

        // Running the planned dtap1 reminder posts nothing, but the chain still enqueues the next
        // one, dtap2.
        VaccineTestSupport.runAtPlannedTime(pending("VaccinesRemindJob_${baby.id}").single())
        assertTrue(VaccineTestSupport.notifications().isEmpty())
        assertEquals("dtap2", pending("VaccinesRemindJob_${baby.id}").single().input.getString("vaccine_id"))
    }

    @Test
    fun checkReminderSwitchIsKeptPerBaby() {
        // An unborn baby, due in 60 days. With is_vaccine false the same switch controls the
        // pregnancy-check reminder.
        val baby = baby(ageDays = -60)
        val screen = Launcher.open<LocalRemindSettingActivity> { putExtra("baby_id", baby.id).putExtra("is_vaccine", false) }
        screen.findViewById<SwitchCompat>(R.id.switchVaccineRemind).performClick()
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertFalse(ReminderSettings.isPregnancyCheckEnabled(baby.id!!))
        // The setting is kept per baby id, so a baby that was never switched off is still enabled.
        assertTrue(ReminderSettings.isPregnancyCheckEnabled("other"))
    }

    @Test
    fun pushSwitchTurnsPushOffOnTheServerAndTheMilestoneRemindersFollow() {
        baby(ageDays = 3)
        // A push id gives the switch something to turn off on the server; tearDown clears it
        // again.
        OneSignal.subscriptionState = OSSubscriptionState("player-1", true)
        val screen = Launcher.open<NotificationSettingActivity>()
        val switch = screen.findViewById<SwitchCompat>(R.id.switchNotificationEnable)
        assertTrue(switch.isChecked)

        // A touch down on the switch brings up the confirmation dialog, and its positive button
        // confirms turning push off.
        switch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(switch.isChecked)
        assertFalse(UserHelper.getInstance().loadMySelf()!!.pushEnabled)
        assertFalse(server.state.users[VaccineTestSupport.userId]!!["push_enabled"].asBoolean)

        // With push off on the user, scheduling the milestone reminders enqueues nothing.
        BabyFirstTimeRemindJob.scheduleAll()
        assertTrue(pending("BabyFirstTimeRemindJob").isEmpty())
    }

    @Test
    fun pushSwitchSendsNothingForADeviceWithoutPushId() {
        // No push id here, because tearDown leaves the subscription empty. After the confirmation
        // the switch stays on and the server's push_enabled stays true.
        val screen = Launcher.open<NotificationSettingActivity>()
        val switch = screen.findViewById<SwitchCompat>(R.id.switchNotificationEnable)
        switch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(switch.isChecked)
        assertTrue(server.state.users[VaccineTestSupport.userId]!!["push_enabled"].asBoolean)
    }
}
