/*
 * Moves a Comment through an Android Parcel. writeToParcel and CREATOR each open a new
 * IdentityCollection and hand it to write or read, which pass it on to `User$$Parcelable` for user
 * and targetUser. Because those nested calls share the collection, a User that occurs twice is
 * written in full once and then only as its id. write and read must keep the same field order:
 * comment id, user, targetUser, content, createAt.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException
import java.util.Date

class `Comment$$Parcelable`(private val comment: Comment?) : Parcelable,
    ParcelWrapper<Comment> {

    /**
     * Each call starts a new IdentityCollection, so sharing by id covers only this one parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(
            comment,
            parcel,
            flags,
            IdentityCollection()
        )
    }

    /**
     * A result of 0 means the contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun getParcel(): Comment? = comment

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`Comment$$Parcelable`> =
            object : Parcelable.Creator<`Comment$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `Comment$$Parcelable`? {
                    return `Comment$$Parcelable`(
                        read(
                            parcel,
                            IdentityCollection()
                        )
                    )
                }

                override fun newArray(size: Int): Array<`Comment$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(
            parcel: Parcel,
            ids: IdentityCollection
        ): Comment? {
            val id = parcel.readInt()
            // a known id refers to an instance that was already read
            return if (ids.containsKey(id)) {
                // A reserved id belongs to an object that is not finished yet, so there is nothing
                // complete to return and reading stops.
                if (ids.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                ids.get<Any>(id) as Comment?
            } else {
                // The instance is registered under a fresh reserved key before the nested User
                // reads run; the parcel's id is bound only after every field has been read.
                val realInstance = ids.reserve()
                val instance = Comment()
                ids.put(realInstance, instance)
                instance.id = parcel.readString()
                // This reads the position that write filled with user, using the same ids. For
                // example, if user and targetUser are the same User, write emits its full record
                // for user and only its int id for targetUser, so both fields here end up holding
                // one object.
                instance.user = `User$$Parcelable`.read(
                    parcel,
                    ids
                )
                instance.targetUser = `User$$Parcelable`.read(
                    parcel,
                    ids
                )
                instance.content = parcel.readString()
                // createAt was written with writeSerializable, so it comes back as a Serializable
                // and is cast to Date; a null Date round-trips as null.
                instance.createAt = parcel.readSerializable() as Date?
                ids.put(id, instance)
                instance
            }
        }

        @JvmStatic
        fun write(
            instance: Comment?,
            parcel: Parcel,
            flags: Int,
            ids: IdentityCollection
        ) {
            // an instance that was already written is only referenced by its id
            val id: Int = ids.getKey(instance)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // put gives this comment the next id, and the nested User writes after it take
                // later ids from the same collection.
                parcel.writeInt(ids.put(instance))
                parcel.writeString(instance!!.id)
                `User$$Parcelable`.write(
                    instance.user,
                    parcel,
                    flags,
                    ids
                )
                `User$$Parcelable`.write(
                    instance.targetUser,
                    parcel,
                    flags,
                    ids
                )
                parcel.writeString(instance.content)
                parcel.writeSerializable(instance.createAt)
            }
        }
    }
}
