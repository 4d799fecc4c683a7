/*
 * Base for message tests. Before each test it resets the app through Launcher and signs in me.
 * Helpers then make server users and message JSON, save babies locally, check and open intents the
 * app started, and lay lists out for reading.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.server.StubServer
import com.meltatec.teflylife.server.StubState
import org.junit.After
import org.junit.Assert
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/**
 * Issue 15's tests: the app as Launcher.setUp starts a test, and a signed-in user ("me") on the
 * stand-in server (shared by the tests, so each makes its own user).
 */
abstract class MessageTestSupport {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val server: StubServer get() = Launcher.server
    protected val state: StubState get() = server.state
    protected lateinit var me: JsonObject
    /**
     * Reads me, so it is valid only after setUp.
     */
    protected val myId get() = me["id"].asString

    @Before
    fun setUp() {
        Launcher.setUp()
        me = Launcher.signIn("Maya")
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /** The activity that [intent] (one the app started) opens. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> follow(intent: Intent?, cls: Class<T>): T {
        // Asserting first means a wrong or missing intent fails with both class names, not with
        // the !! below.
        Assert.assertEquals(cls.name, intent?.component?.className)
        // The unchecked cast relies on the class check above.
        return Launcher.start(intent!!) as T
    }

    /** The rows that [list] shows, laid out on a tall screen. */
    protected fun rows(list: RecyclerView): List<View> {
        // Idling first applies adapter updates that were posted to the main thread before layout.
        ShadowLooper.idleMainLooper()
        // A 480 × 8000 layout binds every row of a long list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A baby of the family, as the app keeps it. */
    protected fun localBaby(name: String): Baby = Baby().apply {
        // Takes its id from the server state's counter.
        id = state.newId()
        this.name = name
        // Saved before returning, so the screen's local reads find it.
        RealmHelper.save(this)
    }

    protected fun json(vararg pairs: Pair<String, Any>): JsonObject = JsonObject().apply {
        // Nested objects are added as they are, and numbers stay numbers. Anything else becomes
        // its toString; for example, "read" to true gives the string "true".
        for ((key, value) in pairs) when (value) {
            is JsonObject -> add(key, value)
            is Number -> addProperty(key, value)
            else -> addProperty(key, value.toString())
        }
    }

    /**
     * id and created_at are set first. A pair with the same key comes later and replaces them,
     * because JsonObject.add overwrites.
     */
    protected fun newMessage(vararg pairs: Pair<String, Any>) =
        json("id" to state.newId(), "created_at" to state.now(), *pairs)

    /** Another user on the server, a doctor when [doctor]. */
    protected fun otherUser(name: String, doctor: Boolean = false): JsonObject = state.newUser(false).apply {
        addProperty("name", name)
        // Without doctor, role_group is left out entirely.
        if (doctor) addProperty("role_group", "doctor")
    }
}
