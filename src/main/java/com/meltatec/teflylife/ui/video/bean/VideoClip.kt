/*
 * A single video with its path, date, thumbnail and duration, passed as a Parcelable. As a data
 * class, it equals any other clip that holds the same four values.
 */
package com.meltatec.teflylife.ui.video.bean

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.LocalDate
import unnamed.ImageItem

data class VideoClip (
        val path: String?,
        val date: LocalDate,
        private val thumbnail: ImageItem?,
        val duration: Int) : Parcelable {

    /**
     * Reads in writeToParcel's order. The date is stored as a Serializable and cast back to
     * LocalDate.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readSerializable() as LocalDate,
            source.readParcelable<ImageItem>(ImageItem::class.java.classLoader),
            source.readInt()
    )

    override fun toString(): String {
        // Shows only the thumbnail's path, not the whole thumbnail object.
        return "path:$path date:$date thumbnail:${thumbnail?.path} duration:$duration"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeSerializable(date)
        dest.writeParcelable(thumbnail, 0)
        dest.writeInt(duration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoClip> = object : Parcelable.Creator<VideoClip> {
            override fun createFromParcel(source: Parcel): VideoClip = VideoClip(source)
            override fun newArray(size: Int): Array<VideoClip?> = arrayOfNulls(size)
        }
    }
}
