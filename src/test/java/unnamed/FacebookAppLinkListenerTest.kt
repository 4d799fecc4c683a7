/*
 * Feeds FacebookAppLinkListener's deferred-link callback first a null and then a real AppLinkData.
 * It checks that only the real link reaches a subscriber on the "facebook_app_link" RxBus tag, and
 * that it arrives as the very same instance. The subscriber is registered inside the test and
 * unregistered in tearDown, so the process-wide bus from RxBus.get() keeps no hold on it
 * afterwards.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.facebook.applinks.AppLinkData
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A deferred Facebook app link reaches the "facebook_app_link" bus subscriber (HomeActivity's job). */
@RunWith(RobolectricTestRunner::class)
class FacebookAppLinkListenerTest {

    class LinkSubscriber {
        val links = ArrayList<AppLinkData>()

        /**
         * Delivery is on the main thread, which is why the test idles the main looper before
         * checking.
         */
        @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("facebook_app_link")])
        fun onAppLink(link: AppLinkData) {
            links.add(link)
        }
    }

    private val subscriber = LinkSubscriber()

    @After
    fun tearDown() {
        RxBus.get().unregister(subscriber)
    }

    @Test
    fun deferredLinkIsPostedToSubscriberAndNullIsNot() {
        RxBus.get().register(subscriber)
        val applink = Bundle().apply { putString("target_url", "teflylife://home?tab=forum") }
        // Builds the link from an intent's al_applink_data bundle, with target_url becoming its
        // target URI.
        val link = AppLinkData.createFromAlApplinkData(Intent().putExtra("al_applink_data", applink))!!

        // The null comes first; the count of one below shows it was not posted.
        FacebookAppLinkListener().onDeferredAppLinkDataFetched(null)
        FacebookAppLinkListener().onDeferredAppLinkDataFetched(link)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, subscriber.links.size)
        // Identity, not equality: the listener posts the object it received.
        assertTrue(subscriber.links[0] === link)
        assertEquals("teflylife://home?tab=forum", subscriber.links[0].targetUri.toString())
    }
}
