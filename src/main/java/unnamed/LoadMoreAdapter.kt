/*
 * Keeps a list of items behind an optional header and some extra rows, and always adds one footer
 * row whose look follows a LoadState. The footer state drives loading. Setting Idle registers a
 * scroll listener, and Loading, Error, Complete and Hide unregister it. While it is registered,
 * scrolling down until the end of the list is visible switches to Loading and calls the load-more
 * callback. Callers then append data, which puts the footer back to Idle, or call markComplete,
 * showErrorFooter or hideFooter. Data indices and adapter positions differ by the header count
 * plus the extra count.
 */
package unnamed

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.meltatec.teflylife.ViewIds
import com.onemenaapp.teflylife.R
import java.lang.ref.WeakReference

/**
 * 通用封装：支持“加载更多”的 RecyclerView.Adapter
 * 子类需实现头部、内容及数据绑定，基类管理状态与数据集合
 */
abstract class LoadMoreAdapter<T, VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /** 弱引用 RecyclerView 便于获取 LayoutManager */
    private var recyclerViewRef: WeakReference<RecyclerView>? = null

    /** 加载更多触发回调 */
    private var loadMoreListener: (() -> Unit)? = null

    /** 数据列表 */
    private val items = ArrayList<T>()

    /** 底部加载更多状态 */
    private var status = LoadState.Complete

    /** 滚动触发监听器 */
    private val scrollListener = LoadMoreScrollListener()

    /**
     * Receives the absolute adapter position. Returned types must differ from -1 and from
     * getLoadingLayoutId(), because onCreateViewHolder checks those two values first and would
     * build a header or footer instead.
     */
    abstract fun getContentViewType(position: Int): Int
    /**
     * Read on every count and position lookup, so a change in its answer needs a data-set
     * notification to keep positions consistent.
     */
    abstract fun hasHeader(): Boolean
    /**
     * Must return non-null whenever hasHeader() is true, since onCreateViewHolder applies !! to
     * the result.
     */
    abstract fun createHeaderHolder(parent: ViewGroup): RecyclerView.ViewHolder?
    abstract fun bindHeader(holder: RecyclerView.ViewHolder)
    /**
     * 创建内容项的 ViewHolder
     * @param parent 父视图容器
     * @param viewType 视图类型
     * @return 创建的 ViewHolder 实例
     */
    protected abstract fun createItemHolder(parent: ViewGroup, viewType: Int): VH

    /**
     * Extra rows also reach this method, with a null item because getItem finds no data for them;
     * index is the adapter position, not the data index.
     */
    protected abstract fun bindItem(holder: VH, item: T?, index: Int)

    /**
     * The returned layout id is also used as the footer's view type, so it must not collide with
     * content or extra view types.
     */
    open fun getLoadingLayoutId(): Int {
        return R.layout.layout_loading
    }

    /**
     * Extra rows sit between the header and the data; they are created through createItemHolder
     * and bound through bindItem.
     */
    open fun getExtraCount() = 0
    /**
     * Called with the absolute adapter position, so with a header present the first extra row is
     * asked with index 1, not 0.
     */
    open fun getExtraViewType(index: Int): Int = 0
    /**
     * 获取数据项数量
     */
    private fun getDataCount(): Int {
        return items.size
    }

    /**
     * Removing before adding keeps a single registration even when Idle is set several times in a
     * row.
     */
    private fun attachScrollListener() {
        findRecyclerView()?.apply {
            removeOnScrollListener(this@LoadMoreAdapter.scrollListener)
            addOnScrollListener(this@LoadMoreAdapter.scrollListener)
        }
    }

    private fun detachScrollListener() {
        findRecyclerView()?.removeOnScrollListener(scrollListener)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held weakly so the adapter does not keep the RecyclerView alive; the reference is used
        // for the layout manager check and for scroll listener registration.
        recyclerViewRef = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerViewRef = null
    }

    fun forEachItem(block: (T) -> Unit) {
        for (item in items) {
            block(item)
        }
    }

    /**
     * The footer status is left as it was, so a Complete footer still says no more after clearing.
     */
    fun clearItems() {
        synchronized(items) {
            items.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Counts data items only; itemCount also includes the header, the extras and the footer.
     */
    fun size() = items.size

    /**
     * Example with a header, 2 extras and 5 items: position 0 is the header (-1), 1 and 2 are
     * extras, 3 to 7 are content, and 8 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < getHeaderCount() -> {
                getHeaderViewType()
            }

            position - getHeaderCount() < getExtraCount() -> {
                getExtraViewType(position)
            }

            position - getHeaderCount() - getExtraCount() < getDataCount() -> {
                getContentViewType(position)
            }

            else -> {
                getLoadingLayoutId()
            }
        }
    }

    /**
     * An override must still return a FooterViewHolder subclass, because onBindViewHolder only
     * pushes status into holders that pass that type check.
     */
    open fun createFooterHolder(itemView: View): RecyclerView.ViewHolder {
        return FooterViewHolder(itemView)
    }

    /**
     * The footer layout must contain ViewIds.tvReload and ViewIds.pbLoading, which are looked up
     * again on every status change.
     */
    open class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /** 展示加载状态，并绑定重试逻辑 */
        open fun showStatus(status: LoadState, retryCallback: (() -> Unit)?) {
            when (status) {

                LoadState.Loading -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.VISIBLE
                }

                LoadState.Idle -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvReload).setText(R.string.more)
                }

                LoadState.Error -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvReload).setText(R.string.click_reload)
                }

                LoadState.Hide -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                }
                LoadState.Complete -> {
                    itemView.findViewById<TextView>(ViewIds.tvReload).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(ViewIds.pbLoading).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvReload).setText(R.string.no_more)
                }

                else -> Unit
            }

            // Only Idle and Error footers respond to taps; a null callback makes the tap do
            // nothing.
            if (status == LoadState.Error || status == LoadState.Idle) {
                itemView.setOnClickListener(FooterRetryListener(retryCallback))
            } else {
                itemView.setOnClickListener(null)
            }
        }

        private class FooterRetryListener(private val retryCallback: (() -> Unit)?) :
            View.OnClickListener {

            override fun onClick(v: View?) {
                retryCallback?.invoke()
            }
        }
    }

    /**
     * The id equals the position, so an item gets a different id whenever rows before it are
     * inserted or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 1. 加载更多（Footer）
            getLoadingLayoutId() -> {
                val footerView = LayoutInflater.from(parent.context).inflate(
                    getLoadingLayoutId(), parent, false
                )

                // Read through the weak reference; before the adapter is attached this is null and
                // the footer keeps its inflated params.
                val lm = recyclerViewRef?.get()?.layoutManager
                if (lm is StaggeredGridLayoutManager) {
                    footerView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    (footerView.layoutParams as StaggeredGridLayoutManager.LayoutParams).apply {
                        // Makes the footer span every column, so it sits below all of them instead
                        // of inside one.
                        isFullSpan = true
                    }
                }

                createFooterHolder(footerView)
            }

            // 2. 头部（Header）
            getHeaderViewType() -> createHeaderHolder(parent)!!

            // 3. 列表项（Item）
            else -> createItemHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type is recomputed from the position rather than taken from
        // holder.itemViewType.
        when (getItemViewType(position)) {
            getLoadingLayoutId() -> {
                if (holder is FooterViewHolder) {
                    // A tap on the footer follows the same path as scroll triggering: it shows
                    // Loading, then calls the load-more callback.
                    holder.showStatus(status) {
                        setFooterStatus(LoadState.Loading)
                        loadMoreListener?.invoke()
                    }
                }
            }

            getHeaderViewType() -> {
                bindHeader(holder)
            }

            else -> {
                // The unchecked cast relies on createItemHolder having built every non-header,
                // non-footer holder, extra rows included.
                bindItem(holder as VH, getItem(position), position)
            }
        }
    }

    /**
     * 通过列表位置获取数据项
     * @param index 列表位置（含头部与额外项）
     */
    protected fun getItem(index: Int): T? {
        // Example with a header and 2 extras: position 3 gives realIndex 0, and positions 1 and 2
        // give negative indices and so null.
        val realIndex = index - getHeaderCount() - getExtraCount()
        val last = getDataCount() - 1
        return if (realIndex < 0 || last < realIndex) null else items.getOrNull(realIndex)
    }

    /**
     * 更新底部加载状态，必要时刷新视图
     * @param targetState 新状态
     * @param force 强制刷新
     */
    private fun setFooterStatus(targetState: LoadState, force: Boolean = false) {
        // Without force, setting the current state again neither refreshes the footer nor changes
        // the scroll listener.
        if (status != targetState || force) {
            status = targetState
            when (status) {
                // The scroll listener stays registered only while Idle, so a scroll cannot fire a
                // second load during Loading, Error, Complete or Hide.
                LoadState.Loading -> detachScrollListener()
                LoadState.Error -> detachScrollListener()
                LoadState.Idle -> attachScrollListener()
                LoadState.Complete -> detachScrollListener()
                LoadState.Hide -> detachScrollListener()
                else -> Unit
            }
            // Refreshes the footer, which is always the last position.
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * 头部数量（有头部时为 1，否则为 0）
     */
    fun getHeaderCount(): Int {
        return if (hasHeader()) 1 else 0
    }

    /**
     * 底部数量（固定为 1）
     */
    private fun getFooterCount() = 1

    /**
     * -1 is reserved for the header, so subclasses must not use it for their own rows.
     */
    private fun getHeaderViewType() = -1

    override fun getItemCount(): Int {
        return getDataCount() + getExtraCount() + getFooterCount() + getHeaderCount()
    }

    /**
     * 数据列表
     */
    fun getItems(): List<T> = items
    /**
     * 可修改的数据列表
     */
    protected fun getMutableItems(): ArrayList<T> = items
    /**
     * 查找首个满足条件元素，线性遍历
     */
    fun findFirst(predicate: (T) -> Boolean): T? {
        for (item in items) {
            if (predicate(item)) return item
        }
        return null
    }

    /**
     * 查找首个满足条件元素并移除；返回操作后是否发生删除
     */
    fun removeFirstMatching(predicate: (T) -> Boolean): Boolean {
        // indexOfFirst yields a data index, which is what removeItemAt expects.
        val index = items.indexOfFirst(predicate)
        return if (index >= 0) {
            removeItemAt(index)
            true
        } else {
            false
        }
    }

    /**
     * 移除指定索引数据并触发刷新
     * 注意：index 为数据索引（不含 Header/Extra）
     */
    fun removeItemAt(index: Int) {
        // Out-of-range indices are ignored silently rather than throwing.
        if (index < 0 || index >= items.size) return
        synchronized(items) {
            items.removeAt(index)
            // The data index is shifted by the header and extra counts to reach the adapter
            // position.
            notifyItemRemoved(getHeaderCount() + getExtraCount() + index)
        }
    }

    /**
     * 获取 RecyclerView，可能返回 null
     */
    fun getRecyclerView(): RecyclerView? = findRecyclerView()

    /**
     * 获取加载更多监听器引用（可为空）
     */
    fun getLoadMoreListener(): (() -> Unit)? = loadMoreListener

    /** 检查是否滚动至底部，触发加载更多 */
    private fun checkLoadMore(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            if (layoutManager is LinearLayoutManager) {
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                // Checks whether the last row, the footer, is on screen. Example: first visible 10
                // with 6 children out of 16 items gives 16 >= 16, which triggers loading.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set at once so later onScrolled calls in the same gesture return early on
                    // the Idle check before the posted block runs.
                    status = LoadState.Loading
                    // Handler() binds to the current thread's Looper, and posting moves
                    // notifyItemChanged out of the scroll callback.
                    Handler().post {
                        // force is needed because status is already Loading; without it the footer
                        // would not refresh and the listener would not be detached.
                        setFooterStatus(LoadState.Loading, true)
                        loadMoreListener?.invoke()
                    }
                }
            }
            if (layoutManager is StaggeredGridLayoutManager) {
                // Uses the first visible position of span 0 only.
                val lastPositions = layoutManager.findFirstVisibleItemPositions(null)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                if (lastPositions[0] + visibleItemCount >= totalItemCount) {
                    status = LoadState.Loading
                    Handler().post {
                        setFooterStatus(LoadState.Loading, true)
                        loadMoreListener?.invoke()
                    }
                }
            }
        }
    }

    /** 弱引用获取 RecyclerView */
    private fun findRecyclerView() = recyclerViewRef?.get()

    /** 设置加载更多监听 */
    fun setLoadMoreListener(loadMoreListener: (() -> Unit)?) {
        this.loadMoreListener = loadMoreListener
    }

    /** 触发状态切换：Idle */
    fun showIdleFooter() {
        // Idle is the only state that arms scroll-triggered loading.
        setFooterStatus(LoadState.Idle)
    }

    /** 隐藏底部加载条 */
    fun hideFooter() {
        setFooterStatus(LoadState.Hide)
    }

    fun markComplete() {
        // Forced so the footer is redrawn and the listener detached even if the status is already
        // Complete.
        setFooterStatus(LoadState.Complete, true)
    }

    /** Error：展示重试或断开监听 */
    fun showErrorFooter() {
        setFooterStatus(LoadState.Error)
    }

    /** 触发状态切换：Loading */
    fun showLoadingFooter() {
        setFooterStatus(LoadState.Loading)
    }

    /**
     * 增量插入
     */
    fun insertItems(index: Int, data: List<T>) {
        synchronized(items) {
            // ArrayList.addAll throws IndexOutOfBoundsException if index is outside 0 to size;
            // index is a data index.
            items.addAll(index, data)
            notifyItemRangeInserted(index + getHeaderCount() + getExtraCount(), data.size)
        }
    }

    fun addItem(index: Int, data: T) {
        synchronized(items) {
            items.add(index, data)

            // Adapter position is the data index plus the header and extra counts.
            notifyItemInserted(index + getHeaderCount() + getExtraCount())
        }
    }

    /**
     * 替换全部数据
     */
    fun replaceItems(data: List<T>) {
        // Footer status is not touched, so callers set it separately after replacing data.
        synchronized(items) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * 追加数据并刷新
     */
    fun appendItems(data: List<T>) {
        synchronized(items) {
            // Switching to Idle refreshes the footer and re-arms the scroll listener before the
            // new rows are inserted.
            setFooterStatus(LoadState.Idle)
            // The start is the old footer position. Example: a header, no extras and 5 items give
            // itemCount 7 and start 6; adding 3 fills 6 to 8 and moves the footer to 9.
            val start = itemCount - getFooterCount()
            items.addAll(data)
            notifyItemRangeInserted(start, data.size)
        }
    }

    /** RecyclerView 滚动到底部时触发 Loading 回调 */
    private inner class LoadMoreScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Any state other than Idle, including the Loading set by checkLoadMore, blocks
            // further triggering.
            if (status != LoadState.Idle) {
                return
            }
            // Only positive vertical scroll deltas are checked.
            if (dy > 0) {
                checkLoadMore(recyclerView)
            }
        }
    }
}
