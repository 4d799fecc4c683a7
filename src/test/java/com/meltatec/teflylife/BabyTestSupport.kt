/*
 * Builds test state for the baby screens in two ways. As the signed-in user it goes through the
 * app's own API client; as another user it sends a plain OkHttp call with a token made on the test
 * server's state. Babies made this way are saved to the device database as the server returned
 * them. The list, dialog and click helpers lay out, find and press views and drain the main
 * looper. runSync stands in for the service, which Robolectric only records as started and does
 * not run.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.service.SyncService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** The baby tests (their start: Launcher.setUp(clock = true)): babies on the server, lists, dialogs, the sync. */
object BabyTestSupport {
    /** A born baby the signed-in user added on the server, kept on the device as the server sent it. */
    fun serverBaby(name: String = "Lina", birthday: String = "2026-01-01", relation: String = "mother"): Baby {
        // execute runs the call on this thread, and body()!! throws when the server answered with
        // an error.
        val baby = App.api.getApi().addBabyV2(0, relation, name, birthday, true, null,
            java.util.UUID.randomUUID().toString()).execute().body()!!.baby
        RealmHelper.save(baby)
        return baby
    }

    /** The invitation code of a baby that another user added on the server. */
    fun othersBabyCode(name: String): String {
        val state = Launcher.server.state
        // The new anonymous user and its token are made under the state's lock, since the server
        // reads the same state.
        val owner = synchronized(state) { state.newToken(state.newUser(anonymous = true)) }
        val form = FormBody.Builder().add("person_relation", "father").add("name", name)
            .add("birthday", "2025-05-05").add("uuid", java.util.UUID.randomUUID().toString()).build()
        // Sent outside the app's client, so the request carries the other user's token and not the
        // signed-in one's.
        val added = OkHttpClient().newCall(Request.Builder().url(Launcher.server.url + "api/v2/babies/add.json")
            .header("reserved-user-token", owner).post(form).build()).execute().body()!!.string()
        // The code is read from data.invitation_code of the JSON reply.
        return JsonParser.parseString(added).asJsonObject["data"].asJsonObject["invitation_code"].asString
    }

    /** Another user's baby that the signed-in user joined with its invitation code. */
    fun followedBaby(name: String): Baby {
        val baby = App.api.getApi().verifyInvitation(othersBabyCode(name)).blockingFirst().body()!!.baby
        RealmHelper.save(baby)
        return baby
    }

    /** The list laid out on a phone-sized screen, so that its rows exist. */
    fun rows(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        // A height of 5000 px makes room for the rows, since a RecyclerView binds only rows that
        // fit its laid-out height.
        list.layout(0, 0, 1080, 5000)
        return list
    }

    /**
     * The !! throws when the position has no bound row after layout.
     */
    fun row(list: RecyclerView, position: Int): View = rows(list).findViewHolderForAdapterPosition(position)!!.itemView

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        later()
    }

    /** Runs the sync that the screen asked for, as the service runs the intent it is sent. */
    fun runSync() {
        // Takes the next service intent the app started; the !! throws when none was started.
        val intent = shadowOf(app).nextStartedService!!
        val service = Robolectric.buildService(SyncService::class.java, intent).create().get()
        // onHandleIntent is protected, so it is called through reflection and runs here on the
        // test thread.
        SyncService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
    }

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the [which] button of [dialog]; the dialog hands the tap on through the main looper. */
    fun press(dialog: android.app.Dialog, which: Int = android.content.DialogInterface.BUTTON_POSITIVE) {
        // Accepts both the AndroidX and the platform AlertDialog.
        val button = (dialog as? AlertDialog)?.getButton(which) ?: (dialog as android.app.AlertDialog).getButton(which)
        button.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Null when no baby with that uuid is stored.
     */
    fun storedBaby(uuid: String): Baby? = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", uuid) }
}
