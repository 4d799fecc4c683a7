/*
 * Adapts a MediaItem to playlistcore's PlaylistItem by forwarding its getters and setters. Stored
 * records are written back through RealmHelper.save. fixDownloadState keeps downloadUri in line
 * with what DownloadStore reports. update copies the title, thumbnail and duration from a remote
 * item and reports whether any of them differed.
 */
package com.meltatec.teflylife.audio.data

import com.devbrackets.android.playlistcore.api.PlaylistItem
import unnamed.DownloadStore
import unnamed.RealmHelper

class MediaItemWrapper(private val mediaItem: MediaItem) : PlaylistItem {

    private var mediaId: Long? = null

    fun createOrUpdate() {
        RealmHelper.save(this.mediaItem)
    }

    fun save() {
        RealmHelper.save(this.mediaItem)
    }

    /**
     * The path checked is the media URL when markAsRemote is true, or else the current download
     * URI. Nothing happens when that path is null. For example, with markAsRemote false and no
     * download URI, the call is a no-op.
     */
    fun fixDownloadState(markAsRemote: Boolean = false) {
        val file = if (markAsRemote) getMediaUrl() else getDownloadedMediaUri()
        val exists = file?.let { DownloadStore.exists(it) } ?: false
        if (file != null) {
            if (exists) {
                // The file exists but is not yet recorded, so its path becomes the download URI
                // and the item is saved.
                if (!getDownloaded()) {
                    setDownloadUri(file)
                    save()
                }
            } else if (getDownloaded()) {
                setDownloadUri(null)
                save()
            }
        }
    }

    override fun getArtist(): String? {
        return this.mediaItem.getArtist()
    }

    override fun getArtworkUrl(): String? {
        return null
    }

    override fun getTitle(): String? {
        return this.mediaItem.getTitle()
    }

    override fun getAlbum(): String? {
        return this.mediaItem.getAlbum()
    }

    /**
     * Checks only that a download URI is stored; whether the file exists is not checked.
     */
    override fun getDownloaded(): Boolean {
        return this.mediaItem.getDownloadUri() != null
    }

    val duration: Long get() {
        // Converts the stored value to milliseconds, for example 245 becomes 245000.
        return this.mediaItem.getDuration() * 1000
    }

    override fun getId(): Long {
        return this.mediaItem.getUuid()
    }

    // 1 for audio items, 2 otherwise
    override fun getMediaType(): Int {
        return if (this.mediaItem.isAudio()) {
            1
        } else {
            2
        }
    }

    override fun getMediaUrl(): String? {
        return this.mediaItem.getMediaUrl()
    }

    override fun getDownloadedMediaUri(): String? {
        return this.mediaItem.getDownloadUri()
    }

    val size: Long get() {
        return this.mediaItem.getFileSize()
    }

    override fun getThumbnailUrl(): String? {
        return this.mediaItem.getThumbnailUrl()
    }

    val isPlaying: Boolean get() {
        return this.mediaItem.isPlaying()
    }

    fun setDownloadUri(value: String?) {
        this.mediaItem.setDownloadUri(value)
    }

    fun setPlayingState(value: Boolean) {
        this.mediaItem.setPlaying(value)
    }

    /**
     * Only title, thumbnail and duration are compared. Other fields stay as they are, and nothing
     * is saved here.
     */
    fun update(mediaItem: MediaItem): Boolean {
        var ret = false
        if (this.mediaItem.getTitle() != mediaItem.getTitle()) {
            this.mediaItem.setTitle(mediaItem.getTitle())
            ret = true
        }
        if (this.mediaItem.getThumbnailUrl() != mediaItem.getThumbnailUrl()) {
            this.mediaItem.setThumbnailUrl(mediaItem.getThumbnailUrl())
            ret = true
        }
        if (this.mediaItem.getDuration() != mediaItem.getDuration()) {
            this.mediaItem.setDuration(mediaItem.getDuration())
            ret = true
        }
        return ret
    }

    fun clean() {
        this.mediaItem.clean()
    }
}
