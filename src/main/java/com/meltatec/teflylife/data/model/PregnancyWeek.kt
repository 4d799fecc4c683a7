/*
 * Parcelable data class pairing a week index string with its list of normal indicator ranges,
 * written and read by hand in the same order.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PregnancyWeek(
        @SerializedName("pregnancy_week_index")
        var pregnancyWeekIndex: String? = null,
        @SerializedName("normal_range")
        var normalRange: List<IndicatorInfo>? = null
): Parcelable{
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.createTypedArrayList(IndicatorInfo)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(pregnancyWeekIndex)
                parcel.writeTypedList(normalRange)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Naming the companion CREATOR provides the static field that Android looks up when it
         * recreates the object.
         */
        companion object CREATOR : Parcelable.Creator<PregnancyWeek> {
                override fun createFromParcel(parcel: Parcel): PregnancyWeek {
                        return PregnancyWeek(parcel)
                }

                override fun newArray(size: Int): Array<PregnancyWeek?> {
                        return arrayOfNulls(size)
                }
        }

}
