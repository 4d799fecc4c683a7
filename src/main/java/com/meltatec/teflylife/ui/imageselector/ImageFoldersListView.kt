/*
 * Inflates a list layout and shows folder entries through a FolderAdapter that setFolders
 * installs. Tapping a row reads the adapter item at that position and passes it to
 * folderClickCallback, cast to VideoCollection<T>. Until setFolders receives a non-null list there
 * is no adapter, so rows cannot be tapped.
 */
package com.meltatec.teflylife.ui.imageselector

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import com.meltatec.teflylife.ui.video.bean.VideoCollection
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_image_folders.view.*
import unnamed.FolderAdapter

open class ImageFoldersListView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var folders:ArrayList<VideoCollection<T>>? = null

    var folderClickCallback: ((VideoCollection<T>) -> Unit)? = null

    init {
        inflate(context, R.layout.activity_image_folders,this)
        listViewImageFolder.emptyView
        listViewImageFolder.onItemClickListener = object:AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // A null item at the tapped position is ignored. The unchecked cast relies on the
                // adapter holding VideoCollection<T> entries.
                parent.adapter.getItem(position)?.let {
                    @Suppress("UNCHECKED_CAST")
                    folderClickCallback?.invoke(it as VideoCollection<T>)
                }
            }
        }
    }

    /**
     * A null list clears the stored field but leaves any earlier adapter on the list view.
     */
    fun setFolders(folders:ArrayList<VideoCollection<T>>?){
        this.folders = folders
        folders?.let {
            listViewImageFolder.adapter = FolderAdapter(folders)
        }
    }

}
