/*
 * The contract for the object that takes and returns audio focus on behalf of a BasePlayer. Its
 * default hooks tie focus to playback: preparing an item asks for focus, and releasing gives it
 * back.
 */
package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem

/**
 * Asks for and gives back the audio focus for the playlist's player
 *
 * @param I The PlaylistItem type
 */
interface AudioFocusProvider<I : PlaylistItem> {
    /**
     * Sets the [BasePlayer] whose current player the focus changes act on
     *
     * @param playlistHandler The handler that plays the playlist
     */
    fun setPlaylistHandler(playlistHandler: BasePlayer<I>)

    /**
     * @return True if the focus is held or was granted
     */
    fun requestFocus(): Boolean

    /**
     * Applies the stored focus state to the current player again
     */
    fun refreshFocus()

    /**
     * @return True if the focus is no longer held
     */
    fun abandonFocus(): Boolean

    /** Playback stops or pauses for good: the audio focus is given back. */
    fun release() {
        // The Boolean is dropped, so release does not report whether the focus was actually given
        // back.
        abandonFocus()
    }

    /** The item is ready to play: the audio focus is asked for. */
    fun onPrepared() {
        // The result is dropped here as well, so this default does not tell its caller whether
        // focus was granted.
        requestFocus()
    }
}
