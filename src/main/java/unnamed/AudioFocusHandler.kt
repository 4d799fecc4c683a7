/*
 * Ties a playlist player to system audio focus. It requests and abandons focus through
 * AudioFocusRequest, and it reacts to focus changes by resuming, pausing or ducking the current
 * item. setPlaylistHandler must be called first; until then, requestFocus and abandonFocus return
 * false. focusState keeps the last focus value. resumeOnFocus records that a focus loss stopped a
 * playing item, so that a later gain restarts it. An item whose getHandlesOwnAudioFocus is true is
 * left alone.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import com.devbrackets.android.playlistcore.api.PlaylistItem

open class AudioFocusHandler<I : PlaylistItem>(context: Context) : AudioFocusProvider<I>, AudioManager.OnAudioFocusChangeListener {
    companion object {
        /**
         * Volume for both channels while ducking, a tenth of full volume.
         */
        private const val DUCK_VOLUME = 0.1f
    }

    private var resumeOnFocus: Boolean = false

    private var focusState: Int = 0
    private var playlistHandler: BasePlayer<I>? = null
    private var focusRequest: AudioFocusRequest = AudioFocusRequest(context)

    override fun onAudioFocusChange(focusChange: Int) {
        // A repeated value is ignored, so the same change never pauses or resumes twice.
        if (this.focusState == focusChange) {
            return
        }

        this.handleFocusChange(focusChange)
    }

    override fun setPlaylistHandler(playlistHandler: BasePlayer<I>) {
        this.playlistHandler = playlistHandler
    }

    override fun refreshFocus() {
        // Goes on only when there is a current item whose getHandlesOwnAudioFocus() is false. It then re-applies the
        // stored focus state.
        if(playlistHandler?.getCurrentItem()?.getHandlesOwnAudioFocus() != false) { return }

        handleFocusChange(this.focusState)
    }

    override fun abandonFocus(): Boolean {
        // Returns false when there is no handler or current item, or when the item manages focus
        // itself.
        if(playlistHandler?.getCurrentItem()?.getHandlesOwnAudioFocus() != false) { return false }

        // Already without focus, so it reports success without asking the system.
        if (this.focusState == AudioManager.AUDIOFOCUS_NONE) {
            return true
        }

        val focusResponse = focusRequest.abandon(this)
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResponse) {
            // The state is cleared only when the system grants the abandon; otherwise the old
            // state stays.
            this.focusState = AudioManager.AUDIOFOCUS_NONE
        }

        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResponse
    }

    override fun requestFocus(): Boolean {
        if(playlistHandler?.getCurrentItem()?.getHandlesOwnAudioFocus() != false) { return false }

        if (this.focusState == AudioManager.AUDIOFOCUS_GAIN) {
            return true
        }

        // Asks for full focus on the music stream and reports whether it was granted.
        val focusResponse = focusRequest.request(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResponse
    }

    open fun resumePlayback() {
        // After a focus loss that stopped playback, it plays again once and clears the flag.
        // Otherwise it only restores full volume, which undoes any ducking.
        playlistHandler?.getCurrentItem()?.also { currentItem->
            if (resumeOnFocus && !currentItem.isPlaying()) {
                resumeOnFocus = false
                playlistHandler?.play()
            } else {
                currentItem.setVolume(1.0f, 1.0f)
            }
        }
    }

    open fun pausePlayback() {
        // resumeOnFocus is set only when the item was playing, so a gain does not start audio the
        // user had paused.
        playlistHandler?.getCurrentItem()?.also { it ->
            if (it.isPlaying()) {
                this.resumeOnFocus = true
                playlistHandler?.setPlayWhenReady(false)
            }
        }
    }

    open fun pauseNow() {
        // Runs on a transient loss and, like pausePlayback, sets resumeOnFocus only while the item
        // is playing.
        playlistHandler?.getCurrentItem()?.also{ it ->
            if (it.isPlaying()) {
                this.resumeOnFocus = true
                playlistHandler?.setPlayWhenReady(true)
            }
        }
    }

    open fun duckVolume() {
        playlistHandler?.getCurrentItem()?.also { it ->
            if (it.isPlaying()) {
                it.setVolume(DUCK_VOLUME, DUCK_VOLUME)
            }
        }
    }

    open fun handleFocusChange(newFocusState: Int) {
        // The state is stored before the item checks, so it is recorded even when there is no item
        // or the item handles focus itself.
        this.focusState = newFocusState
        playlistHandler?.getCurrentItem()?.also { it ->
            if(it.getHandlesOwnAudioFocus()) return

            // Any other value, such as AUDIOFOCUS_NONE, matches no branch and changes nothing.
            when (newFocusState) {
                AudioManager.AUDIOFOCUS_GAIN -> resumePlayback()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pauseNow()
                AudioManager.AUDIOFOCUS_LOSS -> pausePlayback()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> duckVolume()
            }
        }
    }

}
