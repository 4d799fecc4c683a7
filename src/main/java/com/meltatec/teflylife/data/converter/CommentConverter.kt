package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.Comment
import unnamed.u73

class CommentConverter : RealmObjectListConverter<Comment>() {
    override fun itemToParcel(item: Comment?, dest: Parcel) {
        // Items pass through u73 on write and read, keeping both sides symmetric.
        dest.writeParcelable(u73.ʻ(Comment::class.java, item), 0)
    }

    override fun itemFromParcel(dest: Parcel): Comment {
        // The Comment class loader lets the stored Parcelable type resolve.
        return u73.ʻ(dest.readParcelable<Parcelable>(Comment::class.java.classLoader))
    }
}
