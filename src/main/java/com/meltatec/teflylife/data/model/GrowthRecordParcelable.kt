/*
 * Writes a GrowthRecord into an Android Parcel and rebuilds it, eight fields in a fixed order.
 * write and read share one IdentityCollection per top-level call, which gives each instance an
 * integer id. A record seen again in the same parcel is stored as its id only and read back as the
 * same object. write also accepts null and then emits the map's null identity, and read is typed
 * nullable to match.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `GrowthRecord$$Parcelable`(parcel: GrowthRecord) : Parcelable, ParcelWrapper<GrowthRecord> {
    private val parcel: GrowthRecord = parcel

    override fun getParcel(): GrowthRecord {
        return parcel
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `GrowthRecord$$Parcelable`.write(parcel, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`GrowthRecord$$Parcelable`> = object : Parcelable.Creator<`GrowthRecord$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `GrowthRecord$$Parcelable` {
                // The assertion throws NullPointerException when read returns null, as it does for
                // a parcel made from a null record.
                return `GrowthRecord$$Parcelable`(read(source, IdentityCollection())!!)
            }

            override fun newArray(size: Int): Array<`GrowthRecord$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): GrowthRecord? {
            val id = source.readInt()
            // Instance already seen in this parcel: reuse it
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(id) as GrowthRecord?
            } else {
                val __nextId = identityMap.reserve()
                // Construction gives the record a fresh random uuid, which the parceled uuid below
                // replaces, so the key survives the round trip.
                val __instance = GrowthRecord()
                identityMap.put(__nextId, __instance)
                __instance.recordId = source.readString()
                __instance.weight = source.readFloat()
                __instance.deltaWeight = source.readFloat()
                __instance.deltaDate = source.readInt()
                // readString is nullable, so the assertion throws if the parcel holds null here;
                // write does not produce that, because uuid is non-null.
                __instance.uuid = source.readString()!!
                // Example: write stores an isFirst of true as 1, and 1 == 1 restores true; a
                // stored 0 restores false.
                __instance.isFirst = source.readInt() == 1
                __instance.height = source.readFloat()
                __instance.deltaHeight = source.readFloat()
                identityMap.put(id, __instance)
                return __instance
            }
        }

        @JvmStatic
        fun write(instance: GrowthRecord?, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A null link is written as the identity the map keeps for null, which read returns.
            if (instance == null) return dest.writeInt(identityMap.getKey(null))
            val id = identityMap.getKey(instance)
            // Already written: store only its identity
            if (id != -1) {
                dest.writeInt(id)
            } else {
                // Registering the record before its fields are written sends any repeat of it
                // within the parcel down the id-only branch above.
                val __nextId = identityMap.put(instance)
                dest.writeInt(__nextId)
                dest.writeString(instance.recordId)
                dest.writeFloat(instance.weight)
                dest.writeFloat(instance.deltaWeight)
                dest.writeInt(instance.deltaDate)
                dest.writeString(instance.uuid)
                dest.writeInt(if (instance.isFirst) 1 else 0)
                dest.writeFloat(instance.height)
                dest.writeFloat(instance.deltaHeight)
            }
        }
    }
}
