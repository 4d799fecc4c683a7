/*
 * Turns a paged list of BabyActivityBean items into three kinds of rows. getContentViewType picks
 * the kind from the item, onCreateItemViewHolder builds the matching custom view in code, and
 * onBindItemViewHolder hands the item to that view together with the baby and either the action
 * listener or the activity. Paging is left to the base adapter: the listener given to
 * setOnItemClick becomes its load-more listener.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityBean
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.ui.message.widget.BabyActivityBaseView
import com.meltatec.teflylife.ui.message.widget.BabyActivityItemView
import com.meltatec.teflylife.ui.message.widget.BabyActivityVideoView
import com.meltatec.teflylife.ui.message.widget.OnItemActionListener
import com.meltatec.teflylife.ui.timeline.TimeImageGridView
import com.onemenaapp.teflylife.R
import android.view.LayoutInflater
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setTextOrHide

/**
 * The paged list of a baby's activity feed (BabyActivitiesActivity). A "post" activity shows the
 * post with its likes and comments (a video or a photo row); follows, likes, comments and other
 * updates are one-line rows (BabyActivityItemView).
 */
class ActivityType(pageSize: Int, private val activity: Activity, private val baby: Baby) :
    BaseRecyclerAdapter<BabyActivityBean, RecyclerView.ViewHolder>(pageSize) {

    /**
     * Read at bind time: rows bound before setOnItemActionListener is called keep a null listener
     * until they are bound again.
     */
    private var actionListener: OnItemActionListener? = null

    /** [listener] gets the number of the page to load next. */
    fun setOnItemClick(listener: (Int) -> Unit) = setOnLoadMoreListener(listener)

    fun setOnItemActionListener(listener: OnItemActionListener?) {
        actionListener = listener
    }

    override fun getContentViewType(position: Int): Int {
        val bean = getItem(position)
        return when {
            // A null item, any type other than "post", or a "post" item without its post all fall
            // back to the one-line row; for example a "post" item whose post is null gives
            // TYPE_NORMAL.
            bean?.type != "post" || bean.post == null -> TYPE_NORMAL
            // Only a post of kind Post.KIND_VIDEO gets the video row; a post of any other kind is
            // shown as a photo row.
            bean.post?.kind == Post.KIND_VIDEO -> TYPE_VIDEO
            else -> TYPE_PHOTO
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_VIDEO -> BabyActivityVideoView(parent.context)
            TYPE_PHOTO -> PhotoView(parent.context)
            else -> BabyActivityItemView(parent.context)
        }
        // Views built in code carry no layout params; these make each row as wide as the list and
        // as tall as its own content.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just wraps the view;
        // binding works from holder.itemView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, item: BabyActivityBean?, position: Int) {
        // A null item leaves the row showing whatever it was last bound to.
        item ?: return
        // PhotoView is a BabyActivityBaseView and takes the first branch, which also receives the
        // position and the action listener; the one-line row receives the activity instead.
        when (val view = holder.itemView) {
            is BabyActivityBaseView -> view.bindActivity(item, baby, position, actionListener)
            is BabyActivityItemView -> view.bindActivity(item, baby, activity)
        }
    }

    /** A photo, diary or growth-record post: its pictures and text; a tap opens the post. */
    private class PhotoView(context: android.content.Context) : BabyActivityBaseView(context) {
        override fun createView(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_post_photo_content, parent, false)

        override fun bindPost(baby: Baby, post: Post) {
            findViewById<TimeImageGridView>(R.id.timeImageGrid).setData(post)
            findViewById<TextView>(R.id.tvTimelineContent).setTextOrHide(post.content)
            // This row always hides the event-timeline part of the shared photo layout.
            findViewById<View>(R.id.layoutBabyEventTimeline).visibility = View.GONE
            // The click listener is replaced on every bind, so a recycled row opens the post it
            // was last bound to, along with the baby's uuid.
            setOnClickListener { AppNavigator.startPostDetailWithBaby(context, post, baby.uuid) }
        }
    }

    companion object {
        /**
         * The three row kinds must keep distinct values, because the value getContentViewType
         * returns is what selects the view that onCreateItemViewHolder builds.
         */
        private const val TYPE_NORMAL = 1
        private const val TYPE_VIDEO = 2
        private const val TYPE_PHOTO = 3
    }
}
