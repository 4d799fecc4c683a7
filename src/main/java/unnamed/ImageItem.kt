/*
 * Pairs an image path with a Joda-Time LocalDate and makes the pair Parcelable. writeToParcel
 * writes the path and then the date, and CREATOR rebuilds an item through the Parcel constructor.
 * Equality, hashing and toString all use both fields.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.LocalDate

class ImageItem(val path: String, val date: LocalDate) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel, path then date, or the fields get
     * mismatched.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readSerializable() as LocalDate
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(path)
        writeSerializable(date)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ImageItem) {
            if (path != other.path) return false
            if (date != other.date) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        // Mixes the two field hashes with 31, so items that are equal by path and date hash the
        // same.
        result = 31 * result + date.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageItem(path=$path, date=$date)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageItem> = object : Parcelable.Creator<ImageItem> {
            override fun createFromParcel(source: Parcel): ImageItem = ImageItem(source)
            override fun newArray(size: Int): Array<ImageItem?> = arrayOfNulls(size)
        }
    }
}
