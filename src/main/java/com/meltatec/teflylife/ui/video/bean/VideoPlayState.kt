/*
 * Carries a playback progress and a state value as two ints through a Parcel. The Parcel
 * constructor reads them back in the order writeToParcel writes them, progress first.
 */
package com.meltatec.teflylife.ui.video.bean

import android.os.Parcel
import android.os.Parcelable

data class VideoPlayState(val progress: Int, val state: Int): Parcelable {

    constructor(source: Parcel): this(source.readInt(), source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(progress)
        dest.writeInt(state)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoPlayState> = object : Parcelable.Creator<VideoPlayState> {
            override fun createFromParcel(source: Parcel): VideoPlayState = VideoPlayState(source)
            override fun newArray(size: Int): Array<VideoPlayState?> = arrayOfNulls(size)
        }
    }
}
