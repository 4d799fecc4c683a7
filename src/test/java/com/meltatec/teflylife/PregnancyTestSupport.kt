/*
 * Shared helpers for the pregnancy tests. pregnantBaby writes the same baby to the test server,
 * with a relation that ties it to the signed-in user, and to the local Realm store. Screens that
 * look the baby up by uuid or by server id then find it either way. It needs Launcher.setUp and a
 * signed-in user first. click and rows run queued main-looper work before the caller looks at
 * views, and row uses rows to pick one row by its text.
 */
package com.meltatec.teflylife

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import org.joda.time.LocalDate
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/** The pregnancy tests (their start: Launcher.setUp(work = true) and a user signed in, not anonymous). */
object PregnancyTestSupport {
    private val server get() = Launcher.server
    /**
     * Throws when no user is signed in, so the sign-in must come before pregnantBaby.
     */
    private val userId get() = UserHelper.getInstance().userId!!

    /** An unborn baby of the user, [pregnancyDays] into the pregnancy (its due date 281 days on), here and on the server. */
    fun pregnantBaby(pregnancyDays: Int, admin: Boolean = true): Baby {
        // Due date = today + 281 − pregnancyDays; for 30 days that is 251 days ahead.
        val due = LocalDate.now().plusDays(281 - pregnancyDays)
        val id = server.state.newId()
        server.state.babies[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", "Bump")
            addProperty("is_born", false)
            addProperty("due_date", due.toString())
        }
        // The relation's privilege matches the local baby's: admin unless asked otherwise.
        server.state.relations += JsonObject().apply {
            addProperty("baby_id", id)
            addProperty("user_id", userId)
            addProperty("privilege", if (admin) "admin" else "normal")
        }
        val baby = Baby().apply {
            // The same id as on the server, so both records refer to one baby.
            this.id = id
            name = "Bump"
            privilege = if (admin) "admin" else "normal"
            isBorn = false
            setDueDateLocalDate(due)
        }
        RealmHelper.save(baby)
        return baby
    }

    fun click(view: View) {
        view.performClick()
        // Runs whatever the tap queued, so its effects can be checked right away.
        ShadowLooper.idleMainLooper()
    }

    /** The list laid out whole, its rows bound. */
    fun rows(list: RecyclerView): RecyclerView {
        ShadowLooper.idleMainLooper()
        // Zero specs leave the size unspecified. The fixed 20000-pixel height then lets every row
        // be laid out and bound, not just those that would fit a screen.
        list.measure(0, 0)
        list.layout(0, 0, 480, 20000)
        return list
    }

    /** The row of [list] that shows [text]. */
    fun row(list: RecyclerView, text: String): View =
        (0 until rows(list).childCount).map { list.getChildAt(it) }.first { text in texts(it, hidden = true) }
}
