/*
 * Holds two JSON-mapped lists, pregnancy weeks and indicator notes, and carries them between
 * Android components as a Parcelable.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UltrasoundBInfo(
        @SerializedName("pregnancy_week") var pregnancyWeek: List<PregnancyWeek>? = null,
        @SerializedName("pregnancy_indicator_note") var pregnancyIndicatorNote: List<IndicatorInfo>? = null
) : Parcelable {
    /**
     * Reads the lists in the same order that writeToParcel writes them; swapping the order here
     * would mismatch the two lists.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(PregnancyWeek),
            parcel.createTypedArrayList(IndicatorInfo)) {
    }

    /**
     * Writes pregnancyWeek first, then pregnancyIndicatorNote.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(pregnancyWeek)
        parcel.writeTypedList(pregnancyIndicatorNote)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<UltrasoundBInfo> {
        override fun createFromParcel(parcel: Parcel): UltrasoundBInfo {
            return UltrasoundBInfo(parcel)
        }

        override fun newArray(size: Int): Array<UltrasoundBInfo?> {
            return arrayOfNulls(size)
        }
    }
}
