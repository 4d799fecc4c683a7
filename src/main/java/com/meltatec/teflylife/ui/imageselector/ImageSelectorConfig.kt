/*
 * Carries image selector settings, a maximum selection count and a camera flag, between Android
 * components as a Parcelable. The Parcel holds two ints in fixed order, count then flag, and
 * CREATOR rebuilds the object through the Parcel constructor.
 */
package com.meltatec.teflylife.ui.imageselector

import android.os.Parcel
import android.os.Parcelable

data class ImageSelectorConfig(val maxSelectCount: Int, val showCamera: Boolean) :Parcelable{
    val maxCount: Int get() = maxSelectCount

    /**
     * Reads must match writeToParcel's order, and the flag is true only when the stored int is
     * exactly 1.
     */
    constructor(source: Parcel): this(source.readInt(), 1 == source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxSelectCount)
        dest.writeInt(if(showCamera) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return  "ImageSelectorParams(maxSelectCount=$maxSelectCount, showCamera=$showCamera)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSelectorConfig> = object : Parcelable.Creator<ImageSelectorConfig> {
            override fun createFromParcel(source: Parcel): ImageSelectorConfig = ImageSelectorConfig(source)
            override fun newArray(size: Int): Array<ImageSelectorConfig?> = arrayOfNulls(size)
        }
    }

}
