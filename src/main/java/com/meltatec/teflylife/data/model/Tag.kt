/*
 * An id and label pair that Android can pass through a Parcel. writeToParcel writes id and then
 * tag, and the Parcel constructor reads them back in that same order. Both sides must change
 * together, or the fields come back swapped.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Tag(var id: String? = null, var tag: String? = null) : Parcelable {

  constructor(source: Parcel) : this(
    source.readString(),
    source.readString()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(id)
    writeString(tag)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Tag> = object : Parcelable.Creator<Tag> {
      override fun createFromParcel(source: Parcel): Tag = Tag(source)
      // Every slot in the array starts null, as the Creator contract expects.
      override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
    }
  }
}
