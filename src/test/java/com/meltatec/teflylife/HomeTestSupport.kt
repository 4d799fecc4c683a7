/*
 * Base for login, network and home tests. Before each test it resets the app through Launcher and
 * logs out of any Facebook session, and after each test it tears the app down. serverBaby writes a
 * baby and its creator's relation into the server's state, so the app finds them on its next
 * request.
 */
package com.meltatec.teflylife

import com.facebook.login.LoginManager
import com.google.gson.JsonObject
import com.meltatec.teflylife.server.StubServer
import org.junit.After
import org.junit.Before

/**
 * Login, network and Home tests: the app as its manifest starts it, as Launcher.setUp starts a test
 * (the stand-in server is shared by the tests, so they make their own users), with no Facebook
 * session left over.
 */
abstract class HomeTestSupport {
    protected val server: StubServer get() = Launcher.server

    @Before
    fun setUp() {
        Launcher.setUp()
        // Logging out after setUp means a login from an earlier test cannot carry over.
        LoginManager.getInstance().logOut()
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /** A baby on the server that [owner] created. */
    protected fun serverBaby(owner: JsonObject, name: String): JsonObject {
        val state = server.state
        val baby = JsonObject().apply {
            // The uuid and invitation code are derived from the id. For example, id 42 gives
            // "uuid-42" and "INV42".
            addProperty("id", state.newId())
            addProperty("uuid", "uuid-" + this["id"].asString)
            addProperty("name", name)
            addProperty("birthday", "2020-01-01")
            addProperty("gender", 1)
            addProperty("is_born", true)
            addProperty("invitation_code", "INV" + this["id"].asString)
            addProperty("posts_count", 0)
        }
        state.babies[baby["id"].asString] = baby
        // The owner is recorded as creator, with is_creator 1 and admin privilege, unlike join's
        // editor default and 0.
        state.relations += JsonObject().apply {
            add("baby_id", baby["id"])
            add("user_id", owner["id"])
            addProperty("person_relation", "mother")
            addProperty("privilege", "admin")
            addProperty("is_creator", 1)
        }
        return baby
    }
}
