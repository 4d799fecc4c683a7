/*
 * Moves a Tags object through an Android Parcel using Parceler's IdentityCollection. Each distinct
 * instance is written once, as a new integer id followed by its likes, and later references write
 * only that id. read mirrors this: it reads an id, returns the instance already built for a known
 * id, and otherwise builds a new Tags and registers it. The id must always be written before the
 * likes, because read consumes them in that order.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import com.meltatec.teflylife.data.converter.UserConverter

import io.realm.RealmList

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Tags$$Parcelable`(private val tags: Tags) : Parcelable, ParcelWrapper<Tags> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A fresh identity map is used for each top-level write, so ids only have meaning within
        // one parcel.
        write(tags, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Tags = tags

    override fun describeContents() = 0
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`Tags$$Parcelable`> = object : Parcelable.Creator<`Tags$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Tags$$Parcelable` {
                return `Tags$$Parcelable`(read(parcel, IdentityCollection())!!)
            }

            override fun newArray(size: Int): Array<`Tags$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
                    
        @JvmStatic
        fun write(`object`: Tags?, parcel: Parcel, flags: Int, identity: IdentityCollection) {
            // A null link is written as the identity the map keeps for null, which read returns.
            if (`object` == null) return parcel.writeInt(identity.getKey(null))
            // getKey returns -1 for an instance not yet written. For example, if one Tags is
            // written twice, the second write emits only its id k, and read returns the same
            // object for both.
            val existingId = identity.getKey(`object`)
            if (existingId != -1) {
                parcel.writeInt(existingId)
                return
            }
            
            // put assigns the next id, which is written before any of the object's content.
            val realmObjectId = identity.put(`object`)
            parcel.writeInt(realmObjectId)
                  // The likes list, which may be null, is serialized by UserConverter right after
                  // the id.
                  UserConverter().toParcel(`object` .likes, parcel);
                
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): Tags? {
            val realmObjectId = parcel.readInt()
            // A known id refers to an instance seen earlier in this parcel. A reserved one is
            // still under construction, so returning it would expose a half-built object.
            if (identity.containsKey(realmObjectId)) {
                if (identity.isReserved(realmObjectId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get(realmObjectId) as Tags?
                }
            } else {
                // Reserves a slot first, so the identity map holds an entry for this object before
                // any nested data is read.
                val existingId = identity.reserve()
                
            val realmObject = Tags()
            // The empty instance is registered before its likes are read, so it is in the map
            // during that nested read.
            identity.put(existingId, realmObject)
                  realmObject.likes = (UserConverter().fromParcel(parcel) as RealmList<User>?);
                                    
                // Registers the finished object under the id read from the parcel, so later
                // references to that id resolve to it.
                identity.put(realmObjectId, realmObject)
                return realmObject
            }
        }
    }
}
