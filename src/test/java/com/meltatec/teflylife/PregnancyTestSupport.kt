package com.meltatec.teflylife

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.server.StubServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.joda.time.LocalDate
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executor
import unnamed.RealmHelper

/**
 * Issue 11's test support: an empty store and preferences, network calls on the calling thread,
 * WorkManager on the calling thread, and the stand-in server with a logged-in user.
 */
object PregnancyTestSupport {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var server: StubServer
    lateinit var userId: String

    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
        val now = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(now), true))
        server = Launcher.server
        val user = server.state.newUser(false)
        userId = user["id"].asString
        UserHelper.getInstance().saveMySelf(MySelf().apply { setId(userId); setToken(server.state.newToken(user)) })
    }

    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("activity_baby_fund" to "", "activity_baby_fund_sa" to "", "custom_ad_config" to ""))
    }

    /** An unborn baby of the user, [pregnancyDays] into the pregnancy (its due date 281 days on), here and on the server. */
    fun pregnantBaby(pregnancyDays: Int, admin: Boolean = true): Baby {
        val due = LocalDate.now().plusDays(281 - pregnancyDays)
        val id = server.state.newId()
        server.state.babies[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", "Bump")
            addProperty("is_born", false)
            addProperty("due_date", due.toString())
        }
        server.state.relations += JsonObject().apply {
            addProperty("baby_id", id)
            addProperty("user_id", userId)
            addProperty("privilege", if (admin) "admin" else "normal")
        }
        val baby = Baby().apply {
            this.id = id
            name = "Bump"
            privilege = if (admin) "admin" else "normal"
            isBorn = false
            setDueDateLocalDate(due)
        }
        RealmHelper.save(baby)
        return baby
    }

    fun <T : Activity> open(cls: Class<T>, extras: Intent.() -> Unit): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply(extras)).setup().get()

    fun click(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The texts of the list's rows, laid out whole. */
    fun texts(list: RecyclerView): List<String> {
        ShadowLooper.idleMainLooper()
        list.measure(0, 0)
        list.layout(0, 0, 480, 20000)
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view is TextView && view.visibility == View.VISIBLE) texts += view.text.toString()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(list)
        return texts
    }

    /** The row of [list] that shows [text]. */
    fun row(list: RecyclerView, text: String): View {
        texts(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            var found = false
            fun find(view: View) {
                if (view is TextView && view.text.toString() == text) found = true
                if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
            }
            find(row)
            found
        }
    }
}
