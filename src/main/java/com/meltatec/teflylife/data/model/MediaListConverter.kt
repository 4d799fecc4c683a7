/*
 * Supplies the per-item steps of a RealmObjectListConverter for Media: each item is wrapped by
 * Parceler into its Parcelable wrapper and written, and is read back and unwrapped.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.converter.RealmObjectListConverter
import org.parceler.Parcels

class MediaListConverter : RealmObjectListConverter<Media>() {

    override fun itemToParcel(media: Media?, dest: Parcel) {
        dest.writeParcelable(Parcels.wrap(Media::class.java, media), 0)
    }

    override fun itemFromParcel(source: Parcel): Media {
        // Media's class loader is passed so the wrapper class can be found while reading.
        return Parcels.unwrap(source.readParcelable<Parcelable>(Media::class.java.classLoader))
    }
}
