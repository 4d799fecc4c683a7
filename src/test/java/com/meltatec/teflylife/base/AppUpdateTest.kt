/*
 * Drives the update offers that SettingActivity and AppUpdateHelper build from Firebase Remote
 * Config defaults, and reads the shown dialogs through Robolectric's ShadowDialog. Each test sets
 * the config defaults before it opens the screen or asks for the offer.
 * FirebaseRemoteConfig.getInstance returns one shared instance, so the @After hook puts back a
 * configuration that offers nothing before the next test runs.
 */
package com.meltatec.teflylife.base

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meltatec.teflylife.FamilyTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ui.discovery.SettingActivity
import com.meltatec.teflylife.utils.AppUpdateHelper
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/** The update offers of the remote config, as the screens show them. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest : FamilyTestSupport() {

    private val config = FirebaseRemoteConfig.getInstance()

    /**
     * Resets the three keys these tests change, so the next test starts with no forced update and
     * no version to offer.
     */
    @After
    fun noUpdate() = config.setDefaults(mapOf("update_forced" to "0", "latest_version" to "", "last_version_config" to ""))

    /**
     * Picks the most recently shown dialog that has the update title view and skips other dialogs
     * the screen has shown; last throws if no such dialog exists.
     */
    private fun updateDialog() = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.tvUpdateTitle) != null }

    @Test
    fun aForcedUpdateCannotBeIgnoredAndAnIgnoredOfferStaysAway() {
        signIn()
        // An update_forced value of 2 gives an offer whose ignore button is INVISIBLE, so the user
        // cannot dismiss it.
        config.setDefaults(mapOf("update_forced" to "2", "update_title" to "Update now"))
        open<SettingActivity>()
        val forced = updateDialog()
        assertEquals("Update now", forced.findViewById<TextView>(R.id.tvUpdateTitle).text.toString())
        assertEquals(View.INVISIBLE, forced.findViewById<View>(R.id.tvIgnoreUpdate).visibility)

        // With update_forced 1 and latest_version 5.0.0, the settings row reads as a new version
        // and isUpdateRequired is true. Ignoring the offer closes it and makes isUpdateRequired
        // false afterwards.
        config.setDefaults(mapOf("update_forced" to "1", "latest_version" to "5.0.0"))
        val settings = open<SettingActivity>()
        assertEquals("New version available", settings.findViewById<TextView>(R.id.tvVersionName).text.toString())
        assertTrue(AppUpdateConfig.isUpdateRequired())
        settings.findViewById<View>(R.id.layoutAppUpdate).performClick()
        val offer = updateDialog()
        assertTrue(offer.isShowing)
        offer.findViewById<View>(R.id.tvIgnoreUpdate).performClick()
        // Runs the work the click queued on the main looper before the dialog's state is read.
        idleMainLooper()
        assertFalse(offer.isShowing)
        assertFalse(AppUpdateConfig.isUpdateRequired())
    }

    @Test
    fun aNewerLastVersionIsOfferedWithItsLinkAndAnOlderOneIsNot() {
        signIn()
        val screen = open<SettingActivity>()
        // Sets last_version_config to a JSON record whose version is compared with the installed
        // one. The installed version lies between 4.2.1 and 4.10.0, so 4.2.1 gives no dialog and
        // 4.10.0 gives one. The versions are therefore compared part by part as numbers, because
        // as plain strings 4.10.0 would sort before 4.2.1.
        fun lastVersion(version: String) = config.setDefaults(mapOf("last_version_config" to
            """{"version":"$version","message":"Faster uploads","action":"https://store.example/tefly","isForce":true}"""))
        // Counts the dialogs shown so far, so the first check proves that no new dialog appeared
        // for the older version.
        val shown = ShadowDialog.getShownDialogs().size
        lastVersion("4.2.1")
        AppUpdateHelper.showUpdateDialog(screen)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        lastVersion("4.10.0")
        AppUpdateHelper.showUpdateDialog(screen)
        val offer = latestAlert()
        assertEquals("Faster uploads", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After the positive answer the offer is still showing, and the started activity is an
        // ACTION_VIEW of the record's action value.
        answerDialog(positive)
        assertTrue(offer.isShowing)
        val link = Launcher.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://store.example/tefly", link.dataString)
    }
}
