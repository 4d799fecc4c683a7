/*
 * Drives playback of a playlist: it picks the current playlist item, finds a registered media
 * player that handles it, prepares that player and reports state to the playlist manager, the
 * media session and the notification. Control runs startPlayback → findPlayableItem →
 * selectMediaPlayer → loadItem → prepareMediaPlayer, and then onPlaybackComplete →
 * handleMediaPlayerReady seeks, then plays or stays paused. Every state write goes through
 * setPlaybackState, which also refreshes mediaState. setListener must be called before anything
 * that touches the lateinit serviceCallbacks. PlaylistControllerBuilder collects the same
 * constructor arguments, with the optional ones as nullable properties.
 */
package unnamed

import android.app.Service
import android.content.Context
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.onemenaapp.teflylife.R

abstract class PlaylistPlaybackController<I : PlaylistItem, M : BasePlaylistManager<I>> protected constructor(
    context: Context,
    serviceClass: Class<out Service>,
    playlistManager: M,
    imageProvider: PlaylistArtworkProvider<in I>,
    notificationFactory: NotificationFactory?,
    mediaSessionRef: com.devbrackets.android.playlistcore.components.mediasession.MediaSessionProvider?,
    notificationBuilder: NotificationBuilder?,
    audioFocusProvider: AudioFocusProvider<I>,
    itemChangeListener: ItemChangeListener<I>?
) : BasePlayer<I>(playlistManager.playlist), ItemFilter, PlaylistListener<I> {

    protected val appContext: Context
    protected val playlistManager: M
    private val imageProvider: PlaylistArtworkProvider<I>
    private val mediaSessionRef: com.devbrackets.android.playlistcore.components.mediasession.MediaSessionProvider?
    private val notificationBuilder: NotificationBuilder?
    private val audioFocusProvider: AudioFocusProvider<I>
    /**
     * Told when findPlayableItem skips an item and when selectMediaPlayer swaps players.
     */
    private var itemChangeListener: ItemChangeListener<I>?
    private val mediaState: MediaItemState
    /**
     * Reset on errors and on release, and told by prepareMediaPlayer whether the current item is
     * downloaded.
     */
    private val streamingHelper: StreamingHelper
    /**
     * Polls progress from the attached player; attachMediaPlayer starts it, pausing and the error
     * path stop it, and play and readiness resume it.
     */
    private var playerHolder: MediaProgressPoller<I>
    protected lateinit var serviceCallbacks: ServiceCallbacks

    /**
     * The playlist item being played, kept apart from the inherited currentItem, which holds the
     * media player.
     */
    var currentItem2: I? = null
        private set
    /**
     * When set, the next onPlaybackPause resumes playback instead of pausing; stop() sets it, and
     * so does readiness after a seek.
     */
    private var pendingResume: Boolean
    /**
     * Recorded by performSeek, so that a pause callback arriving after a seek resumes playback
     * when the item had been playing.
     */
    private var wasPlayingBeforeSeek: Boolean
    /**
     * When true, handleMediaPlayerReady leaves the prepared item paused.
     */
    private var pauseOnPrepare: Boolean
    /**
     * Counts errors in a row; only onPlaybackComplete sets it back to 0.
     */
    private var errorRetryCount: Int
    /**
     * Once set, stopPlayback does nothing on later calls.
     */
    private var stopped: Boolean
    /**
     * -1 means no seek is pending; only values above 0 cause a seek on readiness, so position 0
     * starts the item without one.
     */
    private var seekPosition: Long

    init {
        this.appContext = context
        this.playlistManager = playlistManager
        this.imageProvider = imageProvider as PlaylistArtworkProvider<I>
        this.mediaSessionRef = mediaSessionRef
        this.notificationBuilder = notificationBuilder
        this.audioFocusProvider = audioFocusProvider
        this.itemChangeListener = itemChangeListener
        this.mediaState = MediaItemState()
        this.streamingHelper = StreamingHelper(context)
        this.playerHolder = MediaProgressPoller()
        this.pendingResume = false
        this.wasPlayingBeforeSeek = false
        this.pauseOnPrepare = false
        this.errorRetryCount = 0
        this.stopped = false
        this.seekPosition = -1L
        // Registers this controller with the focus provider as soon as it is built.
        audioFocusProvider.setPlaylistHandler(this)
    }

    /**
     * Makes this controller the poller's progress listener and the manager's listener;
     * serviceCallbacks stays unset until this runs.
     */
    override fun setListener(callbacks: ServiceCallbacks) {
        serviceCallbacks = callbacks
        playerHolder.setProgressListener(this)
        playlistManager.setListener(this)
    }

    override fun onPlaybackComplete(mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>) {
        handleMediaPlayerReady(mediaPlayer)
        errorRetryCount = 0
    }

    /**
     * Worked count: errors 1, 2 and 3 each call reset, which advances, and the 4th error in a row
     * takes the error path; both paths return false.
     */
    override fun onPlaybackError(mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>): Boolean {
        // up to three errors in a row move on to another item before the error state is reported
        errorRetryCount++
        if (errorRetryCount <= 3) {
            reset()
            return false
        }
        setPlaybackState(PlayerState.ERROR)
        serviceCallbacks.setPlayWhenReady(true)
        streamingHelper.reset()
        playerHolder.stopPolling()
        audioFocusProvider.release()
        return false
    }

    override fun onPlaybackPause(mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>) {
        // A pause that arrives while a resume is pending (from stop or from a seek) restarts play
        // and clears both flags; any other pause stays paused and gives up audio focus.
        if (pendingResume || wasPlayingBeforeSeek) {
            play()
            pendingResume = false
            wasPlayingBeforeSeek = false
        } else {
            setPlayWhenReady(false)
        }
    }

    override fun reset() {
        val manager = playlistManager
        if (manager is MediaQueue) {
            // advance with repeat mode 1, then put the previous mode back
            val repeat = manager.repeatMode
            manager.setRepeatMode(1)
            manager.next()
            // The new item is prepared paused unless a player was already playing.
            startPlayback(0L, !isPlaying())
            manager.setRepeatMode(repeat)
        } else {
            advanceAndSeekToStart()
        }
    }

    /**
     * Advances without changing repeat mode, then starts from 0, prepared paused unless something
     * was playing.
     */
    private fun advanceAndSeekToStart() {
        playlistManager.next()
        startPlayback(0L, !isPlaying())
    }

    /**
     * Starts the player only when it is not already playing, but always resumes polling, sets
     * PLAYING and refreshes focus.
     */
    override fun play() {
        if (!isPlaying()) {
            currentItem?.play()
        }
        playerHolder.resumePolling()
        setPlaybackState(PlayerState.PLAYING)
        onPlaybackStart()
        audioFocusProvider.refreshFocus()
    }

    /**
     * Steps the manager back one item and starts it from 0, paused unless something is playing.
     */
    override fun pause() {
        playlistManager.previous()
        startPlayback(0L, !isPlaying())
    }

    /**
     * Pauses while keeping audio focus (true), and marks pendingResume so the next pause callback
     * resumes.
     */
    override fun stop() {
        if (isPlaying()) {
            pendingResume = true
            setPlayWhenReady(true)
        }
    }

    override fun release() {
        stopPlayback()
        serviceCallbacks.stop()
    }

    /**
     * Tears down playback, detaches from the manager and clears mediaState.
     */
    override fun previous() {
        stopPlayback()
        playlistManager.setListener(null)
        mediaState.reset()
    }

    /**
     * Refreshes mediaState and, only when both a session and a builder exist, pushes it to the
     * session and builds the notification.
     */
    override fun skip() {
        if (currentItem2 == null) return
        updateMediaSessionState()
        val holder = mediaSessionRef
        if (holder != null && notificationBuilder != null) {
            holder.update(mediaState)
            notificationBuilder.build(mediaState, holder.get())
        }
    }

    /**
     * STOPPED skips the mediaState refresh; the listener then gets onItemStarted with the last
     * item before resources and the manager are released.
     */
    private fun stopPlayback() {
        if (!stopped) {
            currentItem?.stop()
            setPlaybackState(PlayerState.STOPPED)
            val item = currentItem2
            if (item != null) {
                playlistManager.getListener()?.onItemStarted(item)
            }
            releaseResources()
            playlistManager.release()
            stopped = true
        }
    }

    /**
     * A count of -1 skips the loop. Otherwise the body runs once and repeats only while the count
     * differs from its starting value: with a count of 5, an unhandled item triggers one
     * onItemChanged and one next(), and the item next() returns is used. A null result tells the
     * listener that playback stopped.
     */
    protected open fun findPlayableItem(): I? {
        var item = playlistManager.getCurrentItem()
        val initialCount = playlistManager.count
        if (playlistManager.count != -1) {
            do {
                if (item == null || findMediaPlayerFor(item) != null) break
                itemChangeListener?.onItemChanged(item)
                item = playlistManager.next() as I?
            } while (playlistManager.count != initialCount)
        }
        if (item == null) {
            playlistManager.getListener()?.onPlaybackStopped()
        }
        return item
    }

    protected open fun isBusy(): Boolean =
        state == PlayerState.RETRIEVING ||
            state == PlayerState.PREPARING ||
            state == PlayerState.SEEKING

    /**
     * False when no player is selected.
     */
    protected open fun isPlaying(): Boolean = currentItem?.isPlaying() ?: false

    /**
     * Drops the selected player, then releases focus, streaming state and the media session, and
     * calls setPlayWhenReady(true) on the service.
     */
    protected open fun releaseResources() {
        playerHolder.release()
        currentItem = null
        audioFocusProvider.release()
        streamingHelper.reset()
        serviceCallbacks.setPlayWhenReady(true)
        mediaSessionRef?.get()?.release()
    }

    /**
     * Builds the snapshot that skip and setPlaybackState hand to the session and the notification.
     */
    protected open fun updateMediaSessionState() {
        mediaState.playbackStatus.setPlaying(isPlaying())
        mediaState.playbackStatus.setBusy(isBusy())
        mediaState.playbackStatus.setHasNext(playlistManager.hasNext)
        mediaState.playbackStatus.setHasPrevious(playlistManager.hasPrevious)
        mediaState.setNotificationId(getNotificationId())
        mediaState.setItem(currentItem2)
        mediaState.setAlbumArt(imageProvider.artwork)
        mediaState.setArtwork(imageProvider.largeArtwork)
        mediaState.setIcon(imageProvider.icon)
    }

    protected open fun attachMediaPlayer(mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>) {
        // The player is reset before this controller becomes its status listener and before
        // polling starts.
        mediaPlayer.reset()
        mediaPlayer.setMediaStatusListener(this)
        playerHolder.setPlayer(mediaPlayer)
        playerHolder.startPolling()
    }

    /**
     * handleMediaPlayerReady passes false so that a seek on readiness does not show SEEKING.
     */
    protected open fun performSeek(position: Long, updateState: Boolean = true) {
        wasPlayingBeforeSeek = isPlaying()
        currentItem?.seekTo(position)
        if (updateState) {
            setPlaybackState(PlayerState.SEEKING)
        }
    }

    /**
     * Always pauses and enters PAUSED; the argument only decides whether audio focus is kept
     * (true) or released (false).
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (isPlaying()) {
            currentItem?.pause()
        }
        playerHolder.stopPolling()
        setPlaybackState(PlayerState.PAUSED)
        serviceCallbacks.setPlayWhenReady(false)
        if (!playWhenReady) {
            audioFocusProvider.release()
        }
    }

    protected open fun getNotificationId(): Int = R.id.playlistcore_default_notification_id

    /**
     * If the manager lacks the item, currentItem2 falls back to the manager's current item; the
     * item's artwork is loaded and the manager and onItemChanged get its previous/next flags.
     */
    protected open fun loadItem(item: I?) {
        if (!playlistManager.containsItem(item)) {
            currentItem2 = playlistManager.getCurrentItem()
        }
        item?.let { imageProvider.load(it) }
        val change = PlaylistItemChange(item, playlistManager.hasPrevious, playlistManager.hasNext)
        playlistManager.onItemChanged(change.currentItem, change.hasPrevious, change.hasNext)
        onItemChanged(change)
    }

    /**
     * Example: startPlayback(30000, false) stores 30000, so readiness seeks there without SEEKING
     * and resets the value to -1; since the player is not playing and pauseOnPrepare is false,
     * pendingResume becomes true, play runs and the listener gets onPlaybackPrepared.
     * currentItem2!! throws if no item is set.
     */
    protected open fun handleMediaPlayerReady(mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>) {
        val resumeAfterSeek = seekPosition > 0L
        if (resumeAfterSeek) {
            performSeek(seekPosition, false)
            seekPosition = -1L
        }
        playerHolder.resumePolling()
        if (!mediaPlayer.isPlaying() && !pauseOnPrepare) {
            pendingResume = resumeAfterSeek
            play()
            playlistManager.getListener()?.onPlaybackPrepared(
                currentItem2!!,
                mediaPlayer.currentPosition,
                mediaPlayer.duration
            )
        } else {
            setPlaybackState(PlayerState.PAUSED)
        }
        audioFocusProvider.onPrepared()
    }

    /**
     * Releases everything when no players are registered; the old player is stopped and reported
     * only when the choice changes.
     */
    protected open fun selectMediaPlayer(item: I?) {
        if (mediaPlayers.isEmpty()) {
            release()
        }
        val player = if (item != null) findMediaPlayerFor(item) else null
        if (player != currentItem) {
            itemChangeListener?.onMediaPlayerChanged(currentItem, player)
            currentItem?.stop()
        }
        currentItem = player
    }

    override fun seek(position: Long) {
        performSeek(position)
    }

    override fun setPlaylist(item: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>) {
        advanceAndSeekToStart()
        // Runs after startPlayback, so a later readiness callback plays instead of staying paused.
        pauseOnPrepare = false
    }

    /**
     * The one path for state changes: it stores the state, passes it to the manager and refreshes
     * mediaState except on STOPPED or ERROR.
     */
    protected open fun setPlaybackState(newState: PlayerState) {
        state = newState
        playlistManager.setState(newState)
        if (newState != PlayerState.STOPPED && newState != PlayerState.ERROR) {
            updateMediaSessionState()
        }
    }

    override fun accept(mediaProgress: MediaProgress): Boolean {
        // Stores the progress before the manager decides whether to accept it.
        playbackInfo = mediaProgress
        return playlistManager.accept(mediaProgress)
    }

    /**
     * The listener gets the previous item first. If no item is found, or no player can be
     * prepared, the controller advances and retries when there is a next item, and otherwise
     * releases.
     */
    override fun startPlayback(position: Long, pauseOnPrepare: Boolean) {
        seekPosition = position
        this.pauseOnPrepare = pauseOnPrepare
        playlistManager.getListener()?.onItemStarted(currentItem2)
        val next = findPlayableItem()
        currentItem2 = next
        if (next != null) {
            selectMediaPlayer(next)
            loadItem(next)
            if (prepareMediaPlayer(currentItem, next)) return
        }
        if (playlistManager.hasNext) {
            reset()
        } else {
            release()
        }
    }

    /**
     * The first player in mediaPlayers order that handles the item wins.
     */
    protected open fun findMediaPlayerFor(item: I): com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>? {
        for (player in mediaPlayers) {
            if (player.handlesItem(item)) {
                return player
            }
        }
        return null
    }

    protected open fun prepareMediaPlayer(
        mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>?,
        item: I?
    ): Boolean {
        if (mediaPlayer != null && item != null) {
            attachMediaPlayer(mediaPlayer)
            audioFocusProvider.refreshFocus()
            mediaPlayer.playItem(item)
            onPlaybackStart()
            setPlaybackState(PlayerState.PREPARING)
            val currentItem = currentItem2
            // Example: an item with downloaded true yields false, one with downloaded false yields
            // true, and a null item yields false.
            streamingHelper.setDownloaded(!(currentItem?.downloaded ?: true))
            return true
        }
        return false
    }

    /**
     * Progress reaches this controller through accept instead.
     */
    override fun onPlaybackProgress(mediaPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>, position: Int) {}

    /**
     * Hook for subclasses, run from play and from prepareMediaPlayer.
     */
    protected open fun onPlaybackStart() {}

    interface ItemChangeListener<I : PlaylistItem> {
        fun onItemChanged(item: I?)
        fun onMediaPlayerChanged(
            oldPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>?,
            newPlayer: com.devbrackets.android.playlistcore.api.MediaPlayerApi<I>?
        )
    }

    /**
     * Optional collaborators are public vars that start as null; audioFocusProvider is nullable
     * here, although the controller needs one.
     */
    open class PlaylistControllerBuilder<I : PlaylistItem, M : BasePlaylistManager<I>>(
        context: Context,
        serviceClass: Class<out Service>,
        playlistManager: M,
        imageProvider: PlaylistArtworkProvider<in I>
    ) {
        protected val appContext: Context
        protected val playlistManager: M
        protected val imageProvider: PlaylistArtworkProvider<I>
        protected val serviceClass: Class<out Service>
        var notificationFactory: NotificationFactory? = null
        var mediaSessionHolder: com.devbrackets.android.playlistcore.components.mediasession.MediaSessionProvider? = null
        var notificationBuilder: NotificationBuilder? = null
        var audioFocusProvider: AudioFocusProvider<I>? = null
        var itemChangeListener: ItemChangeListener<I>? = null

        init {
            this.appContext = context
            this.serviceClass = serviceClass
            this.playlistManager = playlistManager
            this.imageProvider = imageProvider as PlaylistArtworkProvider<I>
        }
    }

    companion object
}
