package unnamed

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem

open class MediaProgressPoller<I : PlaylistItem>() {

    var listener: ItemFilter? = null
    private var player: MediaPlayerApi<I>? = null

    private var timerEnabled = false
    private var durationOverridden = false
    private var basePosition: Long = 0
    private var baseDuration: Long = 0
    private var pollTimer: Repeater = Repeater()
    private var elapsedTimer = StopWatch()
    /**
     * One instance is overwritten on every tick, so a listener holding it sees later values.
     */
    private val progress: TransferProgress = TransferProgress(0,0,0)

    init {
        pollTimer.setListener(PollTickListener())
    }

    protected fun getProgress(): TransferProgress {
        return progress
    }

    /**
     * With the timer enabled, position is basePosition plus stopwatch time, not the player's
     * position. With neither timer nor player it is 0.
     */
    protected fun getPosition(): Long {
        if (timerEnabled) {
            return basePosition + elapsedTimer.totalTime
        } else if (player != null) {
            return player!!.getCurrentPosition()
        }

        return 0
    }

    protected fun getDuration(): Long {
        if (durationOverridden) {
            return baseDuration
        } else if (player != null) {
            return player!!.getDuration()
        }

        return 0
    }

    /**
     * Retrieves the [Repeater] that is used to poll the
     * media progress.
     *
     * @return The timer used to poll the media progress
     */
    protected fun getPollTimer(): Repeater {
        return pollTimer
    }

    /**
     * Completely releases the poller and any listeners, removing timers, etc.
     */
    fun release() {
        reset()
        player = null
        listener = null
    }

    /**
     * Stops the poller and resets the position so that it
     * can be restarted again at a later time
     */
    fun reset() {
        stopPolling()

        elapsedTimer.reset()
        basePosition = 0
        baseDuration = 0
    }

    fun startPolling() {
        // Without a listener polling never starts, because ticks would have nowhere to go.
        if (listener == null) {
            return
        }

        pollTimer.start()
        if (timerEnabled) {
            elapsedTimer.start()
        }
    }

    fun resumePolling() = startPolling()

    fun setProgressListener(listener: ItemFilter?) {
        this.listener = listener
    }

    fun stopPolling() {
        pollTimer.stop()
        elapsedTimer.stop()
    }

    fun getBufferedPercent(): Int {
        return if (player != null) player!!.getBufferedPercent() else 0
    }

    /**
     * Sets the player used to retrieve the current playback
     * position and duration.  This can be null.  This will also
     * reset the poller when set.
     *
     * @param player The current player
     */
    fun setPlayer(player: MediaPlayerApi<I>?) {
        this.player = player

        // Reset so timing from the previous player is not carried over.
        reset()
    }

    protected inner class PollTickListener : Repeater.TickListener {
        override fun onTick() {
            progress.set(getDuration(), getBufferedPercent(), getPosition())

            if (listener != null) {
                listener?.accept(progress)
            } else {
                // A listener cleared while running stops the timer on the next tick.
                pollTimer.stop()
            }
        }
    }

    companion object {

        val TAG = "MediaProgressPoll"
    }
}
