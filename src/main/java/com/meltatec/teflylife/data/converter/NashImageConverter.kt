/*
 * Parceler list converter that parcels each NashImage as a nested Parcels wrapper and collects
 * them into the RealmList supplied by RealmObjectListConverter.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.NashImage
import org.parceler.Parcels

class NashImageConverter : RealmObjectListConverter<NashImage>() {
    override fun itemToParcel(input: NashImage?, dest: Parcel) {
        // Read and write both go through Parcels with NashImage types.
        dest.writeParcelable(Parcels.wrap(NashImage::class.java, input), 0)
    }

    /**
     * NashImage's class loader lets readParcelable find the wrapper class.
     */
    override fun itemFromParcel(src: Parcel): NashImage {
        return Parcels.unwrap(src.readParcelable<Parcelable>(NashImage::class.java.classLoader))
    }
}
