/*
 * Holds an indicator's id, title, description, logo string and note list, filled by Gson from the
 * JSON keys in the annotations, and lets it travel in an Android Parcel. The Parcel constructor
 * must read the fields in the same order that writeToParcel writes them.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class IndicatorInfo(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("desc")
    var desc: String? = null,
    @SerializedName("logo")
    var logo: String? = null,
    @SerializedName("note")
    var note: MutableList<String>? = null

):Parcelable {
    /**
     * Reads the fields in write order: id, title, desc, logo, then note; a null note list written
     * by writeStringList comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(logo)
        parcel.writeStringList(note)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IndicatorInfo> {
        override fun createFromParcel(parcel: Parcel): IndicatorInfo {
            return IndicatorInfo(parcel)
        }

        override fun newArray(size: Int): Array<IndicatorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
