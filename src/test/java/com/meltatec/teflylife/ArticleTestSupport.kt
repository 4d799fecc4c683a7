package com.meltatec.teflylife

// Not compiled yet: the article, search, collection, food, can-do/can-eat and park screens come
// into the build with App (see StartTest). Move this file and the tests of ui/article, ui/search,
// ui/food, ui/doeat and ui/park to src/test/java then.

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.LoginBindings
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.loginBindings
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.realm.Realm
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The article area's tests: an empty store, a user on the stand-in server, Rx run in the test. */
object ArticleTestSupport {
    /** Delays and click throttles wait on this clock; requests and main-thread work run at once. */
    lateinit var clock: TestScheduler

    val app: Application get() = RuntimeEnvironment.getApplication()

    val api: Api get() = App.api.getApi()

    fun setUp(bound: Boolean = false) {
        clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
        signIn(bound)
    }

    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** A new user of the server signed in on this device; [bound] to a Facebook account. */
    private fun signIn(bound: Boolean): MySelf {
        val state = Launcher.server.state
        val user = synchronized(state) { state.newUser(anonymous = !bound) }
        val token = synchronized(state) { state.newToken(user) }
        return MySelf().apply {
            setId(user["id"].asString)
            setToken(token)
            if (bound) loginBindings = LoginBindings().apply { facebook = true }
        }.also { UserHelper.getInstance().saveMySelf(it) }
    }

    /** Lets throttled clicks and delays pass, then runs what the main thread has queued. */
    fun later() {
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The seeded article titled [title], as the server's search finds it. */
    fun article(title: String): Article =
        api.searchArticles2(title, 1, 20).blockingFirst().body()!!.data.first { it.title == title }

    fun <T : Activity> start(cls: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply(extras)).setup().get().also { later() }

    /**
     * The screen laid out on a tall phone screen, so that every list row exists; twice, as pages
     * and rows that the first pass adds load and lay out in the second.
     */
    fun layOut(root: View): View {
        repeat(2) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 8000)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return root
    }

    fun screen(activity: Activity): View = layOut(activity.window.decorView)

    /** The texts the view shows, top to bottom. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view showing exactly [text] in [root]. */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text?.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { viewWithText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The row of [list] that holds [view]. */
    fun rowOf(list: RecyclerView, view: View): View {
        var row = view
        while (row.parent !== list) row = row.parent as View
        return row
    }

    fun click(view: View) {
        view.performClick()
        later()
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
