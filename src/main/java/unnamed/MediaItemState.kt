/*
 * Holds playback state for one media item on top of the playlist library's MediaInfo. This is the
 * current PlaylistItem, with title, artist and album read from it and empty when there is none. It
 * also holds album art, an index, notification details and a PlaybackStatus of flags. The change
 * hooks and the PlaybackListener methods have empty bodies, and the extension functions at the end
 * only assign the matching property.
 */
package unnamed

import android.graphics.Bitmap

import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.data.MediaInfo

open class MediaItemState : MediaInfo() {
    var item: PlaylistItem? = null
        set(value) {
            field = value
        }

    val title: String
        get() = item?.title ?: ""
    val artistName: String
        get() = item?.artist ?: ""
    val albumName: String
        get() = item?.album ?: ""
    
    var albumArt: Bitmap? = null

    fun onAlbumArtChanged(bitmap: Bitmap?) {
        
    }
    
    var index: Int = 0

    fun onIndexChanged(index: Int) {

    }
    
    var options: PlaybackListener = PlaybackListener()

    open class PlaybackListener {

        fun onPlayingChanged(playing: Boolean) {

        }

        fun onPausedChanged(paused: Boolean) {

        }

        fun onBufferingChanged(buffering: Boolean) {

        }

        fun onCompletedChanged(completed: Boolean) {

        }

    }

    /**
     * Clears only index, item and album art; artwork, icon, notification id and the status flags
     * keep their values.
     */
    fun reset(){
        index = 0
        item = null
        albumArt = null
        
    }

    var notificationId: Int = 0
    var artwork: Bitmap? = null
    var icon: Int = 0
    val playbackStatus = PlaybackStatus()

    class PlaybackStatus {
        @JvmField var playing = false
        @JvmField var busy = false
        @JvmField var hasNext = false
        @JvmField var hasPrevious = false

        fun setPlaying(playing: Boolean) { this.playing = playing }
        fun setBusy(busy: Boolean) { this.busy = busy }
        fun setHasNext(hasNext: Boolean) { this.hasNext = hasNext }
        fun setHasPrevious(hasPrevious: Boolean) { this.hasPrevious = hasPrevious }
    }
}

fun MediaItemState.setItem(item: PlaylistItem?) { this.item = item }
fun MediaItemState.setAlbumArt(bitmap: Bitmap?) { albumArt = bitmap }
fun MediaItemState.setArtwork(bitmap: Bitmap?) { artwork = bitmap }
fun MediaItemState.setIcon(icon: Int) { this.icon = icon }
fun MediaItemState.setNotificationId(id: Int) { notificationId = id }
