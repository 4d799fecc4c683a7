/*
 * Wraps an InquiryMessage so it can be passed in a Parcel, using Parceler's IdentityCollection to
 * write each object instance once and every repeat as just its int id. write and read walk the
 * fields in the same order, and nested Media and User go through their own wrappers while sharing
 * the same identity map. Each top-level writeToParcel or createFromParcel call starts with a fresh
 * IdentityCollection, so ids only mean something within one parcel.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `InquiryMessage$$Parcelable`(private val inquiryMessage: InquiryMessage?) : Parcelable, ParcelWrapper<InquiryMessage> {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    write(inquiryMessage, dest, flags, IdentityCollection())
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun getParcel(): InquiryMessage? {
    return inquiryMessage
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<`InquiryMessage$$Parcelable`> = object : Parcelable.Creator<`InquiryMessage$$Parcelable`> {
      override fun createFromParcel(source: Parcel): `InquiryMessage$$Parcelable` {
        return `InquiryMessage$$Parcelable`(read(source, IdentityCollection()))
      }

      override fun newArray(size: Int): Array<`InquiryMessage$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun write(container: InquiryMessage?, parcel: Parcel, flags: Int, parcelIdentityMap: IdentityCollection) {
      // An instance already in the map was written earlier in this parcel, so only its id is
      // written and read resolves it from the map.
      val id = parcelIdentityMap.getKey(container)
      if (id != -1) {
        parcel.writeInt(id)
        return
      }
      // First occurrence: register the instance and write its new id, then its fields in the exact
      // order read expects.
      parcel.writeInt(parcelIdentityMap.put(container))
      // The boolean is stored as 1 or 0 and read back by comparing with 1.
      parcel.writeInt(if (container!!.isShowCreateAt) 1 else 0)
      parcel.writeString(container.kind)
      parcel.writeString(container.id)
      `Media$$Parcelable`.write(container.media, parcel, flags, parcelIdentityMap)
      parcel.writeString(container.uuid)
      `User$$Parcelable`.write(container.user, parcel, flags, parcelIdentityMap)
      parcel.writeString(container.formatCreateAt)
      parcel.writeString(container.content)
      parcel.writeSerializable(container.createAt)
    }

    @JvmStatic
    fun read(parcel: Parcel, parcelIdentityMap: IdentityCollection): InquiryMessage? {
      val id = parcel.readInt()
      // A known id returns the object already built, unless the id is still only reserved, which
      // read treats as an instance loop.
      if (parcelIdentityMap.containsKey(id)) {
        if (parcelIdentityMap.isReserved(id)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        }
        return parcelIdentityMap.get(id) as InquiryMessage?
      }
      // The new message is put in the map before Media and User are read, so those nested reads
      // share the map while this object is still being filled.
      val reservedId = parcelIdentityMap.reserve()
      val realmObject: InquiryMessage = InquiryMessage()
      parcelIdentityMap.put(reservedId, realmObject)
      realmObject.isShowCreateAt = 1 == parcel.readInt()
      realmObject.kind = parcel.readString()
      realmObject.id = parcel.readString()
      realmObject.media = `Media$$Parcelable`.read(parcel, parcelIdentityMap)
      realmObject.uuid = parcel.readString()
      realmObject.user = `User$$Parcelable`.read(parcel, parcelIdentityMap)
      realmObject.formatCreateAt = parcel.readString()
      realmObject.content = parcel.readString()
      // createAt was written with writeSerializable, so it comes back as a Date or null.
      realmObject.createAt = parcel.readSerializable() as Date?
      parcelIdentityMap.put(id, realmObject)
      return realmObject
    }
  }
}
