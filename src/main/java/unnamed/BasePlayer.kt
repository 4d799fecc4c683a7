/*
 * Abstract playlist player over a fixed list of MediaPlayerApi backends. Subclasses supply
 * playback control and may only write the progress and state properties. The base class keeps the
 * latest item change and the active backend.
 */
package unnamed

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem

abstract class BasePlayer<I : PlaylistItem>(
    val mediaPlayers: List<MediaPlayerApi<I>>
) {

    var playlist: PlaylistItemChange<out I>? = null

    /**
     * The JvmName renames keep the property getter from clashing with getCurrentItem() on the JVM,
     * so Java sees getCurrentPlayer/setCurrentPlayer.
     */
    @get:JvmName("getCurrentPlayer") @set:JvmName("setCurrentPlayer")
    var currentItem: MediaPlayerApi<I>? = null

    fun getCurrentItem(): MediaPlayerApi<I>? = currentItem

    /**
     * Starts as zeroed progress and PREPARING until a subclass updates it.
     */
    var playbackInfo: TransferProgress = TransferProgress(0L, 0, 0L)
        protected set

    var state: PlayerState = PlayerState.PREPARING
        protected set

    abstract fun setListener(listener: PlayerListener)

    open fun setup(listener: PlayerListener) = setListener(listener)

    /**
     * By default, teardown only delegates to previous().
     */
    open fun tearDown() = previous()

    abstract fun startPlayback(position: Long, pauseOnPrepare: Boolean)

    open fun onItemChanged(change: PlaylistItemChange<I>) {
        playlist = change
    }

    abstract fun setPlayWhenReady(playWhenReady: Boolean)

    abstract fun play()
    abstract fun pause()
    abstract fun stop()

    abstract fun release()

    abstract fun previous()

    abstract fun next()

    abstract fun skip()

    abstract fun seek(position: Long)

    abstract fun seek(position: Long, force: Boolean)

    abstract fun reset()
}

typealias PlaylistHandler<I> = BasePlayer<I>
