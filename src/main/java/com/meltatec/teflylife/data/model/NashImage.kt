/*
 * Stores an image as a Realm row keyed by a client-made random UUID, which JSON carries as
 * "app_uuid", kept apart from the server id. It holds a remote URL and thumbnail, local paths for
 * on-device copies, an md5, the pixel size and a deleted flag. The accessors only read and write
 * these fields, and the Parcelable wrapper copies them through a Parcel in a fixed order that must
 * match on read and write.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

open class NashImage() : RealmObject() {
    @PrimaryKey
    @SerializedName("app_uuid")
    private var uuid: String? = null
    private var id: String? = null
    @Expose
    @SerializedName("url")
    private var imageUrl: String? = null
    private var thumb: String? = null
    private var kind: String? = null
    private var localPath: String? = null
    private var localThumbnailPath: String? = null
    private var md5: String? = null
    private var originalPath: String? = null
    /**
     * The Parcelable wrapper writes this flag as the int 1 or 0 and reads only 1 back as true.
     */
    private var isDeleted: Boolean = false
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Each new instance gets a fresh random UUID string; setUuid, which the parcel reader calls,
     * replaces it.
     */
    init {
        uuid = UUID.randomUUID().toString()
    }

    open fun isDeleted(): Boolean {
        return isDeleted
    }

    open fun setDeleted(deleted: Boolean) {
        this.isDeleted = deleted
    }

    open fun getUuid(): String? {
        return uuid
    }

    open fun setUuid(uuid: String?) {
        this.uuid = uuid
    }

    open fun getId(): String? {
        return id
    }

    open fun setId(id: String?) {
        this.id = id
    }

    open fun getThumb(): String? {
        return thumb
    }

    open fun setThumb(thumb: String?) {
        this.thumb = thumb
    }

    open fun getKind(): String? {
        return kind
    }

    open fun setKind(kind: String?) {
        this.kind = kind
    }

    open fun getImageUrl(): String? {
        return imageUrl
    }

    open fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    open fun getLocalPath(): String? {
        return localPath
    }

    open fun setLocalPath(localPath: String?) {
        this.localPath = localPath
    }

    open fun getLocalThumbnailPath(): String? {
        return localThumbnailPath
    }

    open fun setLocalThumbnailPath(localThumbnailPath: String?) {
        this.localThumbnailPath = localThumbnailPath
    }

    open fun getMd5(): String? {
        return md5
    }

    open fun setMd5(md5: String?) {
        this.md5 = md5
    }

    open fun getOriginalPath(): String? {
        return originalPath
    }

    open fun setOriginalPath(originalPath: String?) {
        this.originalPath = originalPath
    }

    open fun getWidth(): Int {
        return width
    }

    open fun setWidth(width: Int) {
        this.width = width
    }

    open fun getHeight(): Int {
        return height
    }

    open fun setHeight(height: Int) {
        this.height = height
    }

}
