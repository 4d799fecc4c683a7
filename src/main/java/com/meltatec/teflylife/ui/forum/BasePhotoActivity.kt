/*
 * Each pager hook forwards to one subclass method, so a viewer supplies its data without
 * overriding the pager's members. photos and startPosition call the subclass on every read, so
 * they reflect whatever readIntentExtras stored.
 */
package com.meltatec.teflylife.ui.forum

import android.net.Uri
import unnamed.PhotoViewActivity

/**
 * The full-screen photo pager (unnamed.PhotoViewActivity) under the names that the forum's viewers
 * override: the photos and the first one shown, read from the intent first; whether the photos may
 * be deleted or downloaded; and the removal of a deleted photo from the caller's list.
 */
abstract class BasePhotoActivity : PhotoViewActivity() {

    abstract fun readIntentExtras()

    abstract fun getPhotoUris(): ArrayList<Uri>

    abstract fun getCurrentIndex(): Int

    abstract fun isEditable(): Boolean

    abstract fun shouldShowDownload(): Boolean

    /**
     * The only hook with a default: it does nothing, so a viewer that does not override it keeps
     * its list unchanged after a deletion.
     */
    open fun removePhotoAt(index: Int) {}

    override fun initData() = readIntentExtras()

    override val photos: ArrayList<Uri> get() = getPhotoUris()

    override val startPosition: Int get() = getCurrentIndex()

    override fun canDelete() = isEditable()

    override fun canDownload() = shouldShowDownload()

    override fun onImageDeleted(position: Int) = removePhotoAt(position)
}
