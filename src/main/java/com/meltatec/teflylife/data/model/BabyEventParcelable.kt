/*
 * Wraps a BabyEvent so it can pass through an Android Parcel. write emits an identity key, then
 * the flag as 0 or 1, the id and the tag, and read consumes values in that same order, so the two
 * must change together. Through IdentityCollection, an instance already written in the same pass
 * is sent as its key alone, and read returns the earlier instance for a known key.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `BabyEvent$$Parcelable`
(
        private val babyEvent: BabyEvent
) : Parcelable, ParcelWrapper<BabyEvent> {

    // A fresh registry is created per call, so sharing by key only happens within this one write.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        `BabyEvent$$Parcelable`.write(babyEvent, dest, flags, IdentityCollection())
    }

    override fun getParcel(): BabyEvent {
        return babyEvent
    }

    // No file descriptors are written, so the flags value is 0.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`BabyEvent$$Parcelable`> = object : Parcelable.Creator<`BabyEvent$$Parcelable`> {

            override fun createFromParcel(source: Parcel): `BabyEvent$$Parcelable` {
                return `BabyEvent$$Parcelable`(`BabyEvent$$Parcelable`.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`BabyEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(babyEvent: BabyEvent, dest: Parcel, flags: Int, identityRegistry: IdentityCollection) {
            // A key of -1 means this instance has not been written yet in this pass.
            val babyEventId = identityRegistry.getKey(babyEvent)
            if (babyEventId != -1) {
                dest.writeInt(babyEventId)
                return
            }
            // The newly assigned key precedes the fields so that read can register the instance
            // under it.
            dest.writeInt(identityRegistry.put(babyEvent))

            dest.writeInt(if (babyEvent.isPregnancy) 1 else 0)

            dest.writeInt(babyEvent.id)

            // writeString accepts a null tag, and readString returns it as null.
            dest.writeString(babyEvent.tag)

        }

        @JvmStatic
        fun read(dest: Parcel, identityRegistry: IdentityCollection): BabyEvent {
            val id = dest.readInt()
            if (identityRegistry.containsKey(id)) {
                // A reserved key belongs to an instance that is still being read, so returning it
                // would hand back a half-built object.
                if (identityRegistry.isReserved(id))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return identityRegistry.get(id) as BabyEvent
            }
            val newBabyEvent = BabyEvent()
            // The object is registered under a reserved key while its fields are read, then stored
            // under the real key.
            identityRegistry.put(identityRegistry.reserve(), newBabyEvent)

            // The read order must mirror write: flag, then id, then tag.
            newBabyEvent.isPregnancy = dest.readInt() == 1
            newBabyEvent.id = dest.readInt()
            newBabyEvent.tag = dest.readString()

            identityRegistry.put(id, newBabyEvent)
            return newBabyEvent
        }
    }
}
