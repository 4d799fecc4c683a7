package unnamed

import android.graphics.Bitmap
import com.devbrackets.android.playlistcore.api.PlaylistItem

/** The pictures that the playback controls show for the current item. */
interface PlaylistArtworkProvider<I : PlaylistItem> {
    val icon: Int
    val artwork: Bitmap?
    val largeArtwork: Bitmap?

    fun load(item: I)
}
