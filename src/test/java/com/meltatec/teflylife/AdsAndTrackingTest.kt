/*
 * Robolectric tests against the local server of LinkTestSupport. They cover how ad slots are laid
 * out under the remote config flag, the records of the first and daily open, the behaviour log the
 * server collects, and the install referrer broadcast. The ad test restores the remote config
 * default and the ad manager flag in finally, so the tests after it start with ads off.
 */
package com.meltatec.teflylife

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.Intent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.server.userLogs
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.utils.AbTestAssigner
import com.onemenaapp.teflylife.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.DailyOpenTracker
import unnamed.ForumPostAdapter
import unnamed.InstallReferrerReceiver
import unnamed.NativeAdPositions
import unnamed.OmAdManager
import unnamed.UserLogReporter

/** Ads (which load none here), analytics and the behaviour log. */
@RunWith(RobolectricTestRunner::class)
class AdsAndTrackingTest : LinkTestSupport() {

    /**
     * Polls the server's collected logs every 20 ms for up to 5 s, copying them under the state's
     * lock; on timeout it returns an empty list, so the caller's single fails.
     */
    private fun collected(): List<JsonObject> {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            synchronized(server.state) { server.state.userLogs.toList() }.let { if (it.isNotEmpty()) return it }
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun listsLayOutTheirAdSlotsWhileHomeHasAdsOn() {
        signIn()
        val posts = (1..12).map { ForumPost("p$it") }
        val positions = NativeAdPositions(app)
        // Before the home screen has run, insertAds returns the posts unchanged.
        assertEquals(posts, positions.insertAds(0, posts, ForumPost::class.java.name))

        val config = FirebaseRemoteConfig.getInstance()
        config.setDefaults(mapOf("is_show_ad" to 1L))
        try {
            open<HomeActivity>()
            val list = positions.insertAds(0, posts, ForumPost::class.java.name).map { it as ForumPost }
            // With ads on, the 12 posts grow to 16 items with a slot every four, at indices 1, 5,
            // 9 and 13; slots carry adPosition -1 and posts -2.
            assertEquals(listOf(1, 5, 9, 13), list.indices.filter { list[it].adPosition == -1 })
            assertEquals(posts, list.filter { it.adPosition == -2 })
            val adapter = ForumPostAdapter(true, positions).apply { addItems(1, list) }
            assertEquals(R.layout.item_om_native_ad_layout, adapter.getItemViewType(5))
            assertNotEquals(R.layout.item_om_native_ad_layout, adapter.getItemViewType(6))
        } finally {
            config.setDefaults(mapOf("is_show_ad" to 0L))
            OmAdManager.getInstance().isShowAd = false
        }
    }

    @Test
    fun theAppKeepsItsAbGroupItsFirstOpenAndTheDayItWasOpened() {
        val group = AbTestAssigner.getSavedAbTestGroup()
        // The group is assigned before sign-in, and the last assertion checks it survives the
        // splash and home screens.
        assertTrue(group in 0..3)
        signIn()
        // first_open_time stays 0 until the splash screen has run from the launcher intent.
        assertEquals(0L, App.getApi().prefs.getLong("first_open_time", 0L))
        open<SplashActivity>(Launcher.launcherIntent())
        assertNotEquals(0L, App.getApi().prefs.getLong("first_open_time", 0L))
        open<HomeActivity>()
        assertTrue(DailyOpenTracker.isOpenedToday())
        assertEquals(group, AbTestAssigner.getSavedAbTestGroup())
    }

    @Test
    fun behaviourEventsOfASignedInUserReachTheCollector() {
        // Cleared first, so only the events of this test are collected.
        synchronized(server.state) { server.state.userLogs.clear() }
        // Reported before sign-in; single below fails if this like also reaches the collector with
        // docId 5.
        UserLogReporter.reportLike("5", "topic")
        val me = signIn()
        UserLogReporter.reportClick("5", "topic")
        val event = collected().single { it["docId"].asString == "5" }
        assertEquals("click", event["action"].asString)
        // the event's time of day in 24 hours
        assertEquals(SimpleDateFormat("yyyyMMddHH", Locale.US).format(Date()), event["acTime"].asString.take(10))
        assertEquals(me["id"].asString, event["userId"].asString)
        assertEquals("5", event["docId"].asString)
        assertEquals("topic", event["docType"].asString)
        assertEquals("robolectric-device", event["devid"].asString)
        // A click carries no keyword, so kword is absent from the event.
        assertNull(event["kword"])
    }

    @Test
    fun thePlayStoresInstallReferrerIsHandedOnByTheAppsReceiver() {
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
            .setPackage(app.packageName).putExtra("referrer", "utm_source=friend"))
        // The broadcast is delivered on the main looper, so the looper is idled before the
        // referrer is read.
        ShadowLooper.idleMainLooper()
        assertEquals("utm_source=friend", InstallReferrerReceiver.installReferrer)
    }
}
