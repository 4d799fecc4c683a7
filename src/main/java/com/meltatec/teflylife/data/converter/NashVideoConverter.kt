package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.ui.video.bean.NashVideo
import unnamed.u73

class NashVideoConverter : RealmObjectListConverter<NashVideo>() {
    override fun itemToParcel(input: NashVideo?, dest: Parcel) {
        // Both directions go through u73 using NashVideo types.
        dest.writeParcelable(u73.ʻ(NashVideo::class.java, input), 0)
    }

    override fun itemFromParcel(src: Parcel): NashVideo {
        // The NashVideo class loader resolves the stored Parcelable type.
        return u73.ʻ(src.readParcelable<Parcelable>(NashVideo::class.java.classLoader))
    }
}
