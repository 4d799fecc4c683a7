/*
 * Wraps a PostVisibleRange so it can travel in an Android Parcel, with write and read mirroring
 * each other field for field. Both share an IdentityCollection, so an instance seen twice in one
 * parcel is written in full once and afterwards only as its id, and is read back as the same
 * object. The field order in write must match read exactly, because the Parcel stores no field
 * names.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import com.meltatec.teflylife.data.converter.UserConverter
import com.meltatec.teflylife.ui.common.PostPrivilege

import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `PostVisibleRange$$Parcelable`(private val postVisibleRange: PostVisibleRange) : Parcelable,
    ParcelWrapper<PostVisibleRange> {
    override fun getParcel():PostVisibleRange {
        return postVisibleRange
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(postVisibleRange, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`PostVisibleRange$$Parcelable`> = object : Parcelable.Creator<`PostVisibleRange$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `PostVisibleRange$$Parcelable` {
                return `PostVisibleRange$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`PostVisibleRange$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(`object`: PostVisibleRange, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            identityMap.getKey(`object`).let {
                if (it != -1) {
                    // Already written once: only its reference id is stored
                    dest.writeInt(it)
                } else {
                    dest.writeInt(identityMap.put(`object`))
                    // The enum name is stored rather than its ordinal; null is written when no
                    // privilege is set, and read maps null back to null.
                    dest.writeString(`object`.postPrivilege?.name)
                    // Booleans go out as 1 or 0, and read treats only 1 as true.
                    dest.writeInt(if (`object`.isSelected) 1 else 0)
                    UserConverter().toParcel(`object`.parents, dest)
                }
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): PostVisibleRange {
            val id = source.readInt()
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(id) as PostVisibleRange
                }
            } else {
                // A slot is reserved and filled with the empty instance before any field is read.
                val reservedId = identityMap.reserve()
                val `object` = PostVisibleRange()
                identityMap.put(reservedId, `object`)
                // valueOf throws if the stored name matches no PostPrivilege constant, for example
                // after a constant is renamed.
                `object`.postPrivilege = source.readString()?.let { PostPrivilege.valueOf(it) }
                `object`.isSelected = source.readInt() == 1
                // Parents are restored by the same converter that wrote them.
                `object`.parents = UserConverter().fromParcel(source) as List<User>?
                identityMap.put(id, `object`)
                return `object`
            }
        }
    }
}
