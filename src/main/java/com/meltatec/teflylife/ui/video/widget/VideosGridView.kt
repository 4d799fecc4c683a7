/*
 * Shows videos in a three-column grid where date headers span a full row. Above the grid sits a
 * floating header with the date of the first visible item and a select-all toggle for that date.
 * showFolder gives the adapter its videos and installs the span lookup, so it must run before the
 * grid shows anything. Each scroll refreshes the floating header and pauses Fresco loading until
 * the list settles. Clicks and per-date selection leave only through the two callbacks.
 */
package com.meltatec.teflylife.ui.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_image_grid.view.*
import org.joda.time.LocalDate
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.VideoListAdapter
import com.facebook.drawee.backends.pipeline.Fresco

class VideosGridView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Three columns must match the span of 3 that showFolder returns for headers, so that a header
     * fills a whole row.
     */
    val layoutManager = GridLayoutManager(context, 3)

    /**
     * Created on first use. Locale.US keeps the digits and format the same on every device locale.
     */
    private val sdf by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
    private val adapter: VideoListAdapter = VideoListAdapter()
    var folderPath: String? = null
    /**
     * Holds the list last passed to showFolder. Outside code can read it but not replace it.
     */
    var videos: List<VideoClip>? = null
        private set

    var videoClickCallback: ((video: VideoClip) -> Unit)? = null
    var selectAllDateCallback: ((date: LocalDate, allSelected: Boolean) -> Unit)? = null

    init {
        View.inflate(context, R.layout.activity_image_grid, this)

        rvImages.layoutManager = layoutManager
        rvImages.adapter = adapter
        // The adapter may report a null clip, and dispatchVideoClick drops it.
        adapter.setOnItemClickListener { dispatchVideoClick(it) }
        adapter.setOnDateSelectListener { date, select ->
            selectAllDateCallback?.invoke(date, select)
        }
        rvImages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll step recomputes both the date shown and the push-up offset.
                updateFloatHeader()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loading only runs while the list is idle
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume()
                } else {
                    Fresco.getImagePipeline().pause()
                }
            }
        })
    }

    /**
     * Finds the first visible position and asks the adapter for its line item. When that item is
     * null, for example in an empty list, the date text and toggle are left as they were.
     */
    fun updateFloatHeader() {
        val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
        val firstVisibleItem = adapter.getLineItem(firstVisiblePos)
        // Clears the old listener first so that a click closure bound to a previously shown date
        // cannot fire.
        floatHeader.tvSelectAll.setOnClickListener(null)
        if (firstVisibleItem != null) {
            floatHeader.tvHeaderDate.text = sdf.format(firstVisibleItem.videoItem.date.toDate())
            if (adapter.hasVideoOnDate(firstVisibleItem.videoItem.date)) {
                floatHeader.tvSelectAll.visibility = View.VISIBLE
                if (adapter.isDateFullySelected(firstVisibleItem.videoItem.date)) {
                    floatHeader.tvSelectAll.setText(R.string.cancel_seleclt_all)
                } else {
                    floatHeader.tvSelectAll.setText(R.string.select_all)
                }
                // The closure keeps this item's date. At click time it checks the selection again,
                // sends the opposite state, and flips the label at once without waiting for a
                // scroll.
                floatHeader.tvSelectAll.setOnThrottledClick {
                    if (adapter.isDateFullySelected(firstVisibleItem.videoItem.date)) {
                        selectAllDateCallback?.invoke(firstVisibleItem.videoItem.date, false)
                        floatHeader.tvSelectAll.setText(R.string.select_all)
                    } else {
                        selectAllDateCallback?.invoke(firstVisibleItem.videoItem.date, true)
                        floatHeader.tvSelectAll.setText(R.string.cancel_seleclt_all)
                    }
                }
            } else {
                // INVISIBLE keeps the toggle's space, so the date text does not shift.
                floatHeader.tvSelectAll.visibility = View.INVISIBLE
            }
        }

        // Push the floating header up when the next date header reaches it
        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
        val lastVisibleItem = adapter.getLineItem(lastVisiblePos)
        // For example, with floatHeight 40 and the last visible header's top at 25, translationY
        // becomes 25 - 40 = -15, moving the floating header up 15 px. Once that top is above 40,
        // the offset is 0.
        val top = if (lastVisibleItem?.isHeader == true) {
            layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition())?.let { view ->
                val floatHeight = floatHeaderParent.height
                if (view.top <= floatHeight) {
                    (view.top - floatHeight).toFloat()
                } else {
                    0f
                }
            } ?: 0f
        } else {
            0f
        }
        // Any other case writes 0, so an earlier push-up offset never sticks.
        floatHeaderParent.translationY = top
    }

    private fun dispatchVideoClick(video: VideoClip?) {
        video?.let {
            videoClickCallback?.invoke(video)
        }
    }

    fun showFolder(folderPath: String, list: ArrayList<VideoClip>?) {
        this.folderPath = folderPath
        this.videos = list
        list?.let { adapter.setVideos(it) }
        // Replaced on every call. It asks the adapter live, giving headers all 3 spans and videos
        // 1.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isHeaderAt(position)) {
                    3
                } else {
                    1
                }
            }
        }
        // Sets the first date before any scroll event has happened. A null or empty list keeps the
        // previous text.
        if(list != null && list.isNotEmpty()) {
            floatHeader.tvHeaderDate.text = sdf.format(list[0].date.toDate())
        }
    }

    fun setSelectedVideos(list: Set<VideoClip>) {
        // toMutableSet builds a new set, so later changes to the caller's set do not reach the
        // adapter through this call.
        adapter.setSelectedVideos(list.toMutableSet())
    }

    /**
     * Only forwards to setSelectedVideos.
     */
    fun updateSelectedVideos(list: Set<VideoClip>) = setSelectedVideos(list)

    fun exitSelectMode() {
        // Only tells the adapter to turn selection off. The selected set is not touched here.
        adapter.setSelectable(false)
    }
}
