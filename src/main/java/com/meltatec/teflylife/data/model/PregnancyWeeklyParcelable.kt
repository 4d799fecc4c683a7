/*
 * Wraps a PregnancyWeekly for passing through an Android Parcel. write and read share an
 * IdentityCollection, so an instance repeated in the same parcel is written in full once, then
 * referenced by id, and comes back as the same object. read rebuilds the object through the empty
 * constructor, so the stored imageUrl is restored as written rather than recomputed.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `PregnancyWeekly$$Parcelable`(private val pregnancyWeekly: PregnancyWeekly) : Parcelable,
    ParcelWrapper<PregnancyWeekly> {
    override fun getParcel():PregnancyWeekly {
        return pregnancyWeekly
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(pregnancyWeekly, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`PregnancyWeekly$$Parcelable`> = object : Parcelable.Creator<`PregnancyWeekly$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `PregnancyWeekly$$Parcelable` {
                return `PregnancyWeekly$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`PregnancyWeekly$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(`object`: PregnancyWeekly, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            identityMap.getKey(`object`).let {
                if (it != -1) {
                    // Already written once: only its reference id is stored
                    dest.writeInt(it)
                } else {
                    dest.writeInt(identityMap.put(`object`))
                    // The order here (week, imageUrl, isBaby, content) must match read exactly,
                    // because the Parcel stores no names.
                    dest.writeInt(`object`.week)
                    dest.writeString(`object`.imageUrl)
                    // Stored as 1 or 0, and read treats only 1 as true.
                    dest.writeInt(if (`object`.isBaby) 1 else 0)
                    dest.writeString(`object`.content)
                }
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): PregnancyWeekly {
            // The first int is the instance id written by write, or a back-reference to an
            // instance already read.
            val id = source.readInt()
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(id) as PregnancyWeekly
                }
            } else {

                // The empty instance takes a reserved slot before any field is read.
                val reservedId = identityMap.reserve()
                val `object` = PregnancyWeekly()
                identityMap.put(reservedId, `object`)
                `object`.week = source.readInt()
                `object`.imageUrl = source.readString()
                `object`.isBaby = source.readInt() == 1
                `object`.content = source.readString()
                // Mapping the writer's id lets later back-references in this parcel return this
                // same instance.
                identityMap.put(id, `object`)
                return `object`
            }
        }
    }
}
