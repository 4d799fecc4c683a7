package com.meltatec.teflylife

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltatec.teflylife.server.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): `mvn -B -q test -Dtest=StartApp`. The app boots as Android boots it,
 * with the manifest's application and then the activity of the launcher intent, against the stand-in
 * server; each screen that a screen starts is started in turn, and the first screen that stays is
 * printed. The class name matches none of the test patterns, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val screen = Launcher.launch()
        println(Launcher.describe(screen))
    }
}

/** Boots the app from its launcher intent; tests of the start use it too. */
object Launcher {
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
            val app = RuntimeEnvironment.getApplication()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        }

    /** The launcher intent as the home screen sends it, plus [extras]. */
    fun launcherIntent(extras: Intent.() -> Unit = {}): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
    }

    /** Starts the activity of [intent] through its whole start; null if its class is not in the build. */
    fun start(intent: Intent): Activity? {
        server
        val cls = runCatching { Class.forName(intent.component!!.className) }.getOrNull() ?: return null
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
    }

    /** [intent] as another process reads it: written to a Parcel and read back. */
    fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(App::class.java.classLoader) }
        } finally {
            parcel.recycle()
        }
    }

    /** The intent of the activity started last, taken off the list of started activities. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Starts the launcher activity with [intent], then each activity started after it, and returns
     * the last one; an intent whose activity class is not in the build is returned as it was sent.
     */
    fun launch(intent: Intent = launcherIntent()): Any {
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

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
