/*
 * Base for a named collection with a path, a thumbnail and a mutable item list; subclasses supply
 * the Parcelable code.
 */
package com.meltatec.teflylife.ui.video.bean

import android.os.Parcelable
import unnamed.ImageItem

abstract class VideoCollection<T> (
    val name: String?,
    val path: String?,
    val thumbnail: ImageItem?,
    var items: ArrayList<T>
    ): Parcelable {

    override fun toString(): String {
        return "name:$name, path:$path"
    }
}
