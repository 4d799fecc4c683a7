/*
 * Drives a recycler list of one baby's timeline posts, with a full-width header row above them.
 * The baby record is loaded once at construction and is shared by the header and every item
 * binding; items are bound only when it was found. The header takes adapter position 0, so every
 * content position is shifted by one when reading items. Pages arrive through setData and are
 * merged and re-sorted with PostComparator. Guide posts stand in for events not yet recorded, and
 * updateEvent swaps one out for the real post.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.isDeleted
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.ui.bigevent.PostComparator
import com.meltatec.teflylife.ui.common.ageOrWeekday
import com.meltatec.teflylife.ui.common.ageSinceToday
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.widget.PullZoomRecyclerView
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import java.io.File

class BabyEventAdapter(layoutType: Int, private val babyId: String, private val context: Context) :
    BaseRecyclerAdapter<Post, RecyclerView.ViewHolder>(layoutType) {

    /**
     * Plain view-type numbers: getContentViewType returns them and onCreateItemViewHolder compares
     * against them.
     */
    companion object {
        private var TYPE_NORMAL = 2
        private var TYPE_GUIDE = 3
    }

    private var headHolder: BabyHeadHolder? = null
    private var recyclerView: PullZoomRecyclerView? = null
    private var onEventClick: ((BabyEvent) -> Unit)? = null
    private var baby: Baby? = null

    /**
     * A single lookup at construction; if no Baby matches babyId, baby stays null and both header
     * and item binding skip their data.
     */
    init {
        baby = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", babyId)
        }
    }

    override fun hasHeader(): Boolean = true

    fun setOnEventClick(rx: ((BabyEvent) -> Unit)?) {
        this.onEventClick = rx
    }

    /**
     * The header occupies adapter position 0, so position 1 maps to items[0]; guide posts get
     * TYPE_GUIDE, all others TYPE_NORMAL.
     */
    override fun getContentViewType(position: Int): Int {
        return if (items[position - 1].kind == Post.KIND_ADD_EVENT_GUIDE) {
            TYPE_GUIDE
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * Keeps the holder so isLoading can reach its progress bar later, and hands the header's zoom
     * container and image to the recycler view. Zoom wiring happens only if setRecyclerView was
     * called before the header is bound.
     */
    override fun onBindHeader(holder: RecyclerView.ViewHolder) {
        if (holder is BabyHeadHolder) {
            headHolder = holder
            baby?.let {
                holder.bindBaby(it)
            }
            recyclerView?.apply {
                setHeaderContainer(holder.itemView.findViewById<FrameLayout>(ViewIds.containerZoom))
                setZoomView(holder.itemView.findViewById<ImageView>(ViewIds.ivZoomView))
            }
        }
    }

    /**
     * Assigning this also registers the same callback through setOnLoadMoreListener, so the two
     * cannot be set separately.
     */
    var onItemClick: ((Int) -> Unit)? = null
        set(value) {
            field = value
            setOnLoadMoreListener(value)
        }

    fun addItem(page: Int, data: List<Post>) = setData(page, data)

    fun setRecyclerView(recyclerView: PullZoomRecyclerView?) {
        this.recyclerView = recyclerView
    }

    /**
     * isFullSpan makes the header stretch across every column of the staggered grid instead of
     * taking one cell.
     */
    override fun onCreateHeadViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return BabyHeadHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_baby_event_head, parent, false).also {
                it.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    isFullSpan = true
                }
            }
        )
    }

    /**
     * Only a real change reaches the header's spinner, and only once a header holder has been
     * bound; onBindHeader does not re-apply the stored value.
     */
    var isLoading: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                headHolder?.setLoading(value)
            }
        }

    /**
     * Page 1 replaces the list, and later pages append before the whole list is re-sorted, so
     * display order comes from PostComparator rather than arrival order. More pages are expected
     * only when this page was full: with pageSize 20, a page of 12 calls setNoMore and a page of
     * 20 calls setHasMore.
     */
    override fun setData(page: Int, data: List<Post>) {
        if (page == 1) {
            items.clear()
        }
        items.addAll(data)
        items.sortWith(PostComparator())
        onPageLoaded(page)
        notifyDataChanged()
        if (data.size < pageSize()) {
            setNoMore()
        } else {
            setHasMore()
        }
    }

    /**
     * Both view types inflate the same layout into the same holder class, and neither sets
     * isFullSpan, so each item fills one grid column.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_GUIDE) {
            BabyEventHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_baby_event, parent, false).also {
                    it.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        } else {
            BabyEventHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_baby_event, parent, false)
                    .also {
                        it.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
            )
        }
    }

    /**
     * Reads the post again from items at position - 1 instead of using the post argument, and
     * binds nothing while baby is null.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, post: Post, position: Int) {
        if (holder is BabyEventHolder) {
            baby?.let {
                items[position - 1].let { post ->
                    holder.bindItem(post, it, context, onEventClick)
                }
            }
        }
    }

    /**
     * Fills one event cell. A guide post shows stock art chosen by its tag id. A video shows a
     * preview and a play button, an image post shows its picture, and any other post shows text.
     */
    class BabyEventHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The click handlers are reattached on every bind, so they always capture the post and
         * baby of the latest binding.
         */
        fun bindItem(post: Post, baby: Baby, context: Context, onClick: ((BabyEvent) -> Unit)?) {
            post.bigEventTag?.let {
                itemView.findViewById<TextView>(ViewIds.tvEventName).text = ResourceUtils.addFirstTimePrefix(it)
            }

            // Guide posts have no date, and only the four tag ids listed pick a stock image.
            if (post.kind == Post.KIND_ADD_EVENT_GUIDE) {
                itemView.findViewById<TextView>(ViewIds.tvEventDate).visibility = View.GONE
                when (post.bigEventTagId) {
                    BabyEvent.FIRST_CREEP -> itemView.findViewById<SimpleDraweeView>(
                        ViewIds.sdvBabyEvent
                    ).setActualImageResource(R.drawable.ic_event_creep)
                    BabyEvent.FIRST_SMILE -> itemView.findViewById<SimpleDraweeView>(
                        ViewIds.sdvBabyEvent
                    ).setActualImageResource(R.drawable.ic_event_smile)
                    BabyEvent.FIRST_CRY -> itemView.findViewById<SimpleDraweeView>(
                        ViewIds.sdvBabyEvent
                    ).setActualImageResource(R.drawable.ic_event_cry)
                    BabyEvent.FIRST_SEVEN -> itemView.findViewById<SimpleDraweeView>(
                        ViewIds.sdvBabyEvent
                    ).setActualImageResource(R.drawable.ic_event_seven)
                }
            } else {
                itemView.findViewById<TextView>(ViewIds.tvEventDate).visibility = View.VISIBLE
                // The age or weekday label needs both the post's timeline date and the baby's
                // birthday; if either is missing the text is not assigned.
                if (post.timeLineDate != null && baby.birthDayAsLocalDate != null) {
                    itemView.findViewById<TextView>(ViewIds.tvEventDate).text =
                        ageOrWeekday(post.timeLineDate!!.toLocalDate(), baby.birthDayAsLocalDate!!)
                }
                // Video posts hide the text and show a play button that opens the player only when
                // the single video has a URL. A missing preview falls back to the plain event
                // background.
                if (post.kind == Post.KIND_VIDEO) {
                    itemView.findViewById<ImageView>(ViewIds.ivPlay).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvEventContent).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivPlay).setOnThrottledClick {
                        post.singleVideo?.let {
                            it.videoUrl?.let { url ->
                                VideoPlayerActivity.startUrlPlayback(itemView.context, url)
                            }
                        }
                    }
                    post.singleVideo?.preview?.let {
                        itemView.findViewById<SimpleDraweeView>(ViewIds.sdvBabyEvent).setImageURI(Uri.parse(it))
                    } ?: itemView.findViewById<SimpleDraweeView>(ViewIds.sdvBabyEvent)
                        .setActualImageResource(R.drawable.shape_event_bg)
                } else if (post.images != null && post.images!!.size > 0) {
                    itemView.findViewById<ImageView>(ViewIds.ivPlay).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvEventContent).visibility = View.GONE
                    // Each non-deleted image overwrites the same view in turn, so the last usable
                    // one wins. For each image a local file is preferred over its URL. With images
                    // [A with localPath, B with imageUrl], B ends up shown.
                    post.images?.forEach {
                        if (!it.isDeleted) {
                            when {
                                !it.localPath.isNullOrBlank() -> {
                                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdvBabyEvent)
                                        .setImageURI(Uri.fromFile(File(it.localPath!!)), null)
                                }
                                !it.imageUrl.isNullOrBlank() -> {
                                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdvBabyEvent)
                                        .setImageURI(it.imageUrl)
                                }
                            }
                        }
                    }
                } else {
                    // Text-only posts use the background shape and show the content; when content
                    // is blank, the prefixed event tag is used instead.
                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdvBabyEvent)
                        .setActualImageResource(R.drawable.shape_event_bg)
                    itemView.findViewById<TextView>(ViewIds.tvEventContent).visibility = View.VISIBLE
                    if (post.content.isNullOrBlank()) {
                        post.bigEventTag?.let {
                            itemView.findViewById<TextView>(ViewIds.tvEventContent).text = ResourceUtils.addFirstTimePrefix(it)
                        }
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tvEventContent).text = post.content
                    }
                }
            }
            // The small event icon is set only when the tag id maps to a resource.
            post.bigEventTagId?.let {
                BabyEvent.getIconResId(it)?.let { id ->
                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdwItemBabyEvent).setActualImageResource(id)
                }
            }
            // Tapping a guide turns its tag id into a new BabyEvent for onEventClick, and nothing
            // happens if createBabyEvent returns null. Tapping any other post opens its detail
            // screen for this baby.
            itemView.setOnThrottledClick {
                if (post.kind == Post.KIND_ADD_EVENT_GUIDE)
                    BabyEvent.createBabyEvent(post.bigEventTagId)?.let { onClick?.invoke(it) }
                else
                    AppNavigator.startPostDetailWithBaby(context, post, baby.uuid)
            }
        }
    }

    /**
     * Shows the baby's avatar, name and age above the list, plus a spinner over the avatar while
     * loading.
     */
    class BabyHeadHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindBaby(baby: Baby) {
            // The avatar is loaded only when present. The birth line becomes null text when no
            // birthday is stored.
            baby.avatar?.let {
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatarEvent).loadUrl(it)
            }
            itemView.findViewById<TextView>(ViewIds.tvBabyNameEvent).text = baby.name
            itemView.findViewById<TextView>(ViewIds.tvBabyBirthEvent).text =
                baby.birthDayAsLocalDate?.let {
                    ageSinceToday(it)
                }
        }

        fun setLoading(isLoading: Boolean) {
            if (isLoading) {
                itemView.findViewById<ProgressBar>(ViewIds.pbLoadingOnAvatarEvent).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(ViewIds.pbLoadingOnAvatarEvent).visibility = View.GONE
            }
        }
    }

    override fun isLoadMoreEnabled(): Boolean {
        return true
    }

    override fun getLoadingLayoutId(): Int {
        return R.layout.layout_loading_event
    }

    /**
     * Replaces the first guide post with the same tag id, if any, by the given post, then
     * re-sorts. Without a matching guide the post is simply added, so calling twice with the same
     * post adds it twice.
     */
    fun updateEvent(post: Post) {
        val index = items.indexOfFirst {
            it.kind == Post.KIND_ADD_EVENT_GUIDE && it.bigEventTagId == post.bigEventTagId
        }
        if (index >= 0) {
            items.removeAt(index)
        }
        items.add(post)
        items.sortWith(PostComparator())
        notifyDataChanged()
    }

    /**
     * index refers to items, not adapter positions, which are offset by the header. Out-of-range
     * indexes are ignored without notifying.
     */
    fun replaceEvent(index: Int, post: Post) {
        if (index >= 0 && items.size > index) {
            synchronized(items) {
                items[index] = post
                notifyDataChanged()
            }
        }
    }
}
