/*
 * Parceler converter for Joda DateTime that stores each value as one string through
 * StringSerializer and rebuilds it with the same serializer; a null parcel writes nothing.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import org.joda.time.DateTime
import unnamed.StringSerializer
import org.parceler.ParcelConverter

class DateTimeConverter : ParcelConverter<DateTime> {

    override fun toParcel(input: DateTime?, dest: Parcel?) {
        dest?.writeString(StringSerializer.serialize(input))
    }

    override fun fromParcel(src: Parcel?): DateTime? {
        return StringSerializer.deserialize(DateTime::class.java, src?.readString())
    }
}
