/*
 * Extends MediaQueue so that, off Wi-Fi, next and previous skip items that are not downloaded, and
 * turns player commands into Intents started on serviceClass(). handleBundleAction maps a string
 * action onto playNext, playPrevious or a play intent. Next and previous go through cached
 * PendingIntents, while play requests build a fresh Intent each time. Play intents sent from here
 * carry an extra that marks Wi-Fi as ignored, except those sent by playUrl.
 */
package unnamed

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.meltatec.teflylife.utils.NetworkUtils

class AudioPlaylistManager(application: Application) : MediaQueue(application) {
    /**
     * Built lazily on first playNext; it shares request code 0 with the previous intent, and the
     * two stay separate PendingIntents because their actions differ.
     */
    private val nextPendingSharpIntent: PendingIntent by lazy {
        Intent(application, serviceClass()).apply {
            action = ACTION_NEXT_IGNORE_ITEM
        }.let { PendingIntent.getService(application, 0, it, PendingIntent.FLAG_UPDATE_CURRENT) }
    }

    private val previousPendingSharpIntent: PendingIntent by lazy {
        Intent(application, serviceClass()).apply {
            action = ACTION_PREVIOUS_IGNORE_ITEM
        }.let { PendingIntent.getService(application, 0, it, PendingIntent.FLAG_UPDATE_CURRENT) }
    }

    private fun playNext() =
        sendPendingIntent(nextPendingSharpIntent)

    private fun playPrevious() =
        sendPendingIntent(previousPendingSharpIntent)

    fun playUrl(url: String) {
        Intent(context(), serviceClass()).apply {
            action = ACTION_PLAY_ITEM
            val dataBundle = Bundle().apply { putString(ACTION_EXTRA_MEDIA_URL, url) }
            putExtras(dataBundle)
        }.also(context()::startService)
    }

    private fun sendPlayItemIntent(itemUrl: String) {
        Intent(context(), serviceClass()).apply {
            action = ACTION_PLAY_ITEM
            val dataBundle = Bundle().apply {
                putString(ACTION_EXTRA_MEDIA_URL, itemUrl)
                putBoolean(ACTION_EXTRA_IGNORE_WIFI, true)
            }
            putExtras(dataBundle)
        }.also(context()::startService)
    }

    private fun sendPlayIntent(position: Long, executeCallbacks: Boolean) {
        Intent(context(), serviceClass()).apply {
            action = Intents.action()

            putExtra(Intents.positionExtra(), position)
            putExtra(Intents.flagExtra(), executeCallbacks)
            val dataBundle = Bundle().apply { putBoolean(ACTION_EXTRA_IGNORE_WIFI, true) }
            putExtras(dataBundle)
        }.also(context()::startService)
    }

    /**
     * On Wi-Fi, or with nothing current, the plain queue order applies; otherwise the current item
     * must be a MediaItemWrapper, since the cast throws ClassCastException for any other type.
     */
    override fun getNextItem(): MediaItemWrapper? {
        if (NetworkUtils.isWifiConnected(context()) || currentItem() == null) {
            return super.getNextItem()
        }
        return resolveNextItem(currentItem()!! as MediaItemWrapper)
    }

    /**
     * Mirrors getNextItem in the backward direction, with the same Wi-Fi rule and cast.
     */
    override fun getPreviousItem(): MediaItemWrapper? {
        if (NetworkUtils.isWifiConnected(context()) || currentItem() == null) {
            return super.getPreviousItem()
        }
        return resolvePreviousItem(currentItem()!! as MediaItemWrapper)
    }

    // Skips items that are not downloaded; gives up once it comes back to the current item
    private fun resolvePreviousItem(currentItem: MediaItemWrapper?): MediaItemWrapper? {
        return super.getPreviousItem().let {
            when {
                it == null || it == currentItem -> null
                it == null || !it.downloaded -> {
                    resolvePreviousItem(currentItem)
                }
                else -> it
            }
        }
    }

    // Skips items that are not downloaded; gives up once it comes back to the current item
    private fun resolveNextItem(currentItem: MediaItemWrapper?): MediaItemWrapper? {
        return super.getNextItem().let {
            when {
                it == null || it == currentItem -> null
                it == null || !it.downloaded -> {
                    resolveNextItem(currentItem)
                }
                else -> currentMediaItem()
            }
        }
    }


    /**
     * Unknown actions are ignored; play_item does nothing unless the bundle holds a url string.
     */
    fun handleBundleAction(bundleAction: BundleAction) {
        when (bundleAction.action) {
            "play_item" -> {
                bundleAction.bundle?.getString("url")?.let { sendPlayItemIntent(it) }
            }
            "previous" -> playPrevious()
            "next" -> playNext()
            "play", "play_pause" -> {
                // play and play_pause share one request, so a toggle is not told apart from a
                // plain play here.
                sendPlayIntent(0L, false)
            }
        }
    }

    /**
     * Pairs a command string with optional data; only play_item reads the bundle, under the key
     * url.
     */
    data class BundleAction(
        val action: String,
        val bundle: Bundle? = null
    )

    /**
     * Action names and extra keys put on the Intents addressed to serviceClass().
     */
    companion object {
        private const val ACTION_NEXT_IGNORE_ITEM = "action_next_ignore_item"
        private const val ACTION_PREVIOUS_IGNORE_ITEM = "action_previous_ignore_item"
        private const val ACTION_PLAY_ITEM = "action_play_item"
        private const val ACTION_EXTRA_MEDIA_URL = "action_extra_media_url"
        private const val ACTION_EXTRA_IGNORE_WIFI = "action_extra_ignore_wifi"
    }
}
