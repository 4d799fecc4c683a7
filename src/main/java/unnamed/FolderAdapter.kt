/*
 * ListView adapter that shows each video collection as a row with its name, item count and
 * thumbnail. getView inflates list_item_folder only when no view is recycled and keeps a
 * ViewHolder in the view's tag. Every call then binds the collection at that position through the
 * holder.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.ui.video.bean.VideoCollection
import com.meltatec.teflylife.utils.loadFile
import com.onemenaapp.teflylife.R
import java.io.File

class FolderAdapter<T>(private var imageFolders: List<VideoCollection<T>>) : BaseAdapter() {

    override fun getCount(): Int {
        return imageFolders.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_folder, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            // Recycled views come from this adapter's own inflation, so the tag is always a
            // ViewHolder.
            holder = view.tag as ViewHolder
        }

        // The list lookup either returns an element or throws for a bad index, so the let block
        // always runs.
        getItem(position)?.let {
            holder.bind(it)
        }

        // view was either passed in non-null or just inflated, so this assertion cannot fail.
        return view!!
    }

    override fun getItem(position: Int): VideoCollection<T>? {
        return imageFolders[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder(private val rootView: View) {
            fun <T> bind(data: VideoCollection<T>) {
                rootView.findViewById<TextView>(ViewIds.name).text = data.name
                rootView.findViewById<TextView>(ViewIds.size).text = data.items.size.toString()
                // When the thumbnail path is null or empty, the cover view is not touched and
                // keeps whatever image it last showed.
                if(!TextUtils.isEmpty(data.thumbnail?.path)) {
                    val imageView = rootView.findViewById<SimpleDraweeView>(ViewIds.cover)
                    imageView.loadFile(File(data.thumbnail?.path))
                }
            }
    }
}
