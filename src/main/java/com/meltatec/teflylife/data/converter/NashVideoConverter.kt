/*
 * Parceler list converter that parcels each NashVideo as a nested Parcels wrapper and collects
 * them into the RealmList supplied by RealmObjectListConverter.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.ui.video.bean.NashVideo
import org.parceler.Parcels

class NashVideoConverter : RealmObjectListConverter<NashVideo>() {
    override fun itemToParcel(input: NashVideo?, dest: Parcel) {
        // Both directions go through Parcels using NashVideo types.
        dest.writeParcelable(Parcels.wrap(NashVideo::class.java, input), 0)
    }

    /**
     * NashVideo's class loader lets readParcelable find the wrapper class.
     */
    override fun itemFromParcel(src: Parcel): NashVideo {
        return Parcels.unwrap(src.readParcelable<Parcelable>(NashVideo::class.java.classLoader))
    }
}
