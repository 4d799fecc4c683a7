/*
 * Parceler converter that writes a RealmList of strings one item at a time and reads them back
 * into a new unmanaged RealmList.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import io.realm.RealmList
import org.parceler.converter.CollectionParcelConverter

class StringListConverter : CollectionParcelConverter<String, RealmList<String>>() {
    /**
     * A null item is written as a null string and reads back as null.
     */
    override fun itemToParcel(item: String?, dest: Parcel?) {
        dest?.writeString(item)
    }

    override fun createCollection(): RealmList<String> {
        return RealmList()
    }

    override fun itemFromParcel(src: Parcel?): String? {
        return src?.readString()
    }

}
