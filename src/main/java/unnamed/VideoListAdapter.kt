/*
 * Shows video clips in a RecyclerView, grouped under one date header for each run of clips with
 * the same date, with an optional camera tile marked by a sentinel path. setVideos flattens the
 * list into a Section tree in which each child section covers one header position plus its clips.
 * Every position lookup (view type, binding, header checks) goes through that tree. Selection is a
 * set of VideoClip matched by path: view holders read it at bind time and pass clicks to the
 * listeners the owner sets. Before setVideos runs, the tree and the uploaded paths are null, so
 * nothing is shown.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setAllInvisible
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.UploadedVideo
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.meltatec.teflylife.utils.loadFile
import com.onemenaapp.teflylife.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.LocalDate

class VideoListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Kept in the given order. A new section starts whenever a clip's date differs from the
     * previous clip's, so a date that comes back after another date gets a second header.
     */
    private var videos: List<VideoClip> = mutableListOf()

    /**
     * Null until setVideos runs, so getItemCount reports 0 and lookups return null before that.
     */
    private var rootSection: Section? = null

    /**
     * Membership is always tested by path, not by object identity.
     */
    private var selectedVideos = mutableSetOf<VideoClip>()
    private var itemClickListener: ((VideoClip) -> Unit)? = null
    private var dateSelectListener: ((LocalDate, isSelect: Boolean) -> Unit)? = null
    private var cameraClickListener: (() -> Unit)? = null
    /**
     * Null until the first setVideos call.
     */
    private var uploadedPaths: Set<String>? = null

    /* 视频是否可以选择？ */
    private var selectable = true


    /**
     * Returns the live set, so changes made by the caller show up on the next bind.
     */
    fun getSelectedVideos(): MutableSet<VideoClip> = selectedVideos

    fun getUploadedPaths() :Set<String>? = uploadedPaths

    fun setOnDateSelectListener(dateSelectListener: ((LocalDate, Boolean) -> Unit)?) {
        this.dateSelectListener = dateSelectListener
    }

    /* whether this date has any video other than the camera item */
    fun hasVideoOnDate(localDate: LocalDate): Boolean = videos.any { it.date == localDate && it.path != CAMERA_TAG }

    fun getDateSelectListener() : ((LocalDate, Boolean) -> Unit)?  = dateSelectListener

    /**
     * Builds one child section per date run. actualIndex is the flat position of the new header:
     * the clip index plus the headers already placed. For dates A, A, B: A's header sits at 0 with
     * clips at 1 and 2. At index 2, B's header gets 2 + 1 = 3, A's last becomes 2, and B's clip
     * lands at 4, giving 5 positions.
     */
    fun setVideos(videos: List<VideoClip>) {
        this.videos = videos
        rootSection = Section()
        var lastDate: LocalDate? = null
        // Placeholder so the first date change has a section to close; it is never added to
        // rootSection.
        var currentSection = Section()
        // Reloaded on every call, so rows bound afterwards reflect the uploads stored at that
        // moment; records with a null path are skipped.
        uploadedPaths = RealmHelper.queryAll(UploadedVideo()).mapNotNull {
            it.path
        }.toSet()
        var dateHeaderCount = 0
        videos.forEachIndexed { index, video ->
            val videoDate = video.date
            if (videoDate != lastDate) {
                lastDate = videoDate
                val actualIndex = index + dateHeaderCount
                dateHeaderCount++
                currentSection.last = actualIndex - 1
                currentSection = Section(actualIndex)
                currentSection.setHeader(LineItem(video, isHeader = true))
                rootSection?.addSection(currentSection)
            }
            currentSection.addItem(LineItem(video))
        }
        /* the last section ends at the total item count */
        currentSection.last = rootSection?.getCount() ?: 0
        notifyDataSetChanged()
    }


    fun setOnItemClickListener(listener: ((VideoClip) -> Unit)?) {
        this.itemClickListener = listener
    }

    /* 视频是否可以选择？ */
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        // Rebinds every row because selectable controls the uploaded marker and the toast on
        // click.
        notifyDataSetChanged()
    }

    fun getLineItem(position: Int) = rootSection?.getItemAt(position)

    fun getCameraClickListener(): (() -> Unit)? = cameraClickListener

    fun getItemClickListener(): ((VideoClip) -> Unit)? = itemClickListener

    /**
     * False also when the position maps to no item.
     */
    fun isHeaderAt(position: Int) = rootSection?.getItemAt(position)?.isHeader == true

    /**
     * Layout resource IDs double as view types, so onCreateViewHolder inflates the layout it
     * receives; a null line item falls through to the plain video layout.
     */
    override fun getItemViewType(position: Int): Int {
        val lineItem = getLineItem(position)
        if (lineItem?.isHeader == true) {
            return R.layout.item_image_selector_header
        }
        val path = lineItem?.videoItem?.path
        return if (path == CAMERA_TAG) {
            R.layout.list_item_camera
        } else {
            R.layout.item_list_video
        }
    }

    override fun getItemCount(): Int = rootSection?.getCount() ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_image_selector_header -> {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_image_selector_header, parent, false)
                HeaderViewHolder(itemView)
            }
            R.layout.list_item_camera -> {
                val cameraView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_camera, parent, false)
                CameraViewHolder(cameraView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_list_video, parent, false)
                VideoViewHolder(itemView)
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions the tree cannot resolve leave the holder as it was.
        val lineItem = getLineItem(position) ?: return
        val itemView = holder.itemView
        when (holder) {
            is HeaderViewHolder -> {
                holder.bind(lineItem, this, sdf)
            }
            is VideoViewHolder -> {
                holder.bind(lineItem, lineItem.videoItem, this, selectable)
            }
            is CameraViewHolder -> {
                // The camera tile only forwards clicks and shows no date or selection state.
                itemView.setOnThrottledClick {
                    cameraClickListener?.invoke()
                }
            }

        }
    }


    /**
     * The adapter keeps the passed set itself, so removing camera entries also changes the
     * caller's set.
     */
    fun setSelectedVideos(selectedVideos: MutableSet<VideoClip>) {
        this.selectedVideos = selectedVideos
        this.selectedVideos.removeAll {
            it.path == CAMERA_TAG
        }
        notifyDataSetChanged()
    }

    /* 是否选择了所有的这个日期类的视频 */
    fun isDateFullySelected(localDate: LocalDate): Boolean {
        // Collects the clips on that date that are still unselected; if none are left, the date
        // counts as fully selected. A date with no clips at all also returns true, which is why
        // HeaderViewHolder checks hasVideoOnDate first.
        val allAvailableDateVideos = videos.filter { video ->
            video.date == localDate && selectedVideos.none { it.path == video.path } && video.path != CAMERA_TAG
        }
        return allAvailableDateVideos.isEmpty()
    }

    /**
     * isHeader marks the header row of a date section; the header carries the section's first clip
     * only to supply its date.
     */
    data class LineItem(val videoItem: VideoClip, val isHeader: Boolean = false)


    /*
     * Position range of line items; a section may start with a header and holds either items or child sections
     * */
    class Section : IndexRange<Section> {
        /**
         * first, last and sections come from IndexRange. getCount and getItemAt ignore items
         * whenever child sections exist, so a section uses one or the other.
         */
        private val items = mutableListOf<LineItem>()
        private var header: LineItem? = null

        constructor() : super()
        constructor(first: Int) : super(first)

        /**
         * Counts the header plus either the counts of all child sections or its own items; in the
         * A, A, B example the root has no header and returns 3 + 2 = 5.
         */
        fun getCount(): Int {
            var count = if (header == null) 0 else 1
            if (sections != null) {
                for (s in sections!!) {
                    count += s.getCount()
                }
            } else {
                count += items.size
            }
            return count
        }

        fun addItem(lineItem: LineItem): Section {
            items.add(lineItem)
            return this
        }

        fun setHeader(lineItem: LineItem): Section {
            header = lineItem
            return this
        }

        fun addSection(section: Section) {
            if (sections == null) {
                sections = mutableListOf()
            }
            sections?.add(section)
        }

        /**
         * Resolves a flat position to the header at first, else to the child section whose range
         * holds it, else to an own item after skipping the header. For B starting at 3, position 4
         * gives index 4 - 3 - 1 = 0.
         */
        fun getItemAt(position: Int): LineItem? {
            if (header != null && position == first) return header
            if (sections != null) {
                for (section in sections!!) {
                    if (section.containsPosition(position))
                        return section.getItemAt(position)
                }
            }
            val offset = if (header == null) 0 else 1
            return if (position - first - offset < items.size) {
                items[position - first - offset]
            } else null
        }

        /**
         * Inclusive on both ends, which is why setVideos closes each section at the position just
         * before the next header.
         */
        private fun containsPosition(position: Int) = first <= position && last >= position

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The select-all label and the flag passed to the date listener both come from the current
         * selection: true asks to select the whole date, false to clear it. When only the camera
         * tile is on that date, the button is made invisible rather than gone, so the header keeps
         * its layout.
         */
        fun bind(lineItem: LineItem, adapter: VideoListAdapter, sdf: SimpleDateFormat) {
            val title = sdf.format(lineItem.videoItem.date.toDate())
            itemView.findViewById<TextView>(ViewIds.tvHeaderDate).text = title
            val currentDate = lineItem.videoItem.date
            if (adapter.hasVideoOnDate(currentDate)) {
                itemView.findViewById<TextView>(ViewIds.tvSelectAll).visibility = View.VISIBLE
                if (adapter.isDateFullySelected(currentDate)) {
                    itemView.findViewById<TextView>(ViewIds.tvSelectAll).setText(R.string.cancel_seleclt_all)
                    itemView.findViewById<TextView>(ViewIds.tvSelectAll).setOnThrottledClick {
                        adapter.getDateSelectListener()?.invoke(currentDate, false)
                    }
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvSelectAll).setText(R.string.select_all)
                    itemView.findViewById<TextView>(ViewIds.tvSelectAll).setOnThrottledClick {
                        adapter.getDateSelectListener()?.invoke(currentDate, true)
                    }
                }
            } else {
                itemView.findViewById<TextView>(ViewIds.tvSelectAll).visibility = View.INVISIBLE
            }
        }
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Checked state is read by path from the adapter at bind time. The unchecked icon and the
         * mask with the check icon are toggled from the same flag in opposite directions.
         */
        fun bind(lineItem: LineItem, videoItem: VideoClip, adapter: VideoListAdapter, selectable: Boolean) {
            itemView.findViewById<SimpleDraweeView>(ViewIds.ivCover)
                    .loadFile(File(lineItem.videoItem.path))

            val checked = adapter.getSelectedVideos().any { it.path == videoItem.path }
            itemView.findViewById<ImageView>(ViewIds.ivVideoUnCheck).setInvisibleWhen { checked }
            arrayOf<View>(itemView.findViewById(ViewIds.mask), itemView.findViewById(ViewIds.ivVideoCheck)).setAllInvisible { !checked }

            itemView.setOnThrottledClick {
                // The item listener runs first, so the check below sees the selection as the
                // listener left it; the toast appears only when the clip is both uploaded and
                // selected.
                adapter.getItemClickListener()?.invoke(videoItem)
                if (selectable) {
                    if (adapter.getUploadedPaths()?.contains(videoItem.path) == true
                            && adapter.getSelectedVideos().any { it.path == videoItem.path }) {
                        Toast.makeText(
                                itemView.context,
                                ResourceUtils.getString(R.string.video_has_uploaded),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // The uploaded marker appears only in selectable mode, and its selected state shows
            // whether the path is in uploadedPaths.
            itemView.findViewById<ImageView>(ViewIds.ivVideoUploaded).setVisibleOrGone { selectable }
            if (selectable) {
                itemView.findViewById<ImageView>(ViewIds.ivVideoUploaded).isSelected = adapter.getUploadedPaths()?.contains(videoItem.path) ?: false
            }
            // The duration is divided by 1000 before formatting, and anything under 1000 is passed
            // as 1: 400 becomes 1 and 2000 becomes 2.
            itemView.findViewById<TextView>(ViewIds.tvDuration).text = TimeUtils.formatDuration(if (videoItem.duration >= 1000) videoItem.duration / 1000 else 1)
        }
    }

    class CameraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Created once per adapter on first use; Locale.US keeps the header date's digits the same
     * whatever the device locale.
     */
    private val sdf: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    companion object {
        /**
         * Sentinel path for the camera tile. Clips with this path get the camera layout and are
         * kept out of selection and out of the per-date checks.
         */
        private const val CAMERA_TAG = "imagesadapter_tag_camera"
    }

}
