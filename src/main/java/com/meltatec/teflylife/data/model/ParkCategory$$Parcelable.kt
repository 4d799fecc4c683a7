/*
 * Lets a ParkCategory, with its whole subcategory tree, travel in a Parcel. write and read must
 * mirror each other exactly. Each one handles an identity id, then the name, logo and id strings,
 * then a subcategory count (-1 for null), followed by each child in the same format. One
 * IdentityCollection is shared through a whole write or read. It maps instances to ids, so an
 * instance met again is written as just its id and read back as the same object.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `ParkCategory$$Parcelable`(private val parkCategory: ParkCategory) : Parcelable, ParcelWrapper<ParkCategory> {
    override fun getParcel(): ParkCategory? = parkCategory

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh identity table for each top-level write, so ids only mean something inside this
        // parcel.
        write(parkCategory, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<`ParkCategory$$Parcelable`> {
        override fun createFromParcel(parcel: Parcel): `ParkCategory$$Parcelable` {
            // Reading also starts with an empty table, and it fills in the same order write
            // assigned ids.
            return `ParkCategory$$Parcelable`(read(parcel, IdentityCollection()))
        }

        override fun newArray(size: Int): Array<`ParkCategory$$Parcelable`?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun read(source: Parcel, identities: IdentityCollection): ParkCategory {
            val holderId = source.readInt()
            // An id seen before refers to an instance already read (or still being built)
            if (identities.containsKey(holderId)) {
                // A reserved id means that instance's construction has not yet finished, so it
                // cannot be handed out.
                if (identities.isReserved(holderId)) {
                    throw ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization " +
                            "cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identities.get(holderId) as ParkCategory
            }

            // The instance is registered before its children are read, so a child that refers back
            // to it resolves to this same object.
            val id = identities.reserve()
            val parkCategory = ParkCategory()
            identities.put(id, parkCategory)
            parkCategory.name = source.readString()
            parkCategory.logo = source.readString()
            parkCategory.id = source.readString()

            var size = source.readInt()
            var list: MutableList<ParkCategory>?
            if (size < 0) {
                list = null
            } else {
                list = ArrayList<ParkCategory>(size)
                // Pre-decrementing makes the loop run exactly size times. For example, size 2
                // reads children at counts 1 and 0, and size 0 reads none.
                size--
                while (size > -1) {
                    list.add(read(source, identities))
                    size--
                }
            }

            parkCategory.subCategories = list
            identities.put(holderId, parkCategory)
            return parkCategory
        }

        @JvmStatic
        fun write(category: ParkCategory, dest: Parcel, flags: Int, identities: IdentityCollection) {
            // An instance already written is referenced by its id only
            val id = identities.getKey(category)
            // getKey returns -1 for an instance not yet written in this parcel.
            if (id != -1) {
                dest.writeInt(id)
            } else {
                // put assigns a new id to the instance and returns it. That id goes out first, the
                // same as a back-reference would.
                dest.writeInt(identities.put(category))
                dest.writeString(category.name)
                dest.writeString(category.logo)
                dest.writeString(category.id)

                if (category.subCategories == null) {
                    // A count of -1 lets read restore null rather than an empty list.
                    dest.writeInt(-1)
                } else {
                    dest.writeInt(category.subCategories!!.size)
                    for (subCategory in category.subCategories!!) {
                        write(subCategory, dest, flags, identities)
                    }
                }
            }
        }
    }
}
