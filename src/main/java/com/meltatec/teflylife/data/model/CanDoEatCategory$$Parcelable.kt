/*
 * Moves a CanDoEatCategory through an Android Parcel. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and call write or read, which encode one instance as an int id followed by
 * its name, logo and id strings. The parcel holds no field names, so write and read must keep the
 * same field order. The shared IdentityCollection lets an instance appear in full once and
 * afterwards only as its id.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `CanDoEatCategory$$Parcelable`(private val canDoEatCategory: CanDoEatCategory?) : Parcelable,
    ParcelWrapper<CanDoEatCategory> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each call starts a new IdentityCollection, so instances share an id only within this one write.
        write(
            canDoEatCategory,
            parcel,
            flags,
            IdentityCollection()
        )
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun getParcel(): CanDoEatCategory? = canDoEatCategory

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`CanDoEatCategory$$Parcelable`> =
            object : Parcelable.Creator<`CanDoEatCategory$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `CanDoEatCategory$$Parcelable`? {
                    return `CanDoEatCategory$$Parcelable`(
                        read(
                            parcel,
                            IdentityCollection()
                        )
                    )
                }

                override fun newArray(size: Int): Array<`CanDoEatCategory$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(
            parcel: Parcel,
            ids: IdentityCollection
        ): CanDoEatCategory? {
            // This int is the id that write gave the instance; when the id is already known, no
            // field strings follow it.
            val id = parcel.readInt()
            // a known id refers to an instance that was already read
            return if (ids.containsKey(id)) {
                // A reserved id whose object is not filled in cannot be returned as a finished
                // category, so reading stops with an exception.
                if (ids.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                ids.get<Any>(id) as CanDoEatCategory?
            } else {
                // The new instance is registered under a freshly reserved key before any field is
                // read, and under the parcel's id only after all fields are read.
                val realInstance = ids.reserve()
                val instance = CanDoEatCategory()
                ids.put(realInstance, instance)
                instance.name = parcel.readString()
                instance.logo = parcel.readString()
                // id is a non-null lateinit property, so a null string at this position throws
                // instead of being stored.
                instance.id = parcel.readString()!!
                ids.put(id, instance)
                instance
            }
        }

        @JvmStatic
        fun write(
            instance: CanDoEatCategory?,
            parcel: Parcel,
            flags: Int,
            ids: IdentityCollection
        ) {
            // an instance that was already written is only referenced by its id
            val id: Int = ids.getKey(instance)
            // getKey gives -1 for an instance not yet in the collection. For example, writing the
            // same category twice with one collection emits its full record the first time and,
            // the second time, only the int that put returned.
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // put assigns the next id and returns it; this int comes before the three strings,
                // in the same order read consumes them: name, logo, id.
                parcel.writeInt(ids.put(instance))
                parcel.writeString(instance!!.name)
                parcel.writeString(instance!!.logo)
                parcel.writeString(instance!!.id)
            }
        }
    }
}
