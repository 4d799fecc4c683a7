package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Parcelable wrapper for NashImage. An image already written to a parcel is written again only as
 * its id, so shared references come back as one object.
 */
class `NashImage$$Parcelable`(private val nashImage: NashImage) : Parcelable, ParcelWrapper<NashImage> {
    override fun getParcel(): NashImage {
        return nashImage
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are set.
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh IdentityCollection is made for each top-level write, so repeated-object tracking covers only
        // this one parcel.
        `NashImage$$Parcelable`.write(nashImage, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`NashImage$$Parcelable`> = object : Parcelable.Creator<`NashImage$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `NashImage$$Parcelable` {
                // Reads with a fresh IdentityCollection, matching the fresh one used in writeToParcel.
                return `NashImage$$Parcelable`(`NashImage$$Parcelable`.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`NashImage$$Parcelable`?> {
                return kotlin.arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identity: IdentityCollection): NashImage {
            // The leading int is either the id of an image read earlier in this parcel or the id
            // of a new one whose fields follow.
            val hash = source.readInt()
            //If we have already readin this object, return the cached object and stop reading.
            if (identity.containsKey(hash)) {
                //Inside a ParcelConstructor or ParcelFactory, deserialization cannot continue since
                //there is no object to fill in values on.
                if (identity.isReserved(hash)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get<Any>(hash) as NashImage
                }
            } else {
                //Reconsitute object, registering it before any field values are set.
                val target = identity.reserve()
                val obj = NashImage()
                identity.put(target, obj)

                // Fields must be read in exactly the order write() emits them. Swapping one line
                // here or there misreads every field after it. The deleted flag travels as 1 or 0.
                obj.setDeleted(source.readInt() == 1)
                obj.setThumb(source.readString())
                obj.setKind(source.readString())
                obj.setImageUrl(source.readString())
                obj.setLocalPath(source.readString())
                obj.setWidth(source.readInt())
                obj.setId(source.readString())
                obj.setOriginalPath(source.readString())
                obj.setUuid(source.readString())
                obj.setLocalThumbnailPath(source.readString())
                obj.setMd5(source.readString())
                obj.setHeight(source.readInt())

                identity.put(hash, obj)
                return obj
            }
        }

        @JvmStatic
        fun write(target: NashImage, dest: Parcel, flags: Int, identity: IdentityCollection) {
            //If we have already written this object, write its ID and stop serializing.
            val hash = identity.getKey(target)
            // -1 means this image has not been written to this parcel yet. Any other value is its
            // id, written alone with no fields.
            if (hash != -1) {
                dest.writeInt(hash)
                return
            } else {
                // A new image writes its id first, then its fields in the order read() consumes
                // them.
                dest.writeInt(identity.put(target))

                dest.writeInt(if (target.isDeleted()) 1 else 0)
                dest.writeString(target.getThumb())
                dest.writeString(target.getKind())
                dest.writeString(target.getImageUrl())
                dest.writeString(target.getLocalPath())
                dest.writeInt(target.getWidth())
                dest.writeString(target.getId())
                dest.writeString(target.getOriginalPath())
                dest.writeString(target.getUuid())
                dest.writeString(target.getLocalThumbnailPath())
                dest.writeString(target.getMd5())
                dest.writeInt(target.getHeight())
            }
        }
    }
}
