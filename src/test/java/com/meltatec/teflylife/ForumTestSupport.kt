/*
 * Base for forum tests. Each test resets the app through Launcher and signs in a user bound to
 * Facebook as me. Tests build their world by calling the server over HTTP as chosen users (call,
 * post) or by inserting groups into its state (group). Screens are opened through a throwaway
 * activity that runs the app's own navigation. find, rows and row read the texts of laid-out
 * views, so assertions match what a user sees. The server is shared across tests, so every user
 * and group is made fresh from the state's new ids.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.server.StubServer
import com.meltatec.teflylife.server.StubState
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Forum tests: the app as Launcher.setUp starts a test (the stand-in server is shared by the tests,
 * so each test makes its own users and posts), and a signed-in user whose account is bound to
 * Facebook, as the forum asks before one posts, comments, likes or follows.
 */
abstract class ForumTestSupport {
    protected val server: StubServer get() = Launcher.server
    protected val state: StubState get() = server.state
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp. Reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var me: JsonObject

    @Before
    fun setUp() {
        Launcher.setUp()
        // Signs in after Launcher.setUp has started the test's app.
        me = Launcher.signIn("Mona", bound = true)
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /**
     * The positional false is newUser's anonymous flag, as in FamilyTestSupport.relative, so the
     * user is a named, non-anonymous account.
     */
    protected fun user(name: String): JsonObject = state.newUser(false).apply { addProperty("name", name) }

    /** A new group on the server, in the shape of the groups it starts with, that only this test posts in. */
    protected fun group(title: String = "Group " + state.newId()): JsonObject = JsonObject().apply {
        // Ids come from the state's counter, so each test's group is distinct. The default title
        // also takes a fresh id, so "Group " plus a new id is unique too.
        addProperty("id", state.newId())
        addProperty("title", title)
        addProperty("description", "About $title")
        addProperty("create_at", state.now())
        addProperty("post_count", 0)
        add("members", JsonArray())
        // Registering the group under its id string is what makes the server know it. post later
        // sends this same id as topic_id.
        state.topics[this["id"].asString] = this
    }

    /** Calls the server as [user] does, with the form [fields]; the reply's data. */
    protected fun call(user: JsonObject, path: String, vararg fields: Pair<String, String>): JsonObject {
        // Every pair becomes a form field in order. A repeated key sends the field twice.
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        // server.url is joined directly with "api/", so it must end with a slash. The token the
        // state issues makes the request count as the given user.
        val request = Request.Builder().url(server.url + "api/" + path)
            .header("reserved-user-token", state.newToken(user)).post(form).build()
        // Uses a fresh OkHttpClient, not the app's own client, and use closes the response.
        OkHttpClient().newCall(request).execute().use { response ->
            val body = JsonParser.parseString(response.body()!!.string()).asJsonObject
            // Status 0 is success. Any other status fails with IllegalStateException, and the
            // whole reply is the message.
            check(body["status"].asInt == 0) { body.toString() }
            // Returns the data object, or the whole reply when there is no data.
            return body["data"]?.asJsonObject ?: body
        }
    }

    /** A post that [author] wrote in [group] (its id), with the options of a vote if given. */
    protected fun post(author: JsonObject, content: String, group: JsonObject, vararg votes: String): String {
        // The group is sent by its id string as topic_id.
        val fields = mutableListOf("topic_id" to group["id"].asString, "content" to content)
        if (votes.isNotEmpty()) {
            // Options are sent as one JSON string keyed by index. For example, votes "Yes", "No"
            // give {"0":{"title":"Yes"},"1":{"title":"No"}}.
            fields += "vote_items" to JsonObject().apply {
                votes.forEachIndexed { i, title -> add("$i", JsonObject().apply { addProperty("title", title) }) }
            }.toString()
        }
        // Returns the new post's id from the reply's data.
        return call(author, "v1/forums/posts/add.json", *fields.toTypedArray())["id"].asString
    }

    /** Runs what the screen posted to the main thread. */
    fun idle() = ShadowLooper.idleMainLooper()

    /** Lets the app open a screen the way [navigate] does from another screen, and starts it. */
    inline fun <reified T : Activity> open(navigate: (Context) -> Unit): T {
        // A bare activity serves only as the Context whose startActivity the navigation calls.
        navigate(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Takes the intent that navigate started and launches it as T. The !! fails if nothing was
        // started.
        return Launcher.open(Launcher.nextStarted()!!)
    }

    /** Clicks the button of the dialog shown last. */
    protected fun clickDialog(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Runs the click's posted work so the dialog's effects are in place.
        idle()
    }

    /** The first view under [root] that shows a text containing [text]. */
    protected fun find(root: View, text: String): TextView = when {
        // Searches depth-first in child order. A TextView with null text never matches.
        root is TextView && root.text?.contains(text) == true -> root
        // runCatching turns a subtree's NoSuchElementException into null, and the lazy sequence
        // stops at the first hit. If no child matches, first() throws NoSuchElementException,
        // which the parent's runCatching catches in turn.
        root is ViewGroup -> (0 until root.childCount).asSequence()
            .mapNotNull { runCatching { find(root.getChildAt(it), text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }

    /** The list's rows laid out, each as its texts. */
    protected fun rows(list: RecyclerView): List<List<String>> {
        // The tall 1080 × 20000 layout binds every row a long list has.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** The first row of [list] with a text that contains [text]. */
    protected fun row(list: RecyclerView, text: String): View {
        // Called only for its layout, so the children below are bound.
        rows(list)
        // Matches a substring of any of the row's texts. Throws NoSuchElementException when no row
        // matches.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { text in it } }
    }
}
