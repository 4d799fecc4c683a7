/*
 * Defines callbacks for playlist playback events; by default, a prepared item is reported as an
 * ordinary progress update.
 */
package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem

interface PlaylistListener2<I : PlaylistItem> {
    fun onPlaybackStopped()
    fun onItemStarted(item: I?)
    fun onItemProgress(item: I, position: Long, duration: Long)
    fun onPlaybackPrepared(item: I, position: Long, duration: Long) = onItemProgress(item, position, duration)
}
