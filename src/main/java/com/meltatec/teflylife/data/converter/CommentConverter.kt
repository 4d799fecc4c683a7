package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.Comment
import org.parceler.Parcels

class CommentConverter : RealmObjectListConverter<Comment>() {
    override fun itemToParcel(item: Comment?, dest: Parcel) {
        // Items pass through Parcels on write and read, keeping both sides symmetric.
        dest.writeParcelable(Parcels.wrap(Comment::class.java, item), 0)
    }

    override fun itemFromParcel(dest: Parcel): Comment {
        // The Comment class loader lets the stored Parcelable type resolve.
        return Parcels.unwrap(dest.readParcelable<Parcelable>(Comment::class.java.classLoader))
    }
}
