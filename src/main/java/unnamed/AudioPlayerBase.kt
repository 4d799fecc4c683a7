/*
 * Adapts one platform MediaPlayer to the playlist library's player interface, tracking its state
 * in flags because MediaPlayer rejects many calls outside the prepared state. A subclass loads an
 * item by calling player.prepare from its download method; preparation runs asynchronously and
 * finishes in the prepared listener. Every MediaPlayer event is forwarded to the status listener
 * when one is set. Seeks and position reads made before preparation use the stored position, which
 * is applied once preparation finishes.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.listener.MediaStatusListener
import com.meltatec.teflylife.audio.data.MediaItemWrapper

/**
 * A media player for the songs over the platform MediaPlayer. A subclass says how an item is
 * played ([download]); the playlist handler that listens decides when a prepared item starts.
 */
abstract class AudioPlayerBase(protected val context: Context) : MediaPlayerApi<MediaItemWrapper> {
    private val mediaPlayer = MediaPlayer()
    private var listener: MediaStatusListener<MediaItemWrapper>? = null
    private var prepared = false
    private var playWhenPrepared = false
    private var bufferedPercent = 0

    @JvmField
    protected var isPlaying = false
    /** Where playback is while the player is not prepared. */
    protected var position = 0L
    protected val player = Player()

    init {
        @Suppress("DEPRECATION")
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnPreparedListener {
            prepared = true
            // A seek requested before preparation is applied now; zero means the start and needs
            // no seek.
            if (position > 0) mediaPlayer.seekTo(position.toInt())
            val listener = listener
            // When a status listener is set, starting is left to it and playWhenPrepared is
            // ignored; without one, a play() made during preparation starts playback here.
            if (listener != null) listener.onPrepared(this) else if (playWhenPrepared) start()
        }
        mediaPlayer.setOnCompletionListener {
            isPlaying = false
            listener?.onCompletion(this)
        }
        mediaPlayer.setOnSeekCompleteListener { listener?.onSeekComplete(this) }
        mediaPlayer.setOnBufferingUpdateListener { _, percent ->
            bufferedPercent = percent
            listener?.onBufferingUpdate(this, percent)
        }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            prepared = false
            isPlaying = false
            // Returning false makes MediaPlayer call the completion listener as well, which is
            // what happens when no status listener is set; otherwise the listener's own answer is
            // passed on.
            listener?.onError(this) ?: false
        }
    }

    /** Plays [item]. */
    abstract fun download(item: MediaItemWrapper)

    inner class Player {
        fun prepare(headers: Map<String, String>?, source: MediaSource) {
            // Clearing the flags first keeps a play() meant for the previous item from starting
            // this one.
            prepared = false
            playWhenPrepared = false
            // Reset returns MediaPlayer to its idle state, the only state in which setDataSource
            // is allowed.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(context, source.uri, headers)
            // Returns at once, and prepared becomes true only in the prepared listener; the stored
            // position is left as it is, because only reset() sets it back to zero.
            mediaPlayer.prepareAsync()
        }

        fun play() {
            if (prepared) start() else playWhenPrepared = true
        }
    }

    private fun start() {
        mediaPlayer.start()
        isPlaying = true
    }

    override fun isPlaying(): Boolean = isPlaying

    /**
     * Reports false, so audio focus is handled on the playlist side through AudioFocusProvider.
     */
    override fun getHandlesOwnAudioFocus(): Boolean = false

    /**
     * Before preparation the stored position is reported, so a seek made early is visible at once.
     */
    override fun getCurrentPosition(): Long = if (prepared) mediaPlayer.currentPosition.toLong() else position

    override fun getDuration(): Long = if (prepared) mediaPlayer.duration.toLong() else 0

    override fun getBufferedPercent(): Int = bufferedPercent

    override fun play() = player.play()

    override fun pause() {
        playWhenPrepared = false
        // MediaPlayer.pause is called only while prepared and playing, since pausing from other
        // states is an error; the flags are cleared either way.
        if (prepared && isPlaying) mediaPlayer.pause()
        isPlaying = false
    }

    override fun stop() {
        playWhenPrepared = false
        // After stop, MediaPlayer must be prepared again before it can play, which prepared =
        // false records; getCurrentPosition then reports the stored position rather than the point
        // where playback stopped.
        if (prepared) mediaPlayer.stop()
        prepared = false
        isPlaying = false
    }

    override fun reset() {
        // Unlike stop, reset also clears the stored position, so the next item starts from the
        // beginning.
        mediaPlayer.reset()
        prepared = false
        playWhenPrepared = false
        isPlaying = false
        position = 0
    }

    override fun release() {
        // A released MediaPlayer cannot be used again and the listener is dropped so no more
        // events reach it; nothing may be played through this object after release.
        mediaPlayer.release()
        prepared = false
        isPlaying = false
        listener = null
    }

    override fun setVolume(left: Float, right: Float) = mediaPlayer.setVolume(left, right)

    override fun seekTo(milliseconds: Long) {
        // Before preparation the target is only stored, and the prepared listener seeks to it
        // later.
        if (prepared) mediaPlayer.seekTo(milliseconds.toInt()) else position = milliseconds
    }

    /** Audio items with a URL. */
    override fun handlesItem(item: MediaItemWrapper): Boolean = item.mediaType == 1 && item.mediaUrl != null

    /**
     * Playing an item means loading it through the subclass's download method; starting it follows
     * through play() or the status listener.
     */
    override fun playItem(item: MediaItemWrapper) = download(item)

    override fun setMediaStatusListener(listener: MediaStatusListener<MediaItemWrapper>?) {
        this.listener = listener
    }
}
