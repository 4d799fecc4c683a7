/*
 * Shows a dimmed popup listing image folders and reports the one the user picks. The factories
 * pack the folder list into a Bundle under "image_folders". createView reads that list back from
 * the bundle it is given and hands it to the folder list view. A folder tap forwards the folder to
 * folderSelectCallback and then closes the popup. A tap on the placeholder closes it without a
 * selection.
 */
package com.meltatec.teflylife.ui.imageselector

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.video.bean.VideoCollection
import com.meltatec.teflylife.ui.widget.BasePopup
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.pop_image_folders.view.*
import unnamed.ImageItemGroup
import unnamed.ImageItem

class ImageFolderPopup private constructor(activity: Activity, bundle: Bundle?) : BasePopup(activity, bundle, R.color.black_alpha_50) {

    /**
     * Set by the caller before the popup is used; it is read at tap time, so it may also be
     * replaced while the popup is open.
     */
    var folderSelectCallback: ((VideoCollection<ImageItem>) -> Unit)? = null

    override fun createView(bundle: Bundle?): View {
        var contentView = LayoutInflater.from(activity).inflate(R.layout.pop_image_folders, null, false)

        @Suppress("UNCHECKED_CAST")
        val list = bundle?.getParcelableArrayList<VideoCollection<ImageItem>>("image_folders")
        contentView.imageFoldersView.apply {
            setFolders(list)
            // The callback runs before dismiss, so the caller receives the folder while the popup
            // is still showing.
            folderClickCallback = {
                folderSelectCallback?.invoke(it)
                dismiss()
            }
        }

        // Tapping outside the list closes the popup without invoking any callback.
        contentView.ivPlaceHolder.setOnThrottledClick { dismiss() }
        return contentView
    }
    /** The folder callback as the selector screen names it. */
    var folderCallback: ((VideoCollection<ImageItem>) -> Unit)?
        get() = folderSelectCallback
        set(value) {
            // Both properties share one backing field, so setting either one replaces the callback
            // seen through the other.
            folderSelectCallback = value
        }

    companion object {

        /**
         * Same result as newInstance.
         */
        fun create(activity: Activity, folderList: ArrayList<ImageItemGroup>): ImageFolderPopup = newInstance(activity, folderList)

        /**
         * The constructor is private, so every popup comes from here with a non-null bundle
         * holding the folder list.
         */
        fun newInstance(activity: Activity, folderList: ArrayList<ImageItemGroup>): ImageFolderPopup {

            val bundle = Bundle()
            bundle.putParcelableArrayList("image_folders",folderList)
            return ImageFolderPopup(activity, bundle)
        }
    }
}
