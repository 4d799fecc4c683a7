/*
 * Holds a named group of image items at a path with a cover image, and makes it parcelable:
 * writeToParcel writes name, path, cover and items, and the Parcel constructor reads them back in
 * that order for CREATOR.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.ui.video.bean.VideoCollection

class ImageItemGroup(
    name: String,
    path: String,
    cover: ImageItem,
    localImages: ArrayList<ImageItem> = ArrayList()
) : VideoCollection<ImageItem>(
    name, path, cover, localImages
) {
    constructor(source: Parcel) : this(
        name = source.readString()!!,
        path = source.readString()!!,
        cover = source.readParcelable<ImageItem>(ImageItem::class.java.classLoader)!!,
        localImages = source.createTypedArrayList(ImageItem.CREATOR)!!
    )

    /**
     * Two groups are equal when their paths match, whatever their names or items; any other object
     * falls back to the parent's equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is ImageItemGroup){
            return other.path == path
        }
        return super.equals(other)
    }

    /**
     * The write order here must match the reads in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(path)
        dest.writeParcelable(thumbnail, 0)
        dest.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageItemGroup> =
            object : Parcelable.Creator<ImageItemGroup> {
                override fun createFromParcel(source: Parcel): ImageItemGroup =
                    ImageItemGroup(source)

                override fun newArray(size: Int): Array<ImageItemGroup?> = arrayOfNulls(size)
            }
    }

}
