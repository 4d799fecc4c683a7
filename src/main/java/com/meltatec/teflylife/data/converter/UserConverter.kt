package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.User
import unnamed.u73

class UserConverter : RealmObjectListConverter<User>() {
    override fun itemToParcel(input: User?, dest: Parcel) {
        // Both directions go through u73 using User types.
        dest.writeParcelable(u73.ʻ(User::class.java, input), 0)
    }

    override fun itemFromParcel(src: Parcel): User {
        // The User class loader resolves the stored Parcelable type.
        return u73.ʻ(src.readParcelable<Parcelable>(User::class.java.classLoader))
    }
}
