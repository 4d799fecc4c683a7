/*
 * Parceler list converter that parcels each User as a nested Parcels wrapper and rebuilds them
 * into the RealmList supplied by RealmObjectListConverter.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.model.User
import org.parceler.Parcels

class UserConverter : RealmObjectListConverter<User>() {
    override fun itemToParcel(input: User?, dest: Parcel) {
        // Both directions go through Parcels using User types.
        dest.writeParcelable(Parcels.wrap(User::class.java, input), 0)
    }

    /**
     * User's class loader lets readParcelable find the wrapper class.
     */
    override fun itemFromParcel(src: Parcel): User {
        return Parcels.unwrap(src.readParcelable<Parcelable>(User::class.java.classLoader))
    }
}
