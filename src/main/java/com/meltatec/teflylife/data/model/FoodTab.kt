/*
 * Holds a food tab that Gson parses from JSON, and makes it Parcelable so it can pass through
 * Android Parcels. CREATOR rebuilds each instance through the Parcel constructor.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FoodTab(
    @SerializedName("id")
    val id: String?,
    @SerializedName("tag")
    val tag: String?,
    @SerializedName("month")
    val month: Int): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FoodTab> = object : Parcelable.Creator<FoodTab> {
            override fun createFromParcel(source: Parcel): FoodTab = FoodTab(source)
            override fun newArray(size: Int): Array<FoodTab?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads id, tag, then month, in the same order writeToParcel writes them, so changing one
     * order without the other corrupts every read.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(tag)
        dest.writeInt(month)
    }

    override fun describeContents(): Int {
        return 0
    }
}
