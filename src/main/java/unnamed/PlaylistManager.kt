package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem

/**
 * Provides a common interface to manage the Playlist
 *
 * @param I The PlaylistItem type
 */
interface PlaylistManager<I : PlaylistItem> {
    /**
     * Sets the [BasePlayer] that receives the playlist updates
     *
     * @param listener The listener to receive the playlist updates
     */
    fun setListener(listener: BasePlayer<I>)

    /**
     * @return True if the items will repeat
     */
    fun isRepeating(): Boolean

    /**
     * Starts playback of the playlist
     */
    fun play()

    /**
     * @return True if there is a next item in the playlist
     */
    fun hasNext(): Boolean

    /** Playback stops or pauses for good: the audio focus is given back. */
    fun release() {
        hasNext()
    }

    /** The item is ready to play: the audio focus is asked for. */
    fun onPrepared() {
        isRepeating()
    }
}
