package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.p73
import unnamed.s73
import unnamed.t73

/**
 * Parcelable wrapper for NashImage. An image already written to a parcel is written again only as
 * its id, so shared references come back as one object.
 */
class `NashImage$$Parcelable`(private val nashImage: NashImage) : Parcelable, s73<NashImage> {
    override fun getParcel(): NashImage {
        return nashImage
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are set.
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh p73 is made for each top-level write, so repeated-object tracking covers only
        // this one parcel.
        `NashImage$$Parcelable`.write(nashImage, dest, flags, p73())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`NashImage$$Parcelable`> = object : Parcelable.Creator<`NashImage$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `NashImage$$Parcelable` {
                // Reads with a fresh p73, matching the fresh one used in writeToParcel.
                return `NashImage$$Parcelable`(`NashImage$$Parcelable`.read(source, p73()))
            }

            override fun newArray(size: Int): Array<`NashImage$$Parcelable`?> {
                return kotlin.arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identity: p73): NashImage {
            // The leading int is either the id of an image read earlier in this parcel or the id
            // of a new one whose fields follow.
            val hash = source.readInt()
            //If we have already readin this object, return the cached object and stop reading.
            if (identity.ʻ(hash)) {
                //Inside a ParcelConstructor or ParcelFactory, deserialization cannot continue since
                //there is no object to fill in values on.
                if (identity.ʽ(hash)) {
                    throw t73("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.ʼ(hash) as NashImage
                }
            } else {
                //Reconsitute object, registering it before any field values are set.
                val target = identity.ʻ()
                val obj = NashImage()
                identity.ʻ(target, obj)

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

                identity.ʻ(hash, obj)
                return obj
            }
        }

        @JvmStatic
        fun write(target: NashImage, dest: Parcel, flags: Int, identity: p73) {
            //If we have already written this object, write its ID and stop serializing.
            val hash = identity.ʻ(target)
            // -1 means this image has not been written to this parcel yet. Any other value is its
            // id, written alone with no fields.
            if (hash != -1) {
                dest.writeInt(hash)
                return
            } else {
                // A new image writes its id first, then its fields in the order read() consumes
                // them.
                dest.writeInt(identity.ʼ(target))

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
