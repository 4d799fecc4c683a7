package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import unnamed.ParcelIdentities
import unnamed.ParcelLoopException
import unnamed.ParcelWrapper

class `ParkCategory$$Parcelable`(private val parkCategory: ParkCategory) : Parcelable, ParcelWrapper<ParkCategory> {
    override val parcel: ParkCategory?
        get() = parkCategory

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each top-level write or read gets fresh identities, so shared instances are collapsed
        // only within one parcel.
        write(parkCategory, dest, flags, ParcelIdentities())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<`ParkCategory$$Parcelable`> {
        override fun createFromParcel(parcel: Parcel): `ParkCategory$$Parcelable` {
            return `ParkCategory$$Parcelable`(read(parcel, ParcelIdentities()))
        }

        override fun newArray(size: Int): Array<`ParkCategory$$Parcelable`?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun read(source: Parcel, identities: ParcelIdentities): ParkCategory {
            // Every category starts with an id. A repeat instance is written as this id alone.
            val holderId = source.readInt()
            // An id seen before refers to an instance already read (or still being built)
            if (identities.hasId(holderId)) {
                if (identities.isBuilding(holderId)) {
                    throw ParcelLoopException(
                        "An instance loop was detected whild building Parcelable and deseralization " +
                            "cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identities.getObject(holderId) as ParkCategory
            }

            val id = identities.reserveId()
            val parkCategory = ParkCategory()
            // Registered before its fields and children are read, so later references can resolve
            // to it.
            identities.putObject(id, parkCategory)
            parkCategory.name = source.readString()
            parkCategory.logo = source.readString()
            parkCategory.id = source.readString()

            // -1 means a null list and 0 means an empty one.
            var size = source.readInt()
            var list: MutableList<ParkCategory>?
            if (size < 0) {
                list = null
            } else {
                list = ArrayList<ParkCategory>(size)
                // Counts down so exactly size children are read, e.g. size 3 reads three.
                size--
                while (size > -1) {
                    list.add(read(source, identities))
                    size--
                }
            }

            parkCategory.subCategories = list
            identities.putObject(holderId, parkCategory)
            return parkCategory
        }

        @JvmStatic
        fun write(category: ParkCategory, dest: Parcel, flags: Int, identities: ParcelIdentities) {
            // An instance already written is referenced by its id only
            val id = identities.findId(category)
            // findId gives -1 for an instance not yet written.
            if (id != -1) {
                dest.writeInt(id)
            } else {
                // Write order must mirror read: id, name, logo, id, size, then children
                // depth-first.
                dest.writeInt(identities.addObject(category))
                dest.writeString(category.name)
                dest.writeString(category.logo)
                dest.writeString(category.id)

                // -1 marks null so read restores null rather than an empty list.
                if (category.subCategories == null) {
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
