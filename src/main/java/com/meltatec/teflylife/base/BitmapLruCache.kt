/*
 * LruCache that recycles each bitmap it evicts, removes or replaces, unless that bitmap is already
 * recycled or is the one being put back. Because sizeOf is not overridden, maxSize counts entries.
 */
package com.meltatec.teflylife.base

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache<T>(maxSize: Int) : LruCache<T, Bitmap>(maxSize) {

    override fun entryRemoved(evicted: Boolean, key: T, oldValue: Bitmap?, newValue: Bitmap?) {
        super.entryRemoved(evicted, key, oldValue, newValue)
        oldValue?.takeUnless { it.isRecycled || it === newValue }?.recycle()
    }
}
