package unnamed

import android.graphics.Bitmap

import com.devbrackets.android.playlistcore.api.PlaylistItem

/**
 * Holds the current playlist item and its display state. The change hooks do nothing here.
 */
open class MediaItemState {
    var item: PlaylistItem? = null
        set(value) {
            field = value
        }

    /**
     * Empty string when no item is set.
     */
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
     * options is kept across reset.
     */
    fun reset(){
        index = 0
        item = null
        albumArt = null
        
    }
    
}
