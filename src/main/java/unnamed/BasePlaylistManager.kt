package unnamed

import android.app.Application
import android.app.Service
import com.devbrackets.android.playlistcore.api.PlaylistItem

open class BasePlaylistManager<I : PlaylistItem> : PlaylistManagerBase<I> {
    private var items: List<I>? = null

    constructor(application: Application, mediaServiceClass: Class<out Service>) : super(
        application,
        mediaServiceClass
    ) {
    }

    /**
     * Any index at or beyond count returns null, so this is always null before a playlist is set.
     */
    override fun getItem(index: Int): I? {
        return if (index < count) {
            items?.get(index)
        } else null
    }

    override val count: Int
        get() = items?.size ?: 0

    protected open fun getItems(): List<I>? {
        return items
    }

    /**
     * Sets the list of [I]'s that are currently being played
     *
     * @param items The list of items
     * @param startingIndex The index to start playing from
     */
    open fun setPlaylist(items: List<I>, startingIndex: Int) {
        // The list is kept as given, and the playback position is reset to -1, which marks it as
        // unknown.
        this.items = items
        currentPosition = startingIndex
        playbackPosition = START_POSITION_UNKNOWN.toLong()
    }

    companion object {
        private const val START_POSITION_UNKNOWN = -1
    }
}
