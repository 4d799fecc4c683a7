/*
 * Gives the vaccine tests their fixtures and a way to drive WorkManager by hand. A baby is written
 * to the stub server and to Realm, born or due by the sign of its age. pending reads the enqueued
 * specs of a tag. runAtPlannedTime fixes the Joda clock to a spec's planned time and starts the
 * spec directly. The notification helpers read what the reminder posted and follow its tap through
 * the app's start.
 */
package com.meltatec.teflylife

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import com.google.gson.JsonObject
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/**
 * The vaccine and reminder tests (their start: Launcher.setUp(work = true) and a user signed in, not
 * anonymous). work-testing (WorkManager's test driver) is not served at 2.3.4, so [runAtPlannedTime]
 * does what its setInitialDelayMet does: WorkManager starts the work as when its delay is over.
 */
object VaccineTestSupport {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = Launcher.server
    /**
     * Throws if no user is signed in, so the tests call Launcher.signIn in their setup before
     * using this.
     */
    val userId: String get() = UserHelper.getInstance().userId!!

    /** A baby of the user, [ageDays] old (negative: due in that many days), on the server and here. */
    fun baby(ageDays: Int, name: String = "Lina"): Baby {
        // A negative age puts the day ahead; ageDays = -60 gives a due date 60 days from today, an
        // unborn baby and a due date instead of a birthday.
        val day = LocalDate.now().minusDays(ageDays)
        val id = server.state.newId()
        server.state.babies[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("birthday", day.toString())
            addProperty("is_born", ageDays >= 0)
        }
        server.state.relations += JsonObject().apply {
            addProperty("baby_id", id)
            addProperty("user_id", userId)
            // Unlike the timeline fixture, this relation carries no person_relation or is_creator.
            addProperty("privilege", "admin")
        }
        val baby = Baby().apply {
            this.id = id
            this.name = name
            privilege = "admin"
            isBorn = ageDays >= 0
            if (isBorn) setBirthdayLocalDate(day) else setDueDateLocalDate(day)
        }
        RealmHelper.save(baby)
        return baby
    }

    /** The specs of the work with [tag] that waits for its delay. */
    fun pending(tag: String): List<WorkSpec> {
        // get() blocks until WorkManager answers. Only ENQUEUED work is kept, and each item's full
        // spec is read from the DAO by its id.
        val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        return WorkManager.getInstance().getWorkInfosByTag(tag).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
            .map { dao.getWorkSpec(it.id.toString()) }
    }

    /** Runs [work] at the time it was planned for, as WorkManager does when its delay is over (a Worker starts on the main thread). */
    fun runAtPlannedTime(work: WorkSpec, lateMinutes: Int = 0) {
        // The clock stays fixed until tearDown. For example, lateMinutes = 5 sets it 300000 ms
        // after remind_date_time, and a spec without that key counts from 0.
        DateTimeUtils.setCurrentMillisFixed(work.input.getLong("remind_date_time", 0) + lateMinutes * 60_000L)
        // Starts the work directly, skipping its delay. With setUp's inline executors the worker
        // is handed off before idleMainLooper runs it.
        WorkManagerImpl.getInstance(app).startWork(work.id)
        ShadowLooper.idleMainLooper()
    }

    /** The notifications posted; [wait] lets an image load end first (its callback posts). */
    fun notifications(wait: Boolean = false): List<Notification> {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // With wait, it polls up to 100 times about 20 ms apart, roughly two seconds, and returns
        // at the first notification. Without wait it idles once.
        repeat(if (wait) 100 else 1) {
            ShadowLooper.idleMainLooper()
            if (manager.allNotifications.isNotEmpty()) return manager.allNotifications
            Thread.sleep(20)
        }
        return manager.allNotifications
    }

    /** The intent that a tap on [notification] sends. */
    fun tap(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    /** The screen that the tap ends on, the app started from the tap's intent. */
    fun screenOfTap(notification: Notification): String {
        val screen = Launcher.launch(tap(notification))
        // An Intent back from launch means the tap's activity class is not in the build, so that
        // class's name is returned instead.
        return if (screen is Intent) screen.component!!.className else screen.javaClass.name
    }
}
