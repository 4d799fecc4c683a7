/*
 * Flattens a ForumVoteItem into an Android Parcel and rebuilds it, four fields in a fixed order.
 * Each top-level write or CREATOR call starts its own IdentityCollection, which write and read
 * share to map each instance to an integer id. An item repeated within one parcel is therefore
 * stored once and read back as one object. Here read is typed non-null, and write accepts no null.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `ForumVoteItem$$Parcelable`(parcel: ForumVoteItem) : Parcelable, ParcelWrapper<ForumVoteItem> {
    private val parcel: ForumVoteItem = parcel

    override fun getParcel(): ForumVoteItem {
        return parcel
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `ForumVoteItem$$Parcelable`.write(parcel, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ForumVoteItem$$Parcelable`> =
            object : Parcelable.Creator<`ForumVoteItem$$Parcelable`> {
                override fun createFromParcel(source: Parcel): `ForumVoteItem$$Parcelable` {
                    // No assertion is needed because read is typed to return a non-null item; the
                    // cast on a reused id throws if the map holds null.
                    return `ForumVoteItem$$Parcelable`(read(source, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`ForumVoteItem$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): ForumVoteItem {
            val id = source.readInt()
            // Instance already seen in this parcel: reuse it
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(id) as ForumVoteItem
            } else {
                // The reserved id stays marked until the instance is complete, and that mark is
                // what the loop check above tests.
                val __nextId = identityMap.reserve()
                val __instance = ForumVoteItem()
                identityMap.put(__nextId, __instance)
                __instance.id = source.readString()
                __instance.voteCount = source.readInt()
                __instance.title = source.readString()
                // The flag reads back true only when the stored int is 1, which matches write's 1
                // or 0.
                __instance.isVote = source.readInt() == 1
                identityMap.put(id, __instance)
                return __instance
            }
        }

        @JvmStatic
        fun write(instance: ForumVoteItem, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            val id = identityMap.getKey(instance)
            // Already written: store only its identity
            if (id != -1) {
                dest.writeInt(id)
            } else {
                // Registering the item before its fields are written means a second write of it in
                // this parcel emits only the id.
                val __nextId = identityMap.put(instance)
                dest.writeInt(__nextId)
                dest.writeString(instance.id)
                dest.writeInt(instance.voteCount)
                dest.writeString(instance.title)
                dest.writeInt(if (instance.isVote) 1 else 0)
            }
        }
    }
}
