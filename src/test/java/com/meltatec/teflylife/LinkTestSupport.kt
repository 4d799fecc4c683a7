/*
 * Base for link, sharing, push and ad tests on HomeTestSupport's setup. Every helper reads
 * Launcher.nextStarted, which takes each intent off the list as it returns it. So clearStarted,
 * lastStarted and started all consume one shared list, and each sees only what the others left.
 */
package com.meltatec.teflylife

import android.content.Intent
import android.net.Uri

/** Sharing, web pages, links, push and ads: the app as HomeTestSupport starts it, and the screens it starts. */
abstract class LinkTestSupport : HomeTestSupport() {

    protected val app: App get() = App.instance

    /** Forgets the activities started so far. */
    protected fun clearStarted() {
        // The empty body is intended: each check pops one started intent until none is left.
        while (Launcher.nextStarted() != null) Unit
    }

    /** The activity started last (taken off the list). */
    protected fun lastStarted(): Intent? = Launcher.nextStarted()

    /** The classes of the activities started so far (taken off the list). */
    protected fun started(): List<String?> = generateSequence { Launcher.nextStarted() }.map { it.component?.className }.toList()

    /**
     * A deep link under the app's teflylife scheme and package host, with path appended.
     */
    protected fun appLink(path: String): Uri = Uri.parse("teflylife://com.meltatec.teflylife/$path")
}
