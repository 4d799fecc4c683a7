package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.ui.common.formatPostDateTime
import com.meltatec.teflylife.utils.loadFile
import com.onemenaapp.teflylife.R
import java.io.File

/**
 * The video posts of AddMultiPostActivity, one row each: date, text and the clip's cover. A tap on
 * the cover asks for a trim, the row or its edit button for an edit, the delete button for removal.
 */
class MultiVideoAdapter : RecyclerView.Adapter<MultiVideoAdapter.Holder>() {

    var posts: MutableList<Post>? = null

    var editCallback: ((Post) -> Unit)? = null

    var trimCallback: ((Post) -> Unit)? = null

    var deleteCallback: ((Post) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_multi_video, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val post = posts?.get(position) ?: return
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvMultiPostTitle).text = post.timeLineDate?.let { formatPostDateTime(it) }
        view.findViewById<TextView>(R.id.tvMultiPostContent).text = post.content
        post.singleVideo?.localPath?.let { view.findViewById<SimpleDraweeView>(R.id.ivMultiVideoCover).loadFile(File(it)) }
        view.findViewById<View>(R.id.layoutMultiVideo).setOnClickListener { trimCallback?.invoke(post) }
        view.findViewById<View>(R.id.ivMultiPostEdit).setOnClickListener { editCallback?.invoke(post) }
        view.findViewById<View>(R.id.ivMultiPostDelete).setOnClickListener { deleteCallback?.invoke(post) }
        view.setOnClickListener { editCallback?.invoke(post) }
    }

    override fun getItemCount(): Int = posts?.size ?: 0
}
