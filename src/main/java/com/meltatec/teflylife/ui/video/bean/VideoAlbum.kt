/*
 * An album of VideoClip items that can be passed through a Parcel. It writes name, path, thumbnail
 * and clips in the order the Parcel constructor reads them back.
 */
package com.meltatec.teflylife.ui.video.bean

import android.os.Parcel
import android.os.Parcelable
import unnamed.ImageItem

class VideoAlbum(
    name: String?,
    path: String?,
    thumbnail: ImageItem?,
    items : ArrayList<VideoClip> = ArrayList()
): VideoCollection<VideoClip>(name, path, thumbnail, items) {

    /**
     * Reads in the order writeToParcel writes: name, path, thumbnail, then clips. The !! throws if
     * no list is read back.
     */
    constructor(source: Parcel): this(
        source.readString(),
        source.readString(),
        source.readParcelable<ImageItem>(ImageItem::class.java.classLoader),
        source.createTypedArrayList(VideoClip.CREATOR)!!
    )

    // 以路径判断是否为同一相册
    override fun equals(other: Any?): Boolean {
        // Two albums are equal when their paths match, whatever their names or clips. Any other
        // object falls back to identity comparison.
        if (other != null && other is VideoAlbum) {
            return other.path == path
        }
        return super.equals(other)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(path)
        dest.writeParcelable(thumbnail, 0)
        dest.writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoAlbum> = object : Parcelable.Creator<VideoAlbum> {
            override fun createFromParcel(source: Parcel): VideoAlbum = VideoAlbum(source)
            override fun newArray(size: Int): Array<VideoAlbum?> = arrayOfNulls(size)
        }
    }
}
