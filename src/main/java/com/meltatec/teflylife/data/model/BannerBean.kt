/*
 * Banner entry parsed from JSON and passed between Android components as a Parcelable, with its
 * start and end times held as Joda DateTime.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

data class BannerBean(
    @SerializedName("end_at")
    val endAt: DateTime? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("page")
    val page: String? = null,
    @SerializedName("start_at")
    val startAt: DateTime? = null,
    @SerializedName("url")
    val url: String? = null,
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when it
         * unparcels the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BannerBean> = object : Parcelable.Creator<BannerBean> {
            override fun createFromParcel(source: Parcel): BannerBean = BannerBean(source)
            override fun newArray(size: Int): Array<BannerBean?> = arrayOfNulls(size)
        }
    }

    fun isAvailable(): Boolean {
        return true
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every value after the change.
     */
    constructor(source: Parcel) : this(
        source.readSerializable() as DateTime?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readSerializable() as DateTime?,
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // DateTime values travel as Java-serialized objects rather than as strings.
        writeSerializable(endAt)
        writeString(image)
        writeString(id)
        writeString(page)
        writeSerializable(startAt)
        writeString(url)
    }
}
