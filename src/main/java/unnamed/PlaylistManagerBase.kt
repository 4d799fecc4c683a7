package unnamed

import android.app.Application
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The playlist as the app and its playback service share it: the position in the items, the
 * players the service picks from, the last state, item and progress that the playback handler
 * reported (handed on to the screens' listeners and filters), and the commands that start the
 * service.
 */
abstract class PlaylistManagerBase<I : PlaylistItem>(
    protected val application: Application,
    protected val mediaServiceClass: Class<out Service>
) : ItemFilter {

    /** The media players the playback handler chooses from; the service adds and releases them. */
    val playlist: MutableList<MediaPlayerApi<I>> = ArrayList()
    val delegates: MutableList<MediaPlayerApi<I>> get() = playlist

    /** The index of the current item; -1 when there is none. */
    var currentPosition = -1
    var playbackPosition = 0L

    private var handler: BasePlayer<I>? = null
    private var statusListener: PlaylistListener2<I>? = null
    private val listeners = CopyOnWriteArrayList<PlaybackListener<I>>()
    private val filters = CopyOnWriteArrayList<ItemFilter>()
    private var state = PlayerState.STOPPED
    private var change: PlaylistItemChange<I>? = null
    private var progress: TransferProgress? = null

    abstract val count: Int

    abstract fun getItem(index: Int): I?

    open fun getCurrentItem(): I? = if (currentPosition in 0 until count) getItem(currentPosition) else null

    fun currentItem(): I? = getCurrentItem()

    fun containsItem(item: I?): Boolean = item != null && (0 until count).any { getItem(it) == item }

    open fun isNextAvailable(): Boolean = currentPosition + 1 < count

    open fun isPreviousAvailable(): Boolean = currentPosition > 0

    val hasNext: Boolean get() = isNextAvailable()
    val hasPrevious: Boolean get() = isPreviousAvailable()

    /** Moves to the next item; past the last one there is no current item. */
    open fun next(): I? {
        currentPosition = if (currentPosition + 1 < count) currentPosition + 1 else -1
        return getCurrentItem()
    }

    open fun previous(): I? {
        currentPosition = maxOf(currentPosition - 1, 0)
        return getCurrentItem()
    }

    /** The playback handler that plays this playlist, while the service runs. */
    fun setListener(handler: BasePlayer<I>?) {
        this.handler = handler
    }

    fun getListener(): PlaylistListener2<I>? = statusListener

    fun setStatusListener(listener: PlaylistListener2<I>?) {
        statusListener = listener
    }

    fun addListener(listener: PlaybackListener<I>) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: PlaybackListener<I>) {
        listeners.remove(listener)
    }

    fun addFilter(filter: ItemFilter) {
        if (filter !in filters) filters.add(filter)
    }

    fun removeFilter(filter: ItemFilter) {
        filters.remove(filter)
    }

    fun playbackState(): PlayerState = state

    fun currentChange(): PlaylistItemChange<I>? = change

    fun transferProgress(): TransferProgress? = progress

    fun setState(state: PlayerState) {
        this.state = state
        listeners.forEach { it.onPlaybackStateChanged(state) }
    }

    fun onItemChanged(item: I?, hasPrevious: Boolean, hasNext: Boolean) {
        change = PlaylistItemChange(item, hasPrevious, hasNext)
        listeners.forEach { it.onMediaChanged(item, hasPrevious, hasNext) }
    }

    override fun accept(transferProgress: TransferProgress): Boolean {
        progress = transferProgress
        filters.forEach { it.accept(transferProgress) }
        return false
    }

    /**
     * Has the service play the current item from [positionMs]. With the flag set (the player is
     * only being set up) the item is prepared and left paused.
     */
    open fun play(positionMs: Long, playWhenReady: Boolean) {
        startService(PlaybackConstants.Actions.SEEK) {
            putExtra(PlaybackConstants.Actions.EXTRA_POSITION, positionMs)
            putExtra(PlaybackConstants.Actions.EXTRA_PLAY_WHEN_READY, playWhenReady)
        }
    }

    fun seekTo(position: Long, isInitializing: Boolean) = play(position, isInitializing)

    open fun invokePausePlay() = startService(PlaybackConstants.Actions.PAUSE)

    open fun invokeNext() = startService(PlaybackConstants.Actions.NEXT)

    open fun invokePrevious() = startService(PlaybackConstants.Actions.PREVIOUS)

    open fun invokeStop() = startService(PlaybackConstants.Actions.STOP)

    open fun reset() {
        playbackPosition = 0
    }

    /** Stops the playback service (if something was played) and resets the playlist. */
    open fun release() {
        invokeStop()
        reset()
    }

    fun sendPendingIntent(intent: PendingIntent) = intent.send()

    fun serviceClass(): Class<out Service> = mediaServiceClass

    fun context(): Application = application

    private fun startService(action: String, extras: Intent.() -> Unit = {}) {
        application.startService(Intent(application, mediaServiceClass).setAction(action).apply(extras))
    }
}
