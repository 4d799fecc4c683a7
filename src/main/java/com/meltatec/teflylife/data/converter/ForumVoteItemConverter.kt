package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.ForumVoteItem
import unnamed.u73

class ForumVoteItemConverter : RealmObjectListConverter<ForumVoteItem>() {
    override fun itemToParcel(input: ForumVoteItem?, dest: Parcel) {
        // Both directions go through u73 using ForumVoteItem types, keeping parcels symmetric.
        dest.writeParcelable(u73.ʻ(ForumVoteItem::class.java, input), 0)
    }

    override fun itemFromParcel(src: Parcel): ForumVoteItem {
        // The ForumVoteItem class loader resolves the stored Parcelable type.
        return u73.ʻ(src.readParcelable<Parcelable>(ForumVoteItem::class.java.classLoader))
    }
}
