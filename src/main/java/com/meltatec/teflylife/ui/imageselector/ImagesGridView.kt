/*
 * Shows a three-column grid of images grouped under date headers, backed by ImageSelectorAdapter,
 * with a floating date header above it. bindParams installs the layout manager and adapter and
 * routes adapter events to the public callbacks. setFolder replaces the shown list, placing images
 * added through addImage first. addImage and addImages insert new entries at the front and push
 * the whole list to the adapter again. While the list scrolls, Fresco loading is paused, and the
 * floating header's date, select-all label and push-up offset are recomputed.
 */
package com.meltatec.teflylife.ui.imageselector

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.setOnThrottledClick
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_image_grid.view.*
import org.joda.time.LocalDate
import unnamed.ImageItem
import com.facebook.drawee.backends.pipeline.Fresco
import unnamed.ImageSelectorAdapter
import java.util.Locale

class ImagesGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Only addImage records here; setFolder puts these entries ahead of the folder's images.
     */
    private val addedImages = arrayListOf<ImageItem>()
    private var selectorParams: ImageSelectorConfig? = null
    /**
     * The list the adapter shows. It stays null until setFolder runs and is then changed in place
     * by the add methods.
     */
    private var mImages: MutableList<ImageItem>? = null

    private var adapter = ImageSelectorAdapter()
    /**
     * Three columns; the span lookup in setFolder gives headers all 3 so each header fills a row.
     */
    val layoutManager:GridLayoutManager = GridLayoutManager(context,3)

    var captureImageCallback: (() -> Unit)? = null
    var imageClickCallback: ((ImageItem) -> Unit)? = null
    var selectAllDateCallback:((LocalDate,Boolean)->Unit)? = null

    init {
        inflate(context, R.layout.activity_image_grid, this)
    }

    fun bindParams(imageSelectorParams: ImageSelectorConfig,selectable:Boolean){
        rvImages.layoutManager = this.layoutManager
        rvImages.adapter = adapter
        adapter.selectable = selectable
        adapter.onImageClick = { imageClickCallback?.invoke(it) }
        adapter.onDateSelect = { date, isSelect ->  selectAllDateCallback?.invoke(date,isSelect) }
        adapter.onCameraClick = { captureImageCallback?.invoke() }
        selectorParams = imageSelectorParams

        // selectorParams was just set, so this comes down to whether setFolder already ran; if it
        // did, its list reaches the adapter now.
        if (selectorParams != null && mImages != null){
            adapter.setItems(mImages!!)
        }

        rvImages.addOnScrollListener(object :RecyclerView.OnScrollListener(){

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loading is paused during drags and flings and resumes once scrolling
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    Fresco.getImagePipeline().resume()
                }else{
                    Fresco.getImagePipeline().pause()
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on every scroll step so the header tracks the first visible row.
                updateFloatHeader()
            }
        })
    }

    fun updateFloatHeader(){
        // update float header if needed.
        var firstItem = adapter.getLineItem(layoutManager.findFirstVisibleItemPosition())
        // The old listener is cleared first so it never acts on a date that has scrolled away.
        floatHeader.tvSelectAll.setOnClickListener(null)
        if (firstItem != null){
            floatHeader.tvHeaderDate.text = firstItem.item.date.toString("yyyy-MM-dd",Locale.US)
            // Select-all is shown only when the adapter has images for that date; its label
            // follows whether all of them are already selected.
            if (adapter.hasImagesOn(firstItem.item.date)){
                floatHeader.tvSelectAll.visibility = View.VISIBLE
                if (adapter.isDateAllSelected(firstItem.item.date)){
                    floatHeader.tvSelectAll.setText(R.string.cancel_seleclt_all)
                }else{
                    floatHeader.tvSelectAll.setText(R.string.select_all)
                }
                floatHeader.tvSelectAll.setOnThrottledClick(SelectAllClick(firstItem,this))
            }else{
                floatHeader.tvSelectAll.visibility = View.INVISIBLE
            }
        }

        // a date header reaching the floating header pushes it up
        var checkItem = adapter.getLineItem(layoutManager.findLastVisibleItemPosition())
        // Example: with a header parent 60 px tall and a header row whose top is at 20, the offset
        // is 20 - 60 = -40, so the floating header moves up by 40 px. Otherwise it stays at 0.
        var floatHeaderTranslationY = 0f
        if (checkItem?.isHeader == true){
            layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition())?.apply {
                if (this.top <= floatHeaderParent.height){
                    floatHeaderTranslationY = (this.top - floatHeaderParent.height).toFloat()
                }
            }
        }
        floatHeaderParent.translationY = floatHeaderTranslationY
    }
    /**
     * With images null, mImages holds only the added images and the adapter is not updated.
     */
    fun setFolder(folderPath: String, images: java.util.ArrayList<ImageItem>?) {
        this.folderPath = folderPath

        var allImages = ArrayList<ImageItem>()
        allImages.addAll(addedImages)
        if (images != null){
            allImages.addAll(images)
        }
        mImages = allImages

        if (images != null){
            adapter.setItems(allImages)
        }

        // Header positions take all 3 columns and image positions take 1.
        layoutManager.spanSizeLookup = object:GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if(adapter.isHeaderAt(position)){
                    3
                }else{
                    1
                }
            }

        }

        // Sets the initial header date from the first folder image, not from an added image,
        // before any scroll happens.
        images?.run {
            this.getOrNull(0)?.let {
                floatHeader.tvHeaderDate.text = it.date.toString("yyyy-MM-dd",Locale.US)
            }
        }
    }

    fun setSelectedPaths(list:Set<String>){
        // toMutableSet makes a new set, so later changes by the adapter do not alter the caller's
        // set.
        adapter.selectedPaths = list.toMutableSet()
    }
    var folderPath:String? = null
    fun addImage(path:String?){
        path?.let {
            // The new image is dated today and put at index 0, then dispatched as a tap, so it
            // goes through the same selection path as a user click. If setFolder has not run yet,
            // it appears only after the next setFolder.
            var date = LocalDate.now()
            var item = ImageItem(it,date)
            addedImages.add(item)
            mImages?.add(0,item)
            if (mImages != null){
                adapter.setItems(mImages!!)
            }
            dispatchImageClick(item)
        }
    }

    fun addImages(paths:List<String>?){
        // Null or empty input does nothing. Each path goes to index 0, so [a, b] ends up as [b, a,
        // ...]. These entries are not kept in addedImages, so a later setFolder rebuilds the list
        // without them.
        if (!(paths == null || paths.isEmpty())){
            paths.forEach {
                var date = LocalDate.now()
                var item = ImageItem(it,date)
                mImages?.add(0,item)
            }
            if (mImages != null){
                adapter.setItems(mImages!!)
            }
        }
    }

    private fun dispatchImageClick(item:ImageItem?) {
        item?.let {
            imageClickCallback?.invoke(it)
        }
    }

    /**
     * Holds the line item that was current when the header was last updated. On a tap it decides
     * the toggle from the adapter's current state and updates the label right away.
     */
    private class SelectAllClick(
        private val lineItem: ImageSelectorAdapter.LineItem,
        private val view: ImagesGridView
    ) : (View) -> Unit {

        override fun invoke(v: View) {

            if (view.adapter.isDateAllSelected(lineItem.item.date)){
                view.selectAllDateCallback?.invoke(lineItem.item.date,false)
                view.floatHeader.tvSelectAll.setText(R.string.select_all)
            }else{
                view.selectAllDateCallback?.invoke(lineItem.item.date,true)
                view.floatHeader.tvSelectAll.setText(R.string.cancel_seleclt_all)
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made by callers affect what the view holds.
     */
    fun getImages(): MutableList<ImageItem>? {
        return mImages
    }

}
