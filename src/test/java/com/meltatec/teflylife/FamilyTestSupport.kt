/*
 * Helpers for family, profile and settings tests, built on HomeTestSupport's setup. relative and
 * join write users and baby relations straight into the server's state. fetchBabies then reads
 * them back through the app's own API into local storage, so it has to run after those relations
 * exist. The view helpers lay lists out and answer alerts, pickers and started-for-result
 * activities, and each one idles the main looper so the screen has reacted by the time it returns.
 * syncMyData runs the sync service on the test thread, so its work is done when the call ends.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.service.SyncService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import unnamed.RealmHelper

/** The family, profile and settings screens: HomeTestSupport's app and server, plus a baby's relatives. */
abstract class FamilyTestSupport : HomeTestSupport() {

    /** A new user named [name] who is [relation] of [baby] on the server. */
    protected fun relative(baby: JsonObject, name: String, relation: String, privilege: String = "editor"): JsonObject =
        server.state.newUser(anonymous = false).apply { addProperty("name", name) }.also { join(baby, it, relation, privilege) }

    /**
     * Appends a relation record to the server's list. Nothing blocks a duplicate, so joining the
     * same user twice leaves two records, and relationOf returns the first. is_creator 0 marks a
     * member who did not create the baby, unlike serverBaby's 1.
     */
    protected fun join(baby: JsonObject, user: JsonObject, relation: String, privilege: String = "editor") {
        server.state.relations += JsonObject().apply {
            add("baby_id", baby["id"])
            add("user_id", user["id"])
            addProperty("person_relation", relation)
            addProperty("privilege", privilege)
            addProperty("is_creator", 0)
        }
    }

    /**
     * Compares the Gson id elements with ==, which Gson checks by value. Returns null when the
     * user has no relation to the baby.
     */
    protected fun relationOf(baby: JsonObject, user: JsonObject): JsonObject? =
        server.state.relations.firstOrNull { it["baby_id"] == baby["id"] && it["user_id"] == user["id"] }

    /** Stores the signed-in user's babies as the app keeps them. */
    protected fun fetchBabies() =
        App.instance.api.getMyRelatedBabies().blockingFirst().body()!!.babies.forEach { RealmHelper.save(it) }

    /** Lays the list out on a tall screen, so that every row is bound. */
    protected fun RecyclerView.rows(): List<View> {
        // A fixed 1080 × 20000 px layout makes the RecyclerView bind rows down to that depth, not
        // just a phone screen's worth.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /** The alert shown last, past the loading dialogs (ProgressDialogs) that requests show. */
    protected fun latestAlert(): Dialog = ShadowDialog.getShownDialogs()
        .last { it is androidx.appcompat.app.AlertDialog || it is android.app.AlertDialog && it !is ProgressDialog }

    /** Answers the latest alert with its button [which] (DialogInterface.BUTTON_*). */
    protected fun answerDialog(which: Int) {
        // getButton takes a DialogInterface.BUTTON_* constant. Both AlertDialog classes are
        // handled because latestAlert can return either one.
        when (val dialog = latestAlert()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
        }
        // Runs the work the click posted, so the listener's effects are visible when this returns.
        idleMainLooper()
    }

    /** Picks entry [position] of the latest alert's list. */
    protected fun pickInDialog(position: Int) {
        (latestAlert() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, position, position.toLong())
        // The latest alert must be an AppCompat AlertDialog, or the cast throws
        // ClassCastException.
        idleMainLooper()
    }

    /** Answers the activity that [activity] started for a result last. */
    protected fun answer(activity: Activity, resultCode: Int, data: Intent?): Intent {
        // Takes the recorded started-for-result request off Robolectric's record, so a second call
        // sees a different request. One must have been started.
        val request = shadowOf(activity).nextStartedActivityForResult
        // Delivers the result to the activity's onActivityResult, matched to the request's intent.
        // The intent is returned so the test can check what was asked.
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
        idleMainLooper()
        return request.intent
    }

    /** Runs the sync service that [start] starts, by default the user's own data sync. */
    protected fun syncMyData(start: () -> Unit = { SyncService.startDataOnly(RuntimeEnvironment.getApplication()) }) {
        val app = RuntimeEnvironment.getApplication()
        // The empty loop body is intended: each check pops one earlier service start, so the only
        // start left afterwards is the one that start() makes.
        while (shadowOf(app).nextStartedService != null) Unit
        start()
        // Calling handleIntent directly runs SyncService synchronously on the test thread, so its
        // writes exist when this returns.
        Robolectric.buildIntentService(SyncService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
    }

    /**
     * Shorthand for the positive button, for answerDialog.
     */
    protected val positive = DialogInterface.BUTTON_POSITIVE
}
