/*
 * Parcels a Media by hand in Parceler's wrapper form. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand off to write and read. Those two methods must visit the seven fields
 * in the same order. Every object is preceded by an integer identity. An instance that appears
 * again in one parcel is written as its key only, and read returns the instance already built for
 * that key, so shared references survive the round trip.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `Media$$Parcelable`(private val media: Media) : Parcelable, ParcelWrapper<Media> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The map is new on each call, so identities are unique only within this one parcel.
        write(media, dest, flags, IdentityCollection())
    }

    override fun getParcel(): Media {
        return media
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Media$$Parcelable`> = object : Parcelable.Creator<`Media$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `Media$$Parcelable` {
                // read's nullable result is asserted non-null here, so a null entry fails with an
                // exception instead of producing a wrapper.
                return `Media$$Parcelable`(read(source, IdentityCollection())!!)
            }

            override fun newArray(size: Int): Array<`Media$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Media? {
            val identity = parcel.readInt()
            // An instance already seen in this parcel is reused; a reserved one means a reference loop.
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(identity) as Media?
            }
            // A slot is reserved and filled with the new instance before any field is read.
            val reservation = identityMap.reserve()
            val media = Media()
            identityMap.put(reservation, media)
            // Values have no names in the parcel and are read by position, so this order must
            // match write exactly.
            media.coverOriginUrl = parcel.readString()
            media.kind = parcel.readString()
            media.width = parcel.readInt()
            media.id = parcel.readString()
            media.uuid = parcel.readString()
            media.coverBigUrl = parcel.readString()
            media.height = parcel.readInt()
            // Registering the instance under the parcel's identity makes later references to this
            // key return this same object.
            identityMap.put(identity, media)
            return media
        }

        @JvmStatic
        fun write(media: Media?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A null link is written as the identity the map keeps for null, which read returns.
            if (media == null) return parcel.writeInt(identityMap.getKey(null))
            // A key of -1 means this instance has not been written yet in this parcel.
            val key = identityMap.getKey(media)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // put assigns the new identity, which is written first so that read can register
                // the instance under it.
                parcel.writeInt(identityMap.put(media))
                parcel.writeString(media.coverOriginUrl)
                parcel.writeString(media.kind)
                parcel.writeInt(media.width)
                parcel.writeString(media.id)
                parcel.writeString(media.uuid)
                parcel.writeString(media.coverBigUrl)
                parcel.writeInt(media.height)
            }
        }
    }
}
