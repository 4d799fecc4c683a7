/*
 * Shows a popup that lists video folders in a white list view over BasePopup's
 * R.color.black_alpha_50 background. The folder list goes into a Bundle in create and is read back
 * in createView under the same "video_folders" key. Picking a folder hands it to
 * folderClickCallback and then closes the popup. Tapping the placeholder view only closes it.
 */
package com.meltatec.teflylife.ui.video.widget

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.imageselector.ImageFoldersListView
import com.meltatec.teflylife.ui.video.bean.VideoAlbum
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.ui.video.bean.VideoCollection
import com.meltatec.teflylife.ui.widget.BasePopup
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.pop_image_folders.view.*

class VideoFolderPopup private constructor(activity: Activity, bundle: Bundle?) : BasePopup(activity, bundle, R.color.black_alpha_50) {

    // Set by the caller. If it stays null, picking a folder only dismisses the popup.
    var folderClickCallback: ((folder: VideoCollection<VideoClip>) -> Unit)? = null

    companion object {
        /**
         * The constructor is private, so this is the only way to build the popup. The key written
         * here must match the one createView reads.
         */
        fun create(activity: Activity, folderList: ArrayList<VideoAlbum>): VideoFolderPopup {
            val bundle = Bundle()
            bundle.putParcelableArrayList("video_folders", folderList)
            return VideoFolderPopup(activity, bundle)
        }
    }

    override fun createView(bundle: Bundle?): View {
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.pop_image_folders, null, false) as LinearLayout
        // A null bundle or a missing key gives null, which is passed to setFolders unchanged.
        val folderList = bundle?.getParcelableArrayList<VideoCollection<VideoClip>>("video_folders")
        val folderListView = ImageFoldersListView<VideoClip>(activity)
        // A height of 0 with weight 3 makes the LinearLayout size the list by its weight share
        // rather than by its content.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        params.weight = 3f
        folderListView.setBackgroundColor(Color.WHITE)
        folderListView.setFolders(folderList)
        // The selection reaches the caller first, and only then does the popup close.
        folderListView.folderClickCallback = {
            folderClickCallback?.invoke(it)
            dismiss()
        }
        contentView.addView(folderListView, params)
        contentView.ivPlaceHolder.setOnThrottledClick {
            dismiss()
        }
        return contentView
    }
}
