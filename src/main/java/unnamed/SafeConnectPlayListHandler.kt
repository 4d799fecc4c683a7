package unnamed

import android.app.Service
import android.content.Context
import android.os.Bundle
import com.devbrackets.android.playlistcore.components.mediasession.MediaSessionProvider
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.meltatec.teflylife.utils.NetworkUtils

/**
 * The audio service's playback handler: the playback controller, with a check of the connection
 * before a song plays from the network. Off Wi-Fi a song that is not downloaded waits for the
 * user's consent (AUDIO_WIFI_REQUIRED carries the action to send again); with no connection
 * NO_CONNECTION is posted. The variants without "safe" in their names play at once.
 */
class SafeConnectPlayListHandler private constructor(
    context: Context,
    serviceClass: Class<out Service>,
    playlistManager: MediaQueue,
    imageProvider: PlaylistArtworkProvider<MediaItemWrapper>,
    notificationFactory: NotificationFactory?,
    mediaSession: MediaSessionProvider?,
    notificationBuilder: NotificationBuilder?,
    audioFocusProvider: AudioFocusProvider<MediaItemWrapper>,
    itemChangeListener: ItemChangeListener<MediaItemWrapper>?
) : PlaylistPlaybackController<MediaItemWrapper, MediaQueue>(
    context, serviceClass, playlistManager, imageProvider, notificationFactory, mediaSession,
    notificationBuilder, audioFocusProvider, itemChangeListener
) {

    /** Plays the next item, wrapping at the end whatever the repeat mode. */
    override fun next() = reset()

    /** Plays the item before the current one (the controller's pause() steps back). */
    override fun previous() = super.pause()

    override fun tearDown() = super.previous()

    /** Pauses a playing item, resumes a paused one, or else starts the current item. */
    override fun pause() {
        when {
            isPlaying() -> setPlayWhenReady(false)
            currentItem != null && state == PlayerState.PAUSED -> play()
            else -> startPlayback(0, false)
        }
    }

    override fun stop() = release()

    /** Starts the current item at [position]; with [force] it is prepared and left paused. */
    override fun seek(position: Long, force: Boolean) = startPlayback(position, force)

    fun seekSafely(position: Long, playWhenReady: Boolean) {
        if (canPlay(playlistManager.getCurrentItem(), AudioPlaylistManager.BundleAction("play"))) {
            seek(position, playWhenReady)
        }
    }

    fun playNext() {
        val next = with(playlistManager) { getItem(if (currentPosition + 1 < count) currentPosition + 1 else 0) }
        if (canPlay(next, AudioPlaylistManager.BundleAction("next"))) next()
    }

    fun playUrl(url: String) {
        val item = playlistManager.findItemByUrl(url) ?: return
        playlistManager.currentPosition = playlistManager.getItemsList().indexOf(item)
        startPlayback(0, false)
    }

    fun playUrlSafely(url: String) {
        val retry = AudioPlaylistManager.BundleAction("play_item", Bundle().apply { putString("url", url) })
        if (canPlay(playlistManager.findItemByUrl(url), retry)) playUrl(url)
    }

    private fun canPlay(item: MediaItemWrapper?, retry: AudioPlaylistManager.BundleAction): Boolean {
        if (item == null || item.downloaded || NetworkUtils.isWifiConnected(appContext)) return true
        if (NetworkUtils.isNetworkConnected(appContext)) {
            RxBus.get().post("AUDIO_WIFI_REQUIRED", retry)
        } else {
            RxBus.get().post("NO_CONNECTION", "audio")
        }
        return false
    }

    class Builder(
        context: Context,
        serviceClass: Class<out Service>,
        playlistManager: MediaQueue,
        imageProvider: PlaylistArtworkProvider<MediaItemWrapper>
    ) : PlaylistControllerBuilder<MediaItemWrapper, MediaQueue>(context, serviceClass, playlistManager, imageProvider) {
        fun build() = SafeConnectPlayListHandler(
            appContext, serviceClass, playlistManager, imageProvider, notificationFactory, mediaSessionHolder,
            notificationBuilder, audioFocusProvider ?: AudioFocusHandler(appContext), itemChangeListener
        )
    }
}
