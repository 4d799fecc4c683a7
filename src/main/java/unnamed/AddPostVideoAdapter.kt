/*
 * Draws the cells of a grid of videos picked for a new post. A null entry is drawn as the add
 * button, and a video entry as a thumbnail with a play overlay. Both cases use one inflated
 * layout, and binding only switches which of its parts are visible.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.utils.loadFile
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import java.io.File

class AddPostVideoAdapter(n: Int) : GridAdapter<NashVideo>(n) {

    /**
     * Passes false for attachToRoot so the inflated cell is only sized by the parent, and the grid
     * attaches it itself.
     */
    override fun createItemView(parentView: ViewGroup): View {
        return LayoutInflater.from(parentView.context)
                .inflate(R.layout.item_add_post_item, parentView, false)
    }


    override fun bindItemView(holder: GridAdapter.ItemViewHolder, video: NashVideo?) {
        // A null item marks the add slot: the thumbnail and play overlay are hidden, and only the
        // add icon remains.
        if (video == null) {
            holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage).visibility = View.GONE
            holder.rootView.findViewById<FrameLayout>(ViewIds.layoutPlayVideo).visibility = View.GONE
            holder.rootView.findViewById<ImageView>(ViewIds.ivAddPostAddImage).visibility = View.VISIBLE
        } else {
            // All three visibilities are set on every bind because cells are reused and may still
            // hold the other case's state.
            holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage).visibility = View.VISIBLE
            holder.rootView.findViewById<FrameLayout>(ViewIds.layoutPlayVideo).visibility = View.VISIBLE
            holder.rootView.findViewById<ImageView>(ViewIds.ivAddPostAddImage).visibility = View.GONE
            // Prefer the remote preview; fall back to the local file
            if (!video.preview.isNullOrEmpty()) {
                holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage).loadUrl(video.preview!!)
            } else if (!video.localPath.isNullOrEmpty()) {
                holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage).loadFile(File(video.localPath!!))
            }
        }
    }
}
