/*
 * Moves a User across Android Parcel boundaries by wrapping it in a Parcelable that writes and
 * reads its fields in one fixed order. Both write and read share an IdentityCollection. A User met
 * twice in one graph is written in full once; later occurrences carry only its integer id, and
 * read resolves that id back to the same instance. Because a Parcel has no field names, read must
 * consume values in exactly the order write produced them, and reordering one side shifts every
 * later field. CREATOR and writeToParcel each start a fresh identity map for every top-level
 * object.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import com.meltatec.teflylife.data.converter.DateTimeConverter
import com.meltatec.teflylife.data.converter.EnumParcelConverter
import com.meltatec.teflylife.ui.common.Gender

import org.parceler.ParcelerRuntimeException
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper

/**
 * getParcel hands back the same wrapped instance, not a copy.
 */
class `User$$Parcelable`(private val user: User) : Parcelable, ParcelWrapper<User> {
    override fun getParcel(): User {
        return user
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`User$$Parcelable`> = object : Parcelable.Creator<`User$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `User$$Parcelable` {
                // Each top-level parcel is decoded with its own empty identity map.
                return `User$$Parcelable`(read(parcel, IdentityCollection())!!)
            }

            override fun newArray(size: Int): Array<`User$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): User? {
            // The first int is always the identity id that write emitted.
            val id = parcel.readInt()
            // An id seen before refers to an instance that is already being or has been read
            if (identityMap.containsKey(id)) {
                // A reserved id means that instance is still being built further up the stack, so
                // returning it would hand out a half-filled object.
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot" + " continue.  This error is most likely due to using @ParcelConstructor" + " or @ParcelFactory.")
                }
                return identityMap.get(id) as User?
            }
            // The new instance is registered before any nested object is read, so that nested data
            // can refer back to it.
            val reservedId = identityMap.reserve()
            val user = User()
            identityMap.put(reservedId, user)
            // Booleans travel as ints; only 1 reads as true.
            user.isNew = parcel.readInt() == 1
            user.followCount = parcel.readInt()
            // Gender travels as its enum name. A null name leaves the gender of the new instance
            // unset.
            parcel.readString()?.let { user.setGender(Gender.valueOf(it)) }
            // setRelationShipWithBaby ignores null, so a missing relation leaves the new
            // instance's relation null.
            user.setRelationShipWithBaby(EnumParcelConverter().fromParcel(parcel))
            user.isInvited = parcel.readInt() == 1
            user.avatar = parcel.readString()
            user.privilege = parcel.readString()
            user.follow = parcel.readInt() == 1
            // write always emits getUuid, which is non-null, so a well-formed parcel never holds
            // null here.
            user.setUuid(parcel.readString()!!)
            user.followed = parcel.readInt() == 1
            user.forumPostCount = parcel.readInt()
            user.visitCount = parcel.readInt()
            user.followedCount = parcel.readInt()
            user.isNewFollow = parcel.readInt() == 1
            user.nickname = parcel.readString()
            user.name = parcel.readString()
            // The birthday is set reflectively by field name, so renaming that field in User
            // breaks this line at runtime.
            InjectionUtil.setField(User::class.java, user, "birthday", parcel.readString())
            // The nested Baby shares the identity map, so references between it and this user
            // resolve to the same instances.
            user.baby = `Baby$$Parcelable`.read(parcel, identityMap)
            user.roleName = parcel.readString()
            user.setLastVisitedAt(DateTimeConverter().fromParcel(parcel))
            user.isChecked = parcel.readInt() == 1
            user.id = parcel.readString()
            user.roleGroup = parcel.readString()
            // The instance is stored under its stream id too, so later id-only references return
            // it.
            identityMap.put(id, user)
            return user
        }

        /** A null link is written as the identity map's null key, which read turns back into null. */
        @JvmStatic
        @JvmName("writeNullable")
        fun write(`object`: User?, parcel: Parcel, parcelFlags: Int, identityMap: IdentityCollection) =
            if (`object` == null) parcel.writeInt(identityMap.getKey(null)) else write(`object`, parcel, parcelFlags, identityMap)

        @JvmStatic
        fun write(`object`: User, parcel: Parcel, parcelFlags: Int, identityMap: IdentityCollection) {
            // An instance already written is referenced by its id only
            val uuid = identityMap.getKey(`object`)
            // -1 means this instance has not been written yet in this parcel.
            if (uuid != -1) {
                parcel.writeInt(uuid)
                return
            }
            // A new id is assigned and written first, which is what read keys its lookup on.
            val id = identityMap.put(`object`)
            parcel.writeInt(id)
            parcel.writeInt((if (`object`.isNew) 1 else 0))
            parcel.writeInt(`object`.followCount)
            // Written as the enum name. A stored code other than 0 or 1 gives null here, so the
            // copy comes back with its gender unset.
            val gender = `object`.getGender()
            parcel.writeString(gender?.name)
            EnumParcelConverter().toParcel(`object`.getRelationShipWithBaby(), parcel)
            parcel.writeInt((if (`object`.isInvited) 1 else 0))
            parcel.writeString(`object`.avatar)
            parcel.writeString(`object`.privilege)
            parcel.writeInt((if (`object`.follow) 1 else 0))
            parcel.writeString(`object`.getUuid())
            parcel.writeInt((if (`object`.followed) 1 else 0))
            parcel.writeInt(`object`.forumPostCount)
            parcel.writeInt(`object`.visitCount)
            parcel.writeInt(`object`.followedCount)
            parcel.writeInt((if (`object`.isNewFollow) 1 else 0))
            parcel.writeString(`object`.nickname)
            parcel.writeString(`object`.name)
            // The raw "yyyy-MM-dd" string, matching the reflective set in read.
            parcel.writeString(`object`.birthdayString)
            `Baby$$Parcelable`.write(`object`.baby, parcel, parcelFlags, identityMap)
            parcel.writeString(`object`.roleName)
            DateTimeConverter().toParcel(`object`.getLastVisitedAt(), parcel)
            parcel.writeInt((if (`object`.isChecked) 1 else 0))
            parcel.writeString(`object`.id)
            parcel.writeString(`object`.roleGroup)
        }
    }

    /**
     * No file descriptors are carried, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh identity map per top-level write, mirroring CREATOR.
        write(user, dest, flags, IdentityCollection())
    }

}
