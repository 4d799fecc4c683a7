/*
 * Parceler wrapper for InvitationData that writes and reads its baby and then its user through
 * their own wrappers. All of them share one IdentityCollection per top-level call, so each
 * instance goes into the parcel once and every repeat is only its int id. write and read must keep
 * the same order, baby before user, or the fields are read from the wrong positions.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `InvitationData$$Parcelable`(private val invitationData: InvitationData?) : Parcelable, ParcelWrapper<InvitationData> {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    write(invitationData, dest, flags, IdentityCollection())
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun getParcel(): InvitationData? {
    return invitationData
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<`InvitationData$$Parcelable`> = object : Parcelable.Creator<`InvitationData$$Parcelable`> {
      override fun createFromParcel(source: Parcel): `InvitationData$$Parcelable` {
        return `InvitationData$$Parcelable`(read(source, IdentityCollection()))
      }

      override fun newArray(size: Int): Array<`InvitationData$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun write(container: InvitationData?, parcel: Parcel, flags: Int, parcelIdentityMap: IdentityCollection) {
      // Seen before in this parcel: write the id alone, and read returns the instance it already
      // built.
      val id = parcelIdentityMap.getKey(container)
      if (id != -1) {
        parcel.writeInt(id)
        return
      }
      // Register and write the new id, then the nested objects; the container is dereferenced with
      // !! from here on.
      parcel.writeInt(parcelIdentityMap.put(container))
      `Baby$$Parcelable`.write(container!!.baby, parcel, flags, parcelIdentityMap)
      `User$$Parcelable`.write(container.user, parcel, flags, parcelIdentityMap)
    }

    @JvmStatic
    fun read(parcel: Parcel, parcelIdentityMap: IdentityCollection): InvitationData? {
      val id = parcel.readInt()
      // A reserved but unfilled id is treated as a loop and throws; a filled one returns the
      // stored instance.
      if (parcelIdentityMap.containsKey(id)) {
        if (parcelIdentityMap.isReserved(id)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        }
        return parcelIdentityMap.get(id) as InvitationData?
      }
      // The object is put in the map before baby and user are read, so the nested reads share the
      // map with it.
      val reservedId = parcelIdentityMap.reserve()
      val realmObject: InvitationData = InvitationData()
      parcelIdentityMap.put(reservedId, realmObject)
      realmObject.baby = `Baby$$Parcelable`.read(parcel, parcelIdentityMap)
      realmObject.user = `User$$Parcelable`.read(parcel, parcelIdentityMap)
      // Map the parcel's id to the finished object for any later back-references.
      parcelIdentityMap.put(id, realmObject)
      return realmObject
    }
  }
}
