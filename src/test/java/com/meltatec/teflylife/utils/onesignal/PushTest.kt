/*
 * Drives push handling through OneSignal's entry points under Robolectric: changeSubscription for
 * binding, receive for an arriving payload and open for a tapped notification, plus the FCM
 * service's token callback. push builds payloads whose launch URL is either an app link or a web
 * URL, with an optional type. Judging by the dropped-message test, receive's second argument is
 * whether the app is open. Its non-null return is the notification shown, and the tests count
 * those notifications in the system tray. Refreshes listens on the RxBus tags an in-app push
 * posts, so a test can see which refreshes were requested.
 */
package com.meltatec.teflylife.utils.onesignal

import com.meltatec.teflylife.Launcher.signIn
import android.app.NotificationManager
import android.net.Uri
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.LinkTestSupport
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.utils.firebase.FCMMessagingService
import com.onesignal.OSNotificationPayload
import com.onesignal.OSSubscriptionState
import com.onesignal.OneSignal
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/** Push: binding the device, pushes arriving, dropped and opened, and the FCM token. */
@RunWith(RobolectricTestRunner::class)
class PushTest : LinkTestSupport() {

    /**
     * A path that does not start with http becomes an app link; a type, when given, becomes
     * {"type": ...} in additionalData, which otherwise stays null.
     */
    private fun push(path: String, type: String? = null) = OSNotificationPayload().apply {
        launchURL = if (path.startsWith("http")) path else appLink(path).toString()
        additionalData = type?.let { JSONObject().put("type", it) }
    }

    /**
     * The notifications currently posted, as kept by the shadow NotificationManager.
     */
    private val tray get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Records bus events in their order of arrival; only the reply event keeps its argument.
     */
    class Refreshes {
        val seen = ArrayList<String>()

        @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("need_refresh_doctor_reply")])
        fun reply(inquiryId: String) {
            seen += "reply $inquiryId"
        }

        @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("need_refresh_message_count")])
        fun count(marker: String) {
            seen += "count"
        }
    }

    @Test
    fun theDeviceIsBoundToTheUserOnceItSubscribes() {
        val me = signIn()
        assertFalse(UserHelper.getInstance().isBindPushService)
        // Subscribing as player-7 stores that id as the user's onesignal_id on the server and
        // marks the device as bound.
        OneSignal.changeSubscription(OSSubscriptionState("player-7", true))
        assertEquals("player-7", server.state.settingsOf(me)["onesignal_id"].asString)
        assertTrue(UserHelper.getInstance().isBindPushService)
    }

    @Test
    fun aPushArrivingInTheAppRefreshesWhatItConcerns() {
        signIn()
        // Unregistered in finally, so pushes from later tests can't reach this instance on the
        // shared bus.
        val refreshes = Refreshes().also { RxBus.get().register(it) }
        try {
            OneSignal.receive(push("patient_inquiry/7"), true)
            OneSignal.receive(push("forum_post?post_id=5"), true)
            OneSignal.receive(push("article?article_id=3"), true)
            idleMainLooper()
            // Three pushes produce two refreshes, the reply refresh carrying 7 and one count
            // refresh, yet all three pushes appear in the tray.
            assertEquals(listOf("reply 7", "count"), refreshes.seen)
            assertEquals(3, tray.size)
        } finally {
            RxBus.get().unregister(refreshes)
        }
    }

    @Test
    fun aMessagePushIsDroppedWhileTheAppIsOpenUnlessItIsAForumMessage() {
        // A message-tab push with the app open is dropped (null); the same push with the app
        // closed, or a forum message with the app open, is shown.
        assertNull(OneSignal.receive(push("home?tab=message"), true))
        assertTrue(tray.isEmpty())
        assertNotNull(OneSignal.receive(push("home?tab=message"), false))
        assertNotNull(OneSignal.receive(push("home?tab=message&type=forum"), true))
        assertEquals(2, tray.size)
    }

    @Test
    fun openingAPushStartsTheAppAtItsLinkOrOpensItsPageInTheApp() {
        val shown = OneSignal.receive(push("home?tab=forum", "forum"), false)!!
        clearStarted()
        // Opening a shown push starts the splash screen with the link as its redirect, the push
        // type and not_log_open set, and removes the notification from the tray.
        OneSignal.open(shown)
        val splash = lastStarted()!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(appLink("home?tab=forum").toString(), splash.getStringExtra("teflylife_redirect_url"))
        assertEquals("forum", splash.getStringExtra("notification_type"))
        assertTrue(splash.getBooleanExtra("not_log_open", false))
        assertTrue(tray.isEmpty())

        // A push with a web URL opens a view of that URL instead of the splash screen.
        OneSignal.open(OneSignal.receive(push("https://webapp.example/news"), true)!!)
        assertEquals(Uri.parse("https://webapp.example/news"), lastStarted()!!.data)
    }

    @Test
    fun aNewFcmTokenIsRegisteredForThisDevice() {
        // The new token is stored on the server under robolectric-device along with the whole
        // hours of the raw UTC offset; for example 19_800_000 ms / 3_600_000 gives 5.
        Robolectric.buildService(FCMMessagingService::class.java).get().onNewToken("fcm-1")
        val device = server.state.devices.getValue("robolectric-device")
        assertEquals("fcm-1", device["device_token"].asString)
        assertEquals(TimeZone.getDefault().rawOffset / 3_600_000, device["time_zone"].asInt)
    }
}
