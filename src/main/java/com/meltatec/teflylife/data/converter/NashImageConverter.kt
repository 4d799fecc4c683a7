package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.NashImage
import unnamed.u73

class NashImageConverter : RealmObjectListConverter<NashImage>() {
    override fun itemToParcel(input: NashImage?, dest: Parcel) {
        // Read and write both go through u73 with NashImage types.
        dest.writeParcelable(u73.ʻ(NashImage::class.java, input), 0)
    }

    override fun itemFromParcel(src: Parcel): NashImage {
        // The NashImage class loader resolves the stored Parcelable type.
        return u73.ʻ(src.readParcelable<Parcelable>(NashImage::class.java.classLoader))
    }
}
