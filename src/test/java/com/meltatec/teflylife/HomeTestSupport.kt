package com.meltatec.teflylife

import com.facebook.login.LoginManager
import com.google.gson.JsonObject
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.server.StubServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.junit.After
import org.junit.Before

/**
 * Login, network and Home tests: the app as its manifest starts it, against Launcher's stand-in
 * server (shared by the tests, so they make their own users), with Rx on the test's thread, an
 * empty store, the device's id and no Facebook session left over.
 */
abstract class HomeTestSupport {
    protected val server: StubServer get() = Launcher.server

    @Before
    fun startClean() {
        Launcher.server
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
        LoginManager.getInstance().logOut()
    }

    @After
    fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Makes the app's first call, which signs in a new anonymous user; returns the server's record. */
    protected fun signIn(): JsonObject {
        App.instance.api.getMyRelatedBabies().blockingFirst()
        return server.state.users.getValue(UserHelper.getInstance().userId!!)
    }

    /** A baby on the server that [owner] created. */
    protected fun serverBaby(owner: JsonObject, name: String): JsonObject {
        val state = server.state
        val baby = JsonObject().apply {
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
