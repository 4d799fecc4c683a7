/*
 * Wraps a ForumTopic so it can travel in an Android Parcel, flattened field by field.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, which write and read share to
 * give every instance an integer id. A topic met again in the same parcel is written as its id
 * alone and read back as the same object. read must take values in exactly the order that write
 * emits them, because a Parcel stores no field names.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `ForumTopic$$Parcelable`(parcel: ForumTopic) : Parcelable, ParcelWrapper<ForumTopic> {
    private val parcel: ForumTopic = parcel

    override fun getParcel(): ForumTopic {
        return parcel
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `ForumTopic$$Parcelable`.write(parcel, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ForumTopic$$Parcelable`> =
            object : Parcelable.Creator<`ForumTopic$$Parcelable`> {
                override fun createFromParcel(source: Parcel): `ForumTopic$$Parcelable` {
                    // read is typed nullable, so the assertion throws NullPointerException if it
                    // returns null.
                    return `ForumTopic$$Parcelable`(read(source, IdentityCollection())!!)
                }

                override fun newArray(size: Int): Array<`ForumTopic$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): ForumTopic? {
            val id = source.readInt()
            // Instance already seen in this parcel: reuse it
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(id) as ForumTopic?
            } else {
                // Reserving the id before the fields are read marks the instance as in progress,
                // so a nested read that reaches this id again hits the loop check above instead of
                // recursing.
                val __nextId = identityMap.reserve()
                val __instance = ForumTopic()
                identityMap.put(__nextId, __instance)
                __instance.rowType = source.readInt()
                __instance.userCount = source.readInt()
                __instance.thumb = source.readString()
                // Booleans travel as ints: true is written as 1 and read back by comparing with 1,
                // so any other value reads as false.
                __instance.picked = source.readInt() == 1
                __instance.description = source.readString()
                __instance.postCount = source.readInt()
                __instance.id = source.readString()
                __instance.isJoin = source.readInt() == 1
                __instance.title = source.readString()
                __instance.isLoading = source.readInt() == 1
                // Storing the instance under the id read from the parcel lets later references to
                // this topic resolve to the same object.
                identityMap.put(id, __instance)
                return __instance
            }
        }

        /** A post without a topic is written as the identity map's null key. */
        @JvmStatic
        @JvmName("writeNullable")
        fun write(instance: ForumTopic?, dest: Parcel, flags: Int, identityMap: IdentityCollection) =
            if (instance == null) dest.writeInt(identityMap.getKey(null)) else write(instance, dest, flags, identityMap)

        @JvmStatic
        fun write(instance: ForumTopic, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            val id = identityMap.getKey(instance)
            // Already written: store only its identity
            if (id != -1) {
                dest.writeInt(id)
            } else {
                // The new id goes first, so read can register the instance under it before reading
                // the fields.
                val __nextId = identityMap.put(instance)
                dest.writeInt(__nextId)
                // The field order here must match read one for one, so a new field has to go in at
                // the same position in both methods.
                dest.writeInt(instance.rowType)
                dest.writeInt(instance.userCount)
                dest.writeString(instance.thumb)
                dest.writeInt(if (instance.picked) 1 else 0)
                dest.writeString(instance.description)
                dest.writeInt(instance.postCount)
                dest.writeString(instance.id)
                dest.writeInt(if (instance.isJoin) 1 else 0)
                dest.writeString(instance.title)
                dest.writeInt(if (instance.isLoading) 1 else 0)
            }
        }
    }
}
