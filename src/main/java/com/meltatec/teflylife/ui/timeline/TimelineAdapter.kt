/*
 * Adapts a baby's timeline of posts to a RecyclerView, with an optional header, an optional
 * daily-tips card at the top and a load-more footer inherited from BaseRecyclerAdapter. Data comes
 * in through setData, appendData and the add, update and remove helpers. Each of these edits
 * mutableItems, re-sorts it with PostTimeComparator and refreshes the list. The header is chosen
 * by mode; when it is built, the adapter keeps a reference to it so that refreshing and sync
 * status can be pushed to it later. The footer state comes from LoadState, and its empty-state
 * button calls reloadAction.
 */
package com.meltatec.teflylife.ui.timeline

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runWhenLaidOut
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.isHaveDailyTips
import com.meltatec.teflylife.service.SyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.ui.timeline.widget.PostContentFooterView
import com.meltatec.teflylife.ui.timeline.widget.TimelineHeaderView
import com.meltatec.teflylife.ui.timeline.widget.TimelineHeaderView2
import com.meltatec.teflylife.ui.timeline.widget.TimelineItemView
import com.meltatec.teflylife.ui.timeline.widget.TimelinePostItem
import com.meltatec.teflylife.ui.timeline.widget.PostItemListener
import com.meltatec.teflylife.ui.widget.PullZoomRecyclerView
import com.onemenaapp.teflylife.R

import org.json.JSONArray

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.BaseRecyclerAdapter
import unnamed.LoadMoreAdapter
import unnamed.LoadState

/**
 * mode decides the header: 0 gives TimelineHeaderView, 1 gives no header (see hasHeader), and any
 * other value gives TimelineHeaderView2.
 */
class TimelineAdapter(private var baby: Baby,
                      pageSize: Int,
                      private val mode: Int = 0
) : BaseRecyclerAdapter<Post, RecyclerView.ViewHolder>(pageSize) {
    companion object {
        /**
         * These getters read TYPE_NORMAL and TYPE_TIPS, which are vars, so they return whatever
         * those hold when read. defaultType and PS_PREGNANCY_DIARY both map to TYPE_TIPS.
         */
        val normalType: Int get() = TYPE_NORMAL
        val tipsType: Int get() = TYPE_TIPS
        // Any mode but 0 and 1 gives the upload-status header (TimelineHeaderView2).
        val defaultType: Int get() = TYPE_TIPS
        val PS_PREGNANCY_DIARY: Int get() = TYPE_TIPS
        private val TYPE_HEADER: Int = 0
        private var TYPE_NORMAL: Int = 1
        private var TYPE_TIPS: Int = 2
    }

    /**
     * Loaded once, on the first bind, and then reused for every post bind.
     */
    private val mySelf: MySelf? by lazy { UserHelper.getInstance().loadMySelf() }
    private var headerListener: TimelinePostItem? = null
    private var postListener: PostItemListener? = null
    private var recyclerView: PullZoomRecyclerView? = null
    var reloadAction:(() -> Unit)? = null

    /**
     * View type returned for the daily-tips placeholder in getContentViewType. It is 0 here.
     */
    private var dailyTipsType = 0

    /**
     * viewType is the value from getContentViewType. The factory picks the item view from it, and
     * every created view shares the current postListener.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PostItemHolder(TimelineItemView.factory.create(viewType, parent).apply {
            listener = postListener
        })
    }

    /**
     * A list holding only the daily-tips placeholder counts as having no posts. For example,
     * [daily_tips] gives false and [daily_tips, post] gives true. The Complete footer uses this to
     * choose between "no more" and the empty state.
     */
    fun hasPosts(): Boolean{
        return items.isNotEmpty() && (items.size != 1 || items[0].kind != "daily_tips")
    }

    // Returns 1 when a daily tips placeholder was inserted at the top, 2 when one is already there, -1 otherwise.
    private fun insertDailyTips(): Int {
        // Insertion needs both the baby to qualify and dailyTips to have been loaded. A tips card
        // already at index 0 is not added a second time.
        if (baby.isHaveDailyTips()) {
            if (mutableItems.isNotEmpty() && mutableItems[0].kind == "daily_tips") {
                return 2
            }
            if (dailyTips != null) {
                val p = Post()
                p.kind = "daily_tips"
                mutableItems.add(0, p)
                return 1
            }
        }
        return -1
    }

    /**
     * Replaces the whole list. The placeholder is inserted before the new posts so that it is
     * present before the sort runs.
     */
    override fun setData(type: Int, datas: List<Post>) {
        mutableItems.clear()
        insertDailyTips()
        mutableItems.addAll(datas)
        mutableItems.sortWith(PostTimeComparator())
        notifyDataSetChanged()
        setFooterType(type)
        showIdleFooter()
    }

    class PostItemHolder(val postItemView: TimelineItemView) : RecyclerView.ViewHolder(postItemView) {
    }

    class PostHeaderHolder(val postHeaderView: TimelineHeaderView) : RecyclerView.ViewHolder(postHeaderView) {
    }

    class HeaderHolder(val headerView: TimelineHeaderView2) : RecyclerView.ViewHolder(headerView) {

    }

    /**
     * Footer holder. Every state sets the visibility of all four footer views so that nothing from
     * the previous state stays on screen.
     */
    inner class LoadingHolder(itemView: View) : LoadMoreAdapter.FooterViewHolder(itemView) {

        override fun showStatus(status: LoadState, action: (() -> Unit)?) {
            when (status) {
                LoadState.Idle -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivPlaceHolder).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvReload).setText(R.string.more)
                }
                LoadState.Loading -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.GONE
                    itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivPlaceHolder).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.VISIBLE
                }
                // With no posts, the footer becomes an empty state: the placeholder image plus a
                // button that runs reloadAction, not the load-more action.
                LoadState.Complete -> {
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    if (hasPosts()) {
                        itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).visibility = View.GONE
                        itemView.findViewById<ImageView>(ViewIds.ivPlaceHolder).visibility = View.GONE
                        itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.tvReload).setText(R.string.no_more)
                    } else {
                        itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(ViewIds.ivPlaceHolder).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.GONE
                        itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).setOnThrottledClick {
                            reloadAction?.invoke()
                        }
                    }
                }
                LoadState.Error -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivPlaceHolder).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvReload).setText(R.string.click_reload)
                }
                LoadState.Hide -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    itemView.findViewById<AppCompatButton>(ViewIds.btnUpload).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivPlaceHolder).visibility = View.GONE
                }
            }
            // Tapping the whole footer re-runs the load action only in Idle ("more") and Error
            // ("click reload"). In the other states the listener is cleared so that taps do
            // nothing.
            if (status == LoadState.Error || status == LoadState.Idle) {
                itemView.setOnClickListener { action?.invoke() }
            } else {
                itemView.setOnClickListener(null)
            }
        }

    }

    /**
     * Growth records map to 2, videos to 3, daily tips to dailyTipsType, and everything else,
     * including a null item, maps to 1.
     */
    override fun getContentViewType(position: Int): Int {
        val post = getItem(position)
        return when {
            post?.kind == Post.KIND_GROWTH_RECORD -> {
                2
            }
            post?.kind == Post.KIND_VIDEO -> {
                3
            }
            post?.kind == "daily_tips" -> {
                dailyTipsType
            }
            else -> {
                1
            }
        }
    }

    /**
     * Compares mode with TYPE_NORMAL (1), so only mode 1 has no header.
     */
    override fun hasHeader(): Boolean {
        return mode != TYPE_NORMAL
    }

    override fun getLoadingLayoutId(): Int {
        return R.layout.layout_timeline_loading
    }

    /**
     * Removes only the first post that matches.
     */
    fun removePost(check: (Post) -> Boolean) {
        val index = mutableItems.indexOfFirst {
            check(it)
        }
        if (index >= 0) {
            mutableItems.removeAt(index)
            mutableItems.sortWith(PostTimeComparator())
            notifyDataSetChanged()
        }
    }

    /**
     * Skips the post if isSameOne matches any existing item, so adding the same post twice leaves
     * a single entry.
     */
    fun addPost(post: Post) {
        var exist = false
        if (mutableItems.isNotEmpty()) {
            for (p in mutableItems) {
                if (p.isSameOne(post)) {
                    exist = true
                    break
                }
            }
        }
        if (exist) {
            return
        }
        mutableItems.add(post)
        mutableItems.sortWith(PostTimeComparator())
        notifyDataSetChanged()
    }

    /**
     * An out-of-range index is ignored silently. The write, sort and notify run while holding the
     * mutableItems lock.
     */
    fun setPost(index: Int, post: Post) {
        if (index >= 0 && mutableItems.size > index){
            synchronized(mutableItems) {
                mutableItems[index] = post
                mutableItems.sortWith(PostTimeComparator())
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaces the first match, or appends the post when nothing matches.
     */
    fun updatePost(post: Post, check: (Post) -> Boolean) {
        val index = mutableItems.indexOfFirst {
            check(it)
        }
        if (index >= 0) {
            mutableItems[index] = post
        } else {
            mutableItems.add(post)
        }
        mutableItems.sortWith(PostTimeComparator())
        notifyDataSetChanged()
    }

    private var headerView: TimelineHeaderView? = null
    private var dailyTips: JSONArray?= null
    private var refreshing = false
    private var syncStatus: SyncStatusInfo? = null

    /**
     * Only pushes a change to the header when the value actually differs. headerView is null until
     * the mode-0 header has been bound.
     */
    fun setRefreshing(need: Boolean) {
        if (need != refreshing) {
            refreshing = need
            headerView?.setIsRefreshing(need)
        }
    }

    fun isRefreshing() = refreshing

    /**
     * The JVM names are renamed so that this property's getter does not clash with the
     * isRefreshing() function above.
     */
    var isRefreshing: Boolean
        @JvmName("refreshingOf") get() = refreshing
        @JvmName("refreshingTo") set(value) = setRefreshing(value)

    // The list and footer calls under the names the timeline fragment uses.
    fun markLoading() = showLoadingFooter()

    fun setOnLoadPageListener(listener: (Int) -> Unit) = setOnLoadMoreListener(listener)

    fun markLoadFailed() = showErrorFooter()

    fun updatePost(index: Int, post: Post) = setPost(index, post)

    fun addOrReplacePost(post: Post, check: (Post) -> Boolean) = updatePost(post, check)

    fun setHeaderListener(f: TimelinePostItem?) {
        headerListener = f
    }

    fun setPostListener(listener: PostItemListener?) {
        postListener = listener
    }

    fun setRecyclerView(view: PullZoomRecyclerView?) {
        recyclerView = view
    }

    /**
     * Unlike updateBaby, this does not redraw, so visible rows keep the old baby until they are
     * next bound.
     */
    fun setBaby(baby: Baby) {
        this.baby = baby
    }

    fun updateBaby(baby: Baby) {
        this.baby = baby

        notifyDataSetChanged()
    }

    fun appendPosts(posts: List<Post>) {
        mutableItems.addAll(posts)
        mutableItems.sortWith(PostTimeComparator())
        notifyDataSetChanged()
    }

    /**
     * If the first call inserts the card (returns 1), it is announced as a new row. Otherwise the
     * second call returns 2 when a card is already there, and that row is refreshed instead. The
     * row sits at position 1 when there is a header and at 0 otherwise.
     */
    fun setDailyTips(array: JSONArray?) {
        this.dailyTips = array
        if (insertDailyTips() == 1) {
            notifyItemInserted(if (hasHeader()) 1 else 0)
        } else if (insertDailyTips() == 2) {
            notifyItemChanged(if (hasHeader()) 1 else 0)
        }
    }

    /**
     * type 1 clears the list and re-adds the tips placeholder, treating this as a fresh first
     * page. Other types append. A short page ends paging: with pageSize 20 and 12 posts returned,
     * markComplete is called; with 20 returned, the footer goes back to Idle.
     */
    override fun appendData(type: Int, datas: List<Post>) {
        if (type == 1) {
            mutableItems.clear()
            insertDailyTips()
        }
        mutableItems.addAll(datas)
        mutableItems.sortWith(PostTimeComparator())
        setFooterType(type)
        notifyDataSetChanged()
        if (datas.size < pageSize) {
            markComplete()
        } else {
            showIdleFooter()
        }
    }

    /**
     * The comment icon logs an analytics event, opens AddCommentActivity and, after the next
     * layout, scrolls this post into position. position is the value captured at bind time.
     */
    override fun bindPost(holder: RecyclerView.ViewHolder, post: Post?, position: Int) {
        if (holder is PostItemHolder && post != null) {
            holder.postItemView.bind(baby, post, position, mySelf)
            val footer = holder.postItemView.findViewById<PostContentFooterView>(ViewIds.postFooter)
            val commentBt = footer.findViewById<ImageView>(ViewIds.ivComment)
            commentBt.setOnClickListener{
                AnalyticsTracker.logEvent(holder.postItemView.context, AnalyticsEvent.comment)
                AddCommentActivity.start(holder.itemView.context, baby.uuid, post, null)
                attachedRecyclerView?.apply {
                    runWhenLaidOut {
                        val layoutManager = layoutManager as LinearLayoutManager
                        val padding = holder.postItemView.findViewById<PostCommentView>(ViewIds.layoutCommentAndLike).inputHintHeight + holder.postItemView.findViewById<PostCommentView>(ViewIds.layoutCommentAndLike).paddingBottom
                        // The offset places the item's top at height − itemHeight + padding. For
                        // example, with list height 1000, item height 400 and padding 60, the
                        // offset is 660, so the item's bottom lands at 1060.
                        layoutManager.scrollToPositionWithOffset(position, height - holder.postItemView.height + padding)
                    }
                }
            }
        }
    }

    /**
     * The header holder depends only on mode: mode 0 gets the full header with headerListener, and
     * any other mode gets the upload-status header.
     */
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return when (mode) {
            TYPE_HEADER -> {
                PostHeaderHolder(TimelineHeaderView(parent.context).apply {
                    listener = headerListener
                })
            }
            else -> {
                HeaderHolder(TimelineHeaderView2(parent.context))
            }
        }
    }

    /**
     * Stores the status for the header to show on its next bind.
     */
    fun setSyncStatus(syncStatus: SyncStatusInfo) {
        this.syncStatus = syncStatus
        notifySyncChanged(0, "")
    }

    override fun createLoadingViewHolder(loadingView: View): LoadingHolder {
        return LoadingHolder(loadingView)
    }

    /**
     * Binding the mode-0 header records it as headerView, so later setRefreshing calls can reach
     * it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is PostHeaderHolder) {
            headerView = holder.postHeaderView
            holder.postHeaderView.setBaby(baby)
            holder.postHeaderView.bindUploadStatus(syncStatus)
            // A Complete or NeedWifi status is shown once and then dropped. Later binds of the
            // header pass null to bindUploadStatus.
            if (syncStatus?.status == UploadStatus.Complete || syncStatus?.status == UploadStatus.NeedWifi) {
                syncStatus = null
            }
            holder.postHeaderView.setIsRefreshing(refreshing)
            // The pull-zoom list, when set, takes the header's container and background image to
            // use for its zoom effect.
            if (recyclerView != null) {
                recyclerView?.apply {
                    setHeaderContainer(holder.postHeaderView.findViewById<ConstraintLayout>(ViewIds.zoomContainer))
                    setZoomView(holder.postHeaderView.findViewById<SimpleDraweeView>(ViewIds.ivTimelineHeaderBg))
                }
            }
        } else if (holder is HeaderHolder) {
            holder.headerView.setBaby(baby)
            holder.headerView.retryUpload(syncStatus)
            // Same clearing rule as for the mode-0 header. Other statuses are kept and shown again
            // on every later bind.
            if (syncStatus?.status == UploadStatus.Complete || syncStatus?.status == UploadStatus.NeedWifi) {
                syncStatus = null
            }
        }
    }
}
