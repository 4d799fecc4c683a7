/*
 * Hand-written Parceler-style wrapper for MessageUser, built like the Media one. writeToParcel and
 * CREATOR each create a fresh IdentityCollection and delegate to write and read. Those methods
 * exchange an identity integer followed by name, id and avatar. Here write accepts only a non-null
 * user and writes no null marker. read returns a non-null MessageUser, reusing the instance
 * already built when an identity repeats.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `MessageUser$$Parcelable`(private val messageUser: MessageUser) : Parcelable, ParcelWrapper<MessageUser> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Identities restart with each call, so they carry no meaning outside this parcel.
        write(messageUser, dest, flags, IdentityCollection())
    }

    override fun getParcel(): MessageUser {
        return messageUser
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`MessageUser$$Parcelable`> = object : Parcelable.Creator<`MessageUser$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `MessageUser$$Parcelable` {
                // Each created wrapper holds a freshly read user; a reference loop makes read
                // throw instead.
                return `MessageUser$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`MessageUser$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): MessageUser {
            val identity = parcel.readInt()
            // An instance already seen in this parcel is reused; a reserved one means a reference loop.
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(identity) as MessageUser
            }
            // The new instance is stored in a reserved slot before its strings are read.
            val reservation = identityMap.reserve()
            val user = MessageUser()
            identityMap.put(reservation, user)
            // Reads name, id and avatar in the order write emits them; changing only one side
            // would put values into the wrong fields.
            user.name = parcel.readString()
            user.id = parcel.readString()
            user.avatar = parcel.readString()
            // Later occurrences of this identity in the same parcel return this instance.
            identityMap.put(identity, user)
            return user
        }

        @JvmStatic
        fun write(user: MessageUser, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val key = identityMap.getKey(user)
            // An instance already written is sent as its key alone, with no fields after it.
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // Only the first occurrence writes a new identity followed by the three strings.
                parcel.writeInt(identityMap.put(user))
                parcel.writeString(user.name)
                parcel.writeString(user.id)
                parcel.writeString(user.avatar)
            }
        }
    }
}
