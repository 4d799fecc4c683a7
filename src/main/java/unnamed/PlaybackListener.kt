package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem

/** A screen's view of the playlist: the current item and the playback state as they change. */
interface PlaybackListener<I : PlaylistItem> {
    fun onMediaChanged(media: I?, hasPrevious: Boolean, hasNext: Boolean): Boolean =
        onMediaItemChanged(media, hasPrevious, hasNext)

    fun onMediaItemChanged(data: I?, playWhenReady: Boolean, userInitiated: Boolean): Boolean = false

    fun onPlaybackStateChanged(playbackState: PlayerState): Boolean
}
