package com.meltatec.teflylife

// Not compiled yet, as HomeTestSupport: App comes into the build only with every class the Dagger
// component injects. Move the pending tests of issue 18 to src/test/java when App is in the build.

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Sharing, web pages, links, push and ads: the app as HomeTestSupport starts it, plus screens by intent. */
abstract class LinkTestSupport : HomeTestSupport() {

    protected val app: App get() = App.instance

    /** Forgets the activities started so far. */
    protected fun clearStarted() {
        while (Launcher.nextStarted() != null) Unit
    }

    /** The activity started last (taken off the list). */
    protected fun lastStarted(): Intent? = Launcher.nextStarted()

    /** The classes of the activities started so far (taken off the list). */
    protected fun started(): List<String?> = generateSequence { Launcher.nextStarted() }.map { it.component?.className }.toList()

    protected inline fun <reified T : Activity> open(intent: Intent = Intent(App.instance, T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    protected fun appLink(path: String): Uri = Uri.parse("teflylife://com.meltatec.teflylife/$path")
}
