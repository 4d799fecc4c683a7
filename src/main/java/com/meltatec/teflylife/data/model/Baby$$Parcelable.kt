package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.converter.EnumParcelConverter
import com.meltatec.teflylife.ui.common.Sex
import java.util.Date
import org.joda.time.LocalDate
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

/**
 * Writes and reads Baby field by field; read and write must keep exactly the same order and types,
 * and createAt and vaccines are not carried, so a read copy has them at defaults.
 */
class `Baby$$Parcelable`(private val baby: Baby) :
        Parcelable,
        ParcelWrapper<Baby> {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`Baby$$Parcelable`> {
            override fun createFromParcel(source: Parcel) =
                    `Baby$$Parcelable`(read(source, IdentityCollection())!!)
            override fun newArray(size: Int) = kotlin.arrayOfNulls<`Baby$$Parcelable`?>(size)
        }

        @JvmStatic
        fun read(source: Parcel, p: IdentityCollection): Baby? =
            source.readInt().let { readId ->
                if (p.containsKey(readId)) {
                    // The id is known but its object is still being filled, so the stream refers
                    // back into itself.
                    if (p.isReserved(readId)) {
                        throw ParcelerRuntimeException("" +
                                "An instance loop was detected whild building Parcelable and deseralization cannot continue.  " +
                                "This error is most likely due to using @ParcelConstructor or @ParcelFactory."
                        )
                    } else {
                        return p.get(readId) as Baby?
                    }
                } else {
                    val id = p.reserve()
                    val item = Baby()
                    // Registered before its fields are read so a repeated id met during this read
                    // is caught.
                    p.put(id, item)

                    item.birthday = source.readString()
                    item.isCreator = source.readInt()
                    // Gender, relation and sync status travel as enum names; an unknown or null
                    // name throws here.
                    item.setGender(Sex.valueOf(source.readString()!!))
                    item.isBorn = (source.readInt() == 1)
                    item.dueDate = source.readString()
                    item.avatar = source.readString()
                    item.privilege = source.readString()!!
                    item.birthTime = source.readString()
                    item.bloodType = source.readString()
                    item.uuid = source.readString()!!
                    item.setRelationShip(EnumParcelConverter().fromParcel(source)!!)
                    item.relativeBabyId = source.readString()
                    item.postsCount = source.readInt()
                    // The cached date is carried as is, not rebuilt from birthday.
                    item.babyBirthdayLocalDate = source.readSerializable() as LocalDate?
                    item.background = source.readString()
                    item.name = source.readString()
                    item.nickname = source.readString()!!
                    item.lastVisitedAt = source.readSerializable() as Date?
                    item.id = source.readString()
                    item.invitationCode = source.readString()

                    item.setSyncStatus(SyncStatus.valueOf(source.readString()!!))
                    // Also stored under the id from the stream so later references to that id
                    // return this same instance.
                    p.put(readId, item)
                    return item
                }
            }

        @JvmStatic
        fun write(item: Baby?, dest: Parcel, flags: Int, p: IdentityCollection) =
            p.getKey(item).let {
                // A found id means this Baby was already written in this parcel, so only its id
                // goes out.
                // A null link is written as the identity the map keeps for null, which read returns.
                if (it != -1 || item == null) {
                    dest.writeInt(it)
                } else {
                    dest.writeInt(p.put(item))

                    dest.writeString(item.birthday)
                    dest.writeInt(item.isCreator)
                    dest.writeString(item.getGender().name)
                    dest.writeInt(if (item.isBorn) { 1 } else { 0 })
                    dest.writeString(item.dueDate)
                    dest.writeString(item.avatar)
                    dest.writeString(item.privilege)
                    dest.writeString(item.birthTime)
                    dest.writeString(item.bloodType)
                    dest.writeString(item.uuid)
                    EnumParcelConverter().toParcel(item.getRelationShip(), dest)
                    dest.writeString(item.relativeBabyId)
                    dest.writeInt(item.postsCount)
                    dest.writeSerializable(item.babyBirthdayLocalDate)
                    dest.writeString(item.background)
                    dest.writeString(item.name)
                    dest.writeString(item.nickname)
                    dest.writeSerializable(item.lastVisitedAt)
                    dest.writeString(item.id)
                    dest.writeString(item.invitationCode)

                    dest.writeString(item.getSyncStatus().name)
                }
            }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each top-level write starts a new identity map, so ids are only shared within one
        // parcel.
        write(baby, dest, flags, IdentityCollection())
    }

    override fun getParcel(): Baby = baby

    override fun describeContents() = 0
}
