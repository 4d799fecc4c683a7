/*
 * Media record stored through Realm and also filled from JSON by Gson, where the SerializedName
 * keys map the JSON fields. Fields marked Ignore are not stored by Realm, so createdAt, isBrandNew
 * and isPlaying live only in memory. clean removes both the downloaded file and the stored record
 * for the item's URL.
 */
package com.meltatec.teflylife.audio.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import unnamed.DownloadStore
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

open class MediaItem() : RealmObject() {

    /**
     * Filled from a random UUID's 32-bit hash, widened to Long.
     */
    @PrimaryKey
    private var uuid: Long = 0

    @SerializedName("name")
    private var title: String? = null
    @SerializedName("file")
    private var mediaUrl: String? = null
    private var downloadUri: String? = null
    private var album: String? = null
    private var artist: String? = null
    @SerializedName("image")
    private var thumbnailUrl: String? = null
    /**
     * MediaItemWrapper.duration multiplies this by 1000.
     */
    @SerializedName("time_size")
    private var duration: Long = 0
    @SerializedName("file_size")
    private var fileSize: Long = 0
    private var isAudio: Boolean = false
    @SerializedName("created_at")
    @Ignore
    private var createdAt: Date? = null

    /**
     * Set true by init. AudioSourceManager.updateLocalData clears it for remote items that already
     * exist locally and adds those still true.
     */
    @Ignore
    private var isBrandNew: Boolean = false
    @Ignore
    private var isPlaying: Boolean = false

    /**
     * Does nothing when mediaUrl is null. Otherwise it deletes the downloaded file through
     * DownloadStore and then runs DeleteByUrlTransaction on the default Realm, which use closes
     * afterward.
     */
    fun clean() {
        mediaUrl?.let {
            DownloadStore.delete(it)
            val realm = Realm.getDefaultInstance()
            realm.use { instance ->
                instance.executeTransaction(DeleteByUrlTransaction(it))
            }
        }
    }

    /**
     * init has already run, so uuid is replaced by a second random value and isBrandNew stays
     * true. isAudio takes the given value instead of init's true.
     */
    constructor(title: String, mediaUrl: String, isAudio: Boolean) : this() {
        this.title = title
        this.mediaUrl = mediaUrl
        this.isAudio = isAudio
        uuid = UUID.randomUUID().hashCode().toLong()
    }

    /**
     * Runs for every construction, including the no-arg path, so each new object starts as audio
     * and brand new.
     */
    init {
        uuid = UUID.randomUUID().hashCode().toLong()
        isAudio = true
        isBrandNew = true
    }

    fun getAlbum(): String? {
        return album
    }

    fun getArtist(): String? {
        return artist
    }

    fun getCreatedAt(): Date? {
        return createdAt
    }

    fun getDownloadUri(): String? {
        return downloadUri
    }

    fun getDuration(): Long {
        return duration
    }

    fun getFileSize(): Long {
        return fileSize
    }

    fun getMediaUrl(): String? {
        return mediaUrl
    }

    fun getThumbnailUrl(): String? {
        return thumbnailUrl
    }

    fun getTitle(): String? {
        return title
    }

    fun getUuid(): Long {
        return uuid
    }

    fun isAudio(): Boolean {
        return isAudio
    }

    fun isBrandNew(): Boolean {
        return isBrandNew
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun setAlbum(value: String?) {
        album = value
    }

    fun setArtist(value: String?) {
        artist = value
    }

    fun setAudio(value: Boolean) {
        isAudio = value
    }

    fun setBrandNew(value: Boolean) {
        isBrandNew = value
    }

    fun setCreatedAt(createdAt: Date?) {
        this.createdAt = createdAt
    }

    fun setDownloadUri(value: String?) {
        downloadUri = value
    }

    fun setDuration(value: Long) {
        duration = value
    }

    fun setFileSize(value: Long) {
        fileSize = value
    }

    fun setMediaUrl(value: String?) {
        mediaUrl = value
    }

    fun setPlaying(value: Boolean) {
        isPlaying = value
    }

    fun setThumbnailUrl(value: String?) {
        thumbnailUrl = value
    }

    fun setTitle(value: String?) {
        title = value
    }

    fun setUuid(value: Long) {
        uuid = value
    }
}
