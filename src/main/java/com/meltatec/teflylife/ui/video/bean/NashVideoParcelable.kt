/*
 * Writes a NashVideo into a Parcel and reads it back, tracking each instance in an
 * IdentityCollection so an object met again is stored only as its key. write and read must handle
 * the fields in exactly the same order, because the parcel holds no field names. Changing one side
 * without the other shifts every later value. CREATOR is the entry point that rebuilds the wrapper
 * from a parcel.
 */
package com.meltatec.teflylife.ui.video.bean

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `NashVideo$$Parcelable`(private val nashVideo: NashVideo) : Parcelable, ParcelWrapper<NashVideo> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each top-level write starts a fresh identity map, so keys are shared only within this
        // one parcel.
        `NashVideo$$Parcelable`.write(nashVideo, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): NashVideo = nashVideo

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`NashVideo$$Parcelable`> = object : Parcelable.Creator<`NashVideo$$Parcelable`> {
            // The !! turns a null read result into a NullPointerException, so the wrapper always
            // holds a video.
            override fun createFromParcel(parcel: Parcel): `NashVideo$$Parcelable` = `NashVideo$$Parcelable`(read(parcel, IdentityCollection())!!)
            override fun newArray(size: Int): Array<`NashVideo$$Parcelable`?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun write(nashVideo: NashVideo?, parcel: Parcel, flags: Int, p: IdentityCollection) {
            // A null link is written as the identity the map keeps for null, which read returns.
            if (nashVideo == null) return parcel.writeInt(p.getKey(null))
            // An instance already written has a key other than -1 and is written as that key
            // alone, with none of its fields.
            val id = p.getKey(nashVideo)
            if (id != -1) {
                parcel.writeInt(id)
                return
            }
            parcel.writeInt(p.put(nashVideo))
            parcel.writeString(nashVideo.preview)
            parcel.writeInt(nashVideo.offset)
            parcel.writeString(nashVideo.thumb)
            parcel.writeInt(if (nashVideo.isEdited) 1 else 0)
            parcel.writeString(nashVideo.compressedPath)
            // A nullable int is written as a flag: -1 for null, or 1 followed by the value. For
            // example, start = 12 is written as 1 and then 12.
            if (nashVideo.start == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(nashVideo.start!!.toInt())
            }
            parcel.writeString(nashVideo.compressedVideoPath)
            parcel.writeString(nashVideo.uuid)
            parcel.writeInt(nashVideo.duration)
            parcel.writeString(nashVideo.videoUrl)
            parcel.writeString(nashVideo.localPath)
            parcel.writeInt(nashVideo.width)
            if (nashVideo.end == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(nashVideo.end!!.toInt())
            }
            parcel.writeString(nashVideo.id)
            parcel.writeInt(nashVideo.height)
        }

        @JvmStatic
        fun read(parcel: Parcel, p: IdentityCollection): NashVideo? {
            val id = parcel.readInt()
            fun isExisting(id: Int) = p.containsKey(id)
            fun isInProgress(id: Int) = p.isReserved(id)
            fun computeNextId() = p.reserve()

            // A key seen before returns the same object. A key that is reserved but not yet filled
            // means the object is still being read, so the loop is rejected.
            if (isExisting(id)) {
                if (isInProgress(id)) throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return p.get<NashVideo>(id)
            }
            val instance = NashVideo()
            val newId = computeNextId()
            // Storing the instance under a reserved key before its fields are read marks it as in
            // progress.
            p.put(newId, instance)
            instance.preview = parcel.readString()
            instance.offset = parcel.readInt()
            instance.thumb = parcel.readString()
            instance.isEdited = if (parcel.readInt() == 1) true else false
            instance.compressedPath = parcel.readString()
            // A negative flag means null and that no value follows; otherwise the value is the
            // next int, matching write.
            instance.start = if (parcel.readInt() < 0) null else parcel.readInt()
            instance.compressedVideoPath = parcel.readString()
            instance.uuid = parcel.readString()
            instance.duration = parcel.readInt()
            instance.videoUrl = parcel.readString()
            instance.localPath = parcel.readString()
            instance.width = parcel.readInt()
            instance.end = if (parcel.readInt() < 0) null else parcel.readInt()
            instance.id = parcel.readString()
            instance.height = parcel.readInt()
            // The instance is also stored under the key read from the parcel, so later references
            // to that key find it.
            p.put(id, instance)

            return instance
        }
    }
}
