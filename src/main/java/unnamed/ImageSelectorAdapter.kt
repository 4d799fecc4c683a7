/*
 * Shows device images in a RecyclerView grouped by date, with a header row before each date group
 * and a camera entry placed first. setItems builds a tree of Section objects from the image list.
 * Every position lookup (item count, view type, binding) walks that tree through findLineItem, so
 * nothing shows until setItems has run. Selection lives in selectedPaths and is read at bind time;
 * taps and select-all requests only go out through the callback properties and change no selection
 * here. View types are layout resource ids, which onCreateViewHolder maps back to holders.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.meltatec.teflylife.base.setAllInvisible
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.UploadedImage
import com.meltatec.teflylife.utils.loadFile
import com.onemenaapp.teflylife.R

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale

import org.joda.time.LocalDate

class ImageSelectorAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    companion object {
    }

    /**
     * Holds the very list passed to setItems, camera entry included; isDateAllSelected and
     * hasImagesOn scan it.
     */
    private var items: MutableList<ImageItem> = ArrayList()
    /**
     * Top of the section tree; it has no header of its own, so its count is the sum of its child
     * sections. Null until setItems runs, which keeps getItemCount at 0.
     */
    private var rootSection: ImageSelectorAdapter.Section? = null
    var selectable: Boolean = true
    /**
     * Assigning keeps that same set object, strips the camera tag from it and redraws everything;
     * changing the set in place triggers no redraw, and the initial empty set never passes through
     * this setter.
     */
    var selectedPaths: MutableSet<String> = LinkedHashSet<String>()
        set(value) {
            field = value
            field.removeAll(CameraTagFilter)
            notifyDataSetChanged()
        }
    
    /**
     * Paths of images recorded as uploaded, read from the UploadedImage records on each setItems
     * call; null before the first call.
     */
    var uploadedPaths: Set<String>? = null
        private set
    
    var onImageClick: ((ImageItem) -> Unit)? = null
    var onDateSelect: ((date:LocalDate, select:Boolean) -> Unit)? = null
    var onCameraClick: (() -> Unit)? = null
    
    /**
     * Because items becomes the same list as value, the camera removal and insert change the
     * caller's list, and the loop below sees the camera entry at index 0, so at least one section
     * always exists. A new section starts whenever an item's date differs from the one before it,
     * so equal dates share a header only when they are adjacent.
     */
    fun setItems(value: MutableList<ImageItem>) {

        uploadedPaths = RealmHelper.queryAll(UploadedImage()).mapNotNull { it.imagePath }.toSet()
            
        this.rootSection = ImageSelectorAdapter.Section()
        this.items = value
        // keep exactly one camera entry, at the top
        items.removeAll(CameraItemFilter)
        items.add(0, ImageItem("imagesadapter_tag_camera", LocalDate.now()))
        var currentDate: LocalDate? = null
        var currentSection = ImageSelectorAdapter.Section()
        var currentPos = 0
        // currentPos counts headers opened so far, so the item at index i sits at adapter position
        // i plus that count. Example: [camera(today), a(today), b(today), c(yesterday)] gives
        // header 0, camera 1, a 2, b 3; at index 3 the old section ends at 3 + 1 - 1 = 3 and the
        // new header starts at 3 + 2 - 1 = 4, with c at 5.
        value.forEachIndexed { index, imageItem ->
            if (imageItem.date != currentDate) {
                // On the first pass this closes the throwaway initial section, which is never
                // added to the tree.
                currentSection.end = index + currentPos - 1
                currentDate = imageItem.date
                currentPos++
                currentSection = ImageSelectorAdapter.Section(index + currentPos - 1)
                currentSection.setHeader(LineItem(imageItem, isHeader = true))
                rootSection?.addSection(currentSection)
            }
            currentSection.addItem(LineItem(imageItem))
        }
        // The last section ends at the total row count, one past the last position; in the example
        // above that is 6.
        currentSection.end = rootSection?.count ?: 0
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_image_selector_header -> ImageSelectorAdapter.HeaderViewHolder(android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_image_selector_header, parent, false))
            R.layout.list_item_camera -> ImageSelectorAdapter.CameraViewHolder(android.view.LayoutInflater.from(parent.context).inflate(R.layout.list_item_camera, parent, false))
            else -> ImageSelectorAdapter.ImageViewHolder(android.view.LayoutInflater.from(parent.context).inflate(R.layout.list_item_image, parent, false))
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // A position that resolves to no line item leaves the holder unbound.
        rootSection?.findLineItem(position)?.let { lineItem ->
            when (holder) {
                is ImageSelectorAdapter.HeaderViewHolder -> holder.bind(lineItem, this)
                is ImageSelectorAdapter.ImageViewHolder -> {

                    holder.bind(lineItem, lineItem.imageItem, this, selectable, selectedPaths)
                }
                is ImageSelectorAdapter.CameraViewHolder -> {
                    holder.itemView.setOnThrottledClick {
                        onCameraClick?.invoke()
                    }
                }
            }

        }

    }

    override fun getItemCount(): Int {

        // Recomputed by walking the whole section tree on every call.
        return rootSection?.count ?: 0
    }


    /**
     * Predicate for removeAll that drops any earlier camera entry, so repeated setItems calls keep
     * just the one inserted at the top.
     */
    private object CameraItemFilter : Function1<ImageItem, Boolean> {
        override operator fun invoke(it: ImageItem): Boolean {

            return it.path == "imagesadapter_tag_camera"
        }
    }

    /**
     * Predicate for removeAll that keeps the camera tag out of the selected set.
     */
    private object CameraTagFilter : Function1<String, Boolean> {
        override operator fun invoke(it: String): Boolean {

            return it == "imagesadapter_tag_camera"
        }
    }

    class ImageViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        fun bind(lineItem: ImageSelectorAdapter.LineItem, imageItem: ImageItem, adapter: ImageSelectorAdapter, selectable: Boolean, selectedImages: MutableSet<String>) {

            itemView.findViewById<com.meltatec.teflylife.ui.widget.StartImageView>(com.meltatec.teflylife.ViewIds.ivImage).loadFile(File(lineItem.imageItem.path))
            // Reads selection from the adapter's set rather than selectedImages; onBindViewHolder
            // passes that same set for both.
            val isSelect = adapter.selectedPaths.contains(imageItem.path)
            itemView.findViewById<ImageView>(com.meltatec.teflylife.ViewIds.ivImageUnCheck).setInvisibleWhen { isSelect }

            // The unchecked icon shows only when the image is unselected; the mask and the checked
            // icon show only when it is selected.
            setAllInvisible(itemView.findViewById<android.view.View>(com.meltatec.teflylife.ViewIds.mask), itemView.findViewById<ImageView>(com.meltatec.teflylife.ViewIds.ivImageCheck)) { !isSelect }
            itemView.setOnThrottledClick {
                adapter.onImageClick?.invoke(imageItem)
                // Runs after onImageClick and checks against the set captured when this row was
                // bound. An uploaded image that is not selected, in a selectable list, gets a
                // short notice.
                if (selectable && adapter.uploadedPaths?.contains(imageItem.path) == true && !selectedImages.contains(imageItem.path)) {
                    Toast.makeText(itemView.context, com.meltatec.teflylife.utils.ResourceUtils.getString(R.string.image_has_uploaded), Toast.LENGTH_SHORT).show()
                }
            }
            // Badge visibility is changed only in selectable mode.
            if (selectable) {
                val ivImageUploaded = itemView.findViewById<ImageView>(com.meltatec.teflylife.ViewIds.ivImageUploaded)
                ivImageUploaded.setGoneWhen { adapter.uploadedPaths?.contains(imageItem.path) != true }
            }
        }
    }

    class HeaderViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        fun bind(lineItem: ImageSelectorAdapter.LineItem, adapter: ImageSelectorAdapter) {
            val imageItem: ImageItem = lineItem.imageItem
            val date = imageItem.date
            var dateStr = date.toString("yyyy-MM-dd", Locale.US)
            itemView.findViewById<TextView>(com.meltatec.teflylife.ViewIds.tvHeaderDate).text = dateStr

            // The camera's own header carries today's date; when no real image shares that date,
            // the select-all label is hidden but keeps its space.
            if (adapter.hasImagesOn(date)) {
                val tvSelectAll = itemView.findViewById<android.widget.TextView>(com.meltatec.teflylife.ViewIds.tvSelectAll)
                tvSelectAll.visibility = View.VISIBLE
                // When every image of the date is selected, the label offers deselection and
                // reports false; otherwise it reports true.
                if (adapter.isDateAllSelected(date)) {
                    tvSelectAll.setText(R.string.cancel_seleclt_all)
                    tvSelectAll.setOnThrottledClick {
                        adapter.onDateSelect?.invoke(lineItem.imageItem.date, false)
                    }
                } else {
                    tvSelectAll.setText(R.string.select_all)
                    tvSelectAll.setOnThrottledClick {
                        adapter.onDateSelect?.invoke(lineItem.imageItem.date, true)
                    }
                }

            } else {
                itemView.findViewById<TextView>(com.meltatec.teflylife.ViewIds.tvSelectAll).visibility = View.INVISIBLE
            }
        }
    }

    class CameraViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    /**
     * True when no non-camera item on that date is missing from selectedPaths, so it is also true
     * for a date with no images; the header asks only after hasImagesOn. Each call scans all
     * items.
     */
    fun isDateAllSelected(date:LocalDate):Boolean{
        return !items.any { it.date == date && !selectedPaths.contains(it.path) && it.path != "imagesadapter_tag_camera" }
    }
    fun hasImagesOn(date:LocalDate):Boolean{
        return items.any { it.date == date && it.path != "imagesadapter_tag_camera" }
    }

    fun getLineItem(position: Int): ImageSelectorAdapter.LineItem? {
        return rootSection?.findLineItem(position)
    }
    fun isHeaderAt(position: Int):Boolean{
        // False when no tree exists yet or the position resolves to nothing.
        return rootSection?.findLineItem(position)?.isHeader ?: false
    }
    /**
     * The header check comes first, so the header row built from the camera entry renders as a
     * header; only the camera's plain row gets the camera layout.
     */
    override fun getItemViewType(position: Int): Int {
       val lineItem = rootSection?.findLineItem(position)
        if (lineItem?.isHeader == true) {
            return R.layout.item_image_selector_header
        } else {
            if (lineItem?.imageItem?.path == "imagesadapter_tag_camera") {
                return R.layout.list_item_camera
            } else {
                return R.layout.list_item_image
            }
        }
    }

    /**
     * Wraps one image as either its date header or its grid cell; the image that opens a date
     * appears twice, once with isHeader true.
     */
    class LineItem(val imageItem: ImageItem, val isHeader: Boolean = false) {
        val item: ImageItem get() = imageItem

        /**
         * Equality and the hash below use both the image and the header flag, so a header and the
         * cell of the same image are never equal.
         */
        override fun equals(other: Any?): Boolean {

            if (this === other) return true
            if (other !is LineItem) return false

            if (imageItem != other.imageItem) return false
            if (isHeader != other.isHeader) return false

            return true
        }

        override fun hashCode(): Int {
            var result = imageItem.hashCode()
            result = 31 * result + if (isHeader) 1 else 0
            return result
        }

        override fun toString() = "LineItem(imageItem=$imageItem, isHeader=$isHeader)"
    }

    /**
     * Node of the position tree; start, end and the child sections list come from IndexRange. In
     * setItems a section holds either child sections (the root) or a header plus items, and count
     * ignores its own items once children exist.
     */
    class Section : IndexRange<ImageSelectorAdapter.Section> {
        private val items: MutableList<ImageSelectorAdapter.LineItem> = ArrayList<ImageSelectorAdapter.LineItem>()
        private lateinit  var header: ImageSelectorAdapter.LineItem

        constructor() : super()

        constructor(start: Int) : super(start)

        fun addItem(item: ImageSelectorAdapter.LineItem): ImageSelectorAdapter.Section {
            items.add(item)
            return this
        }

        fun setHeader(item: ImageSelectorAdapter.LineItem): ImageSelectorAdapter.Section {
            this.header = item
            return this
        }

        fun addSection(section: ImageSelectorAdapter.Section) {
            if (sections == null) {
                sections = ArrayList<ImageSelectorAdapter.Section>()
            }
            sections?.add(section)
        }

        /**
         * The header owns start, a child section containing the position takes over next, and
         * otherwise the position becomes an offset into items. Example: a section starting at 4
         * with a header maps position 5 to 5 - 4 - 1 = 0, its first item; an offset past the list
         * gives null.
         */
        fun findLineItem(position: Int): ImageSelectorAdapter.LineItem? {

            if (::header.isInitialized && (position == start)) {
                return header
            }
            if (sections != null) {

                for (section in sections!!) {

                    if (section.containsPosition(position)) {
                        return section.findLineItem(position)
                    }
                }
            }

            // a header occupies the first position, items follow it
            val start = start
            val pos = if (::header.isInitialized) 1 else 0
            return if ((position - start - pos) < items.size) items[position - start - pos] else null
        }

        private fun containsPosition(position: Int): Boolean {
            // Inclusive at both ends, so the last section, whose end is the total count, also
            // claims one past the last row.
            return start <= position && end >= position
        }

        val count: Int
            get() {
                // The header takes one row.
                var count = if (::header.isInitialized) 1 else 0
                if (sections != null) {
                    sections?.forEach {
                        count += it.count
                    }
                } else {
                    count += items.size
                }
                return count

            }

    }
}
