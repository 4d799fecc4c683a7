/*
 * Carries a DoctorInquiry through an Android Parcel, together with its doctor and patient Users,
 * its lastMessage and its medias list. writeToParcel and CREATOR each open a new
 * IdentityCollection and pass it down through `User$$Parcelable` and `InquiryMessage$$Parcelable`.
 * As a result, an object met twice in that graph is written once and later referenced by its id.
 * MediaListConverter is not given the collection. write and read must keep one sequence: doctor,
 * medias, patient, lastMessage, then id, endAt, uuid, createAt, content, status.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException
import java.util.Date

class `DoctorInquiry$$Parcelable`(private val doctorInquiry: DoctorInquiry?) :
    Parcelable, ParcelWrapper<DoctorInquiry> {

    /**
     * Each call starts a new IdentityCollection, which limits id sharing to this single parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(
            doctorInquiry,
            parcel,
            flags,
            IdentityCollection()
        )
    }

    override fun describeContents(): Int = 0

    override fun getParcel(): DoctorInquiry? = doctorInquiry

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`DoctorInquiry$$Parcelable`> =
            object : Parcelable.Creator<`DoctorInquiry$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `DoctorInquiry$$Parcelable`? {
                    return `DoctorInquiry$$Parcelable`(
                        read(
                            parcel,
                            IdentityCollection()
                        )
                    )
                }

                override fun newArray(size: Int): Array<`DoctorInquiry$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(
            parcel: Parcel,
            ids: IdentityCollection
        ): DoctorInquiry? {
            val id = parcel.readInt()
            // a known id refers to an instance that was already read
            return if (ids.containsKey(id)) {
                // A reserved id whose object is not yet filled in cannot be returned as a finished
                // inquiry, so reading stops with an exception.
                if (ids.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                ids.get<Any>(id) as DoctorInquiry?
            } else {
                // The instance is bound to a fresh reserved key before the nested reads below use
                // the same collection, and to the parcel's id only after every field is set.
                val realInstance = ids.reserve()
                val instance = DoctorInquiry()
                ids.put(realInstance, instance)
                instance.doctor =
                    `User$$Parcelable`.read(
                        parcel,
                        ids
                    )
                // The converter receives no IdentityCollection, so Media objects are not shared by
                // id, and the cast fails if the converter returns a list that is not a RealmList.
                instance.medias =
                    MediaListConverter().fromParcel(parcel) as RealmList<Media>?
                instance.patient =
                    `User$$Parcelable`.read(
                        parcel,
                        ids
                    )
                // This read uses the same ids as the User reads above, so an object already
                // registered in the collection comes back as that same instance rather than a
                // copy.
                instance.lastMessage =
                    `InquiryMessage$$Parcelable`.read(
                        parcel,
                        ids
                    )
                instance.id = parcel.readString()
                // DoctorInquiry() has already set a random uuid; the uuid read next replaces it,
                // so the primary key stays the same across the round trip.
                instance.endAt = parcel.readSerializable() as Date?
                instance.uuid = parcel.readString()
                instance.createAt = parcel.readSerializable() as Date?
                instance.content = parcel.readString()
                instance.status = parcel.readString()
                ids.put(id, instance)
                instance
            }
        }

        @JvmStatic
        fun write(
            instance: DoctorInquiry?,
            parcel: Parcel,
            flags: Int,
            ids: IdentityCollection
        ) {
            // an instance that was already written is only referenced by its id
            val id: Int = ids.getKey(instance)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // put gives this inquiry its id first, so the Users and the message written after
                // it take later ids from the same collection, in the order read registers them.
                parcel.writeInt(ids.put(instance))
                `User$$Parcelable`.write(
                    instance!!.doctor,
                    parcel,
                    flags,
                    ids
                )
                // The medias list is written between doctor and patient, so read must call the
                // converter at that same position.
                MediaListConverter().toParcel(
                    instance.medias,
                    parcel
                )
                `User$$Parcelable`.write(
                    instance.patient,
                    parcel,
                    flags,
                    ids
                )
                `InquiryMessage$$Parcelable`.write(
                    instance.lastMessage,
                    parcel,
                    flags,
                    ids
                )
                parcel.writeString(instance.id)
                parcel.writeSerializable(instance.endAt)
                parcel.writeString(instance.uuid)
                parcel.writeSerializable(instance.createAt)
                parcel.writeString(instance.content)
                parcel.writeString(instance.status)
            }
        }
    }
}
