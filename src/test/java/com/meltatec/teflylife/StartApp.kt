/*
 * Boots and drives the app under Robolectric for every test in the package. Launcher starts the
 * stub server once, publishes its URL as a system property, and re-puts the device id each time
 * the server is touched. It starts activities from intents and follows each started intent to the
 * next screen, reading what a screen shows from its view tree. A test calls setUp first: it routes
 * Rx onto the test thread, empties the store and can make WorkManager run inline. It then signs in
 * and opens screens, and finally calls tearDown to put back the global state that setUp and the
 * tests changed. StartApp itself only launches the app and prints the screen it settles on.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.LoginBindings
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.loginBindings
import com.meltatec.teflylife.server.StubServer
import com.onesignal.OSSubscriptionState
import com.onesignal.OneSignal
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.realm.Realm
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.joda.time.DateTimeUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The start command (README): `mvn -B -q test -Dtest=StartApp`. The app boots as Android boots it,
 * with the manifest's application and then the activity of the launcher intent, against the stand-in
 * server; each screen that a screen starts is started in turn, and the first screen that stays is
 * printed. The class name matches none of the test patterns, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Asserts nothing, so it passes whenever the launch does not throw. What it yields is the
     * printed line.
     */
    @Test
    fun start() {
        // On a fresh install this follows the splash screen to the login screen and returns the
        // login activity, because that screen starts nothing further.
        val screen = Launcher.launch()
        println(Launcher.describe(screen))
    }
}

/**
 * Boots the app from its launcher intent; the tests start, sign in, open screens and read them
 * through it too.
 */
object Launcher {
    /**
     * This is read on every access, so it is always the application Robolectric made for the
     * running test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Delays and click throttles wait on this clock in a test that [setUp] gave one. */
    lateinit var clock: TestScheduler

    /** The screens that [open] started since the test's [setUp], for a test to close. */
    val opened = ArrayList<ActivityController<*>>()

    /**
     * The lazy block runs at most once for this object, so one server serves every test that
     * shares it. The URL property is set before the first caller gets the server back.
     */
    private val started: StubServer by lazy {
        StubServer.start().also { System.setProperty("teflylife.server.url", it.url) }
    }

    /**
     * The stand-in server. Each test that reaches it also gets the device id, which Robolectric leaves
     * out and which the anonymous-user call sends: without it UserTokenInterceptor fails between
     * closing and opening its lock, and the next request of any later test waits forever.
     */
    val server: StubServer
        get() = started.also {
            // This runs on every access, not once like the lazy start, because each test gets
            // fresh secure settings that no longer hold the id.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        }

    /** The launcher intent as the home screen sends it, plus [extras]. */
    fun launcherIntent(extras: Intent.() -> Unit = {}): Intent =
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)

    /** Starts the activity of [intent] through its whole start; null if its class is not in the build. */
    fun start(intent: Intent): Activity? {
        // Touching the server first means it is running and the device id exists before the
        // activity makes its first request.
        server
        // Fails with a NullPointerException if the intent names no explicit component. A class
        // that cannot be loaded gives null instead of an exception.
        val cls = runCatching { Class.forName(intent.component!!.className) }.getOrNull() ?: return null
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // whatever it starts in those steps is already recorded.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
    }

    /** [intent] as another process reads it: written to a Parcel and read back. */
    fun parceled(intent: Intent): Intent {
        // The intent is written and read back through a real Parcel, so its extras must survive
        // marshalling as they would across processes.
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            // Rewinds to the start; without this the read would begin after the written data and
            // find nothing.
            parcel.setDataPosition(0)
            // Without the app's class loader, Parcelable extras of app classes could not be
            // unmarshalled when they are read.
            return Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(App::class.java.classLoader) }
        } finally {
            // Recycled in finally, so the parcel is returned even when writing or reading throws.
            parcel.recycle()
        }
    }

    /** The intent of the activity started last, taken off the list of started activities. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Starts the launcher activity with [intent], then each activity started after it, and returns
     * the last one; an intent whose activity class is not in the build is returned as it was sent.
     */
    fun launch(intent: Intent = launcherIntent()): Any {
        // The loop runs at least once because `next` starts as the given intent. It ends only when
        // a screen starts nothing more, or when an intent's class is missing, in which case that
        // intent is returned.
        var screen: Any = intent
        var next: Intent? = intent
        while (next != null) {
            screen = start(next) ?: return next
            next = nextStarted()
        }
        return screen
    }

    /** The screen's name and the texts it shows, top to bottom. */
    fun describe(screen: Any): String = when (screen) {
        is Activity -> screen.javaClass.simpleName + ": " + texts(screen.window.decorView).joinToString(" | ")
        is Intent -> "${screen.component?.className} (not in the build), extras ${screen.extras?.keySet()}"
        else -> screen.toString()
    }

    /** The texts [view] shows, top to bottom; with [hidden], every text under it, shown or not, blank too. */
    fun texts(view: View, hidden: Boolean = false): List<String> = when {
        // A view that is not VISIBLE hides its whole subtree. For example, a GONE layout holding a
        // TextView "Hi" gives [] normally and ["Hi"] with hidden=true.
        !hidden && view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped unless hidden is set. A null text is dropped in both cases.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { hidden || it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), hidden) }
        else -> emptyList()
    }

    /**
     * A test's start: Rx on the test's thread (requests, main-thread work and, unless [clock] gives
     * the test a [Launcher.clock] to turn, delays at once), the stand-in server and an empty store;
     * with [work], WorkManager on the calling thread, its delays left to the test.
     */
    fun setUp(clock: Boolean = false, work: Boolean = false) {
        // Only the computation scheduler gets the test clock, because RxJava's delay, interval and
        // throttle operators run on computation by default. Trampoline runs each task at once on
        // the calling thread.
        val computation = if (clock) TestScheduler().also { this.clock = it } else Schedulers.trampoline()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { computation }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Touched here so the server is running and the device id is set before the test's first
        // request.
        server
        // Cleared at the start of each test rather than in tearDown, so a test can still reach its
        // screens after it fails.
        opened.clear()
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
        if (work) {
            // An executor that runs each task inline, so enqueued work and WorkManager's own
            // bookkeeping finish before the enqueue call returns.
            val now = Executor { it.run() }
            val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
            // The last argument asks for a test database. setDelegate makes
            // WorkManager.getInstance hand out this instance from then on.
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(now), true))
        }
    }

    /** A test's end: Rx's own schedulers, the system's clock, no push subscription, no fund campaigns. */
    fun tearDown() {
        // reset() drops every handler, including the scheduler handlers that setUp installed.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        // Undoes the fixed clock that VaccineTestSupport.runAtPlannedTime sets.
        DateTimeUtils.setCurrentMillisSystem()
        // A test that gave the device a push id does not leave it for the next test.
        OneSignal.subscriptionState = OSSubscriptionState(null, false)
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("activity_baby_fund" to "", "activity_baby_fund_sa" to "", "custom_ad_config" to ""))
    }

    /**
     * A new user of the server signed in on this device; its record on the server. An [anonymous]
     * one is made by the app's own first call, as on a fresh install; else a user named [name],
     * [bound] to a Facebook account, is saved as a login saves it (MySelf and its token).
     */
    fun signIn(name: String? = null, bound: Boolean = false, anonymous: Boolean = name == null && !bound): JsonObject {
        // The server's state is shared with the server's request threads, which is why the user
        // and token are made inside synchronized blocks on it.
        val state = server.state
        // By default a call is anonymous only when it passes neither a name nor bound.
        if (anonymous) {
            // Any API call makes the app create its anonymous user first. Its id is then read from
            // UserHelper, and getValue throws if the server holds no record for it.
            App.instance.api.getMyRelatedBabies().blockingFirst()
            return state.users.getValue(UserHelper.getInstance().userId!!)
        }
        val user = synchronized(state) { state.newUser(anonymous = false) }
        if (name != null) user.addProperty("name", name)
        // Assumes a new user record already holds a login_bindings object; without one this line
        // throws.
        if (bound) user["login_bindings"].asJsonObject.addProperty("facebook", true)
        // The saved id and token are the server record's own, so the app's later requests
        // authenticate as this user.
        UserHelper.getInstance().saveMySelf(MySelf().apply {
            setId(user["id"].asString)
            setName(name)
            setToken(synchronized(state) { state.newToken(user) })
            if (bound) loginBindings = LoginBindings().apply { facebook = true }
        })
        return user
    }

    /** Starts the activity [T] with [intent] (plus [extras]) through its whole start, then runs what it posted. */
    inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java), extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(T::class.java, intent.apply(extras)).also { opened += it }.setup().get()
            .also { ShadowLooper.idleMainLooper() }

    /** Lets throttled clicks and delays on [clock] pass, then runs what the main thread has queued. */
    fun later() {
        // clock exists only after setUp(clock = true); otherwise the lateinit read throws. One
        // second covers only throttles and delays that are no longer than that.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
    }

    /** The device's active network: connected, of [type] (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE). */
    fun network(type: Int) {
        // The arguments are detailed state, network type, subtype 0, available, and connected
        // state.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }
}
