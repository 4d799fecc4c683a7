package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.api.MediaPlayerApi

/**
 * Every callback receives the playlist as MediaPlayerApi<I> with the same item type I. A listener is therefore
 * bound to one PlaylistItem subtype.
 */
interface PlaylistListener<I : PlaylistItem> {
    /**
     * Called when the current Playlist is set
     *
     * @param playlist The Playlist set to current
     */
    fun setPlaylist(playlist: MediaPlayerApi<I>)

    /**
     * Called when progress is made in the playback of an item
     *
     * @param playlist The Playlist being played
     * @param state The state information for the playlist
     */
    fun onPlaybackProgress(playlist: MediaPlayerApi<I>, state: Int)

    /**
     * Called when the currently playing item finishes.
     *
     * @param playlist The playlist currently playing
     */
    fun onPlaybackComplete(playlist: MediaPlayerApi<I>)

    /**
     * Called if an error occurs while playing / loading items
     *
     * @param playlist The playlist to get an item from
     * @return True if the error was handled.
     */
    fun onPlaybackError(playlist: MediaPlayerApi<I>): Boolean

    /**
     * Called when the item is paused
     *
     * @param playlist The playlist being played
     */
    fun onPlaybackPause(playlist: MediaPlayerApi<I>)
}
