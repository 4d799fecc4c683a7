package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.listener.MediaStatusListener

/**
 * Every callback receives the playlist as MediaPlayerApi<I> with the same item type I. A listener is therefore
 * bound to one PlaylistItem subtype.
 */
interface PlaylistListener<I : PlaylistItem> : MediaStatusListener<I> {
    /**
     * Called when the current item has finished; playback moves on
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
     * Called when the current item is prepared and can play.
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
     * Called when a seek in the item has completed
     *
     * @param playlist The playlist being played
     */
    fun onPlaybackPause(playlist: MediaPlayerApi<I>)

    override fun onPrepared(mediaPlayer: MediaPlayerApi<I>) = onPlaybackComplete(mediaPlayer)

    override fun onBufferingUpdate(mediaPlayer: MediaPlayerApi<I>, percent: Int) = onPlaybackProgress(mediaPlayer, percent)

    override fun onSeekComplete(mediaPlayer: MediaPlayerApi<I>) = onPlaybackPause(mediaPlayer)

    override fun onCompletion(mediaPlayer: MediaPlayerApi<I>) = setPlaylist(mediaPlayer)

    override fun onError(mediaPlayer: MediaPlayerApi<I>): Boolean = onPlaybackError(mediaPlayer)
}
