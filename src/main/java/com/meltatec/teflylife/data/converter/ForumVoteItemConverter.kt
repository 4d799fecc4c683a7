/*
 * Parceler list converter for ForumVoteItem: each element becomes its own nested Parcelable
 * through Parcels, and the target RealmList comes from RealmObjectListConverter.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.ForumVoteItem
import org.parceler.Parcels

class ForumVoteItemConverter : RealmObjectListConverter<ForumVoteItem>() {
    override fun itemToParcel(input: ForumVoteItem?, dest: Parcel) {
        // Both directions go through Parcels using ForumVoteItem types, keeping parcels symmetric.
        dest.writeParcelable(Parcels.wrap(ForumVoteItem::class.java, input), 0)
    }

    /**
     * ForumVoteItem's class loader is passed so the nested wrapper class can be resolved while
     * reading.
     */
    override fun itemFromParcel(src: Parcel): ForumVoteItem {
        return Parcels.unwrap(src.readParcelable<Parcelable>(ForumVoteItem::class.java.classLoader))
    }
}
