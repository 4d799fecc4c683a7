/*
 * Places a post's images into nine cells laid out in three rows, using one of two placement
 * strategies picked when the view is built. The init block inflates the layout, collects the nine
 * cells in slot order and reads the grid-mode and rounded-corner flags from XML attributes.
 * setData then hands the post to the grid or the post placement. Both show a "+n" badge when a
 * post has more than nine images, and both hide the cells they do not use. Only the post placement
 * goes through bindImage, which adds corner rounding on old API levels and a click that opens the
 * photo viewer.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.StyleableAttrs
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.utils.loadNashImage
import com.onemenaapp.teflylife.R
import java.io.File
import kotlinx.android.synthetic.main.timeline_image_grid.view.*

class TimeImageGridView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defaultStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defaultStyleAttr) {

    // Positions in this list are the slot numbers that the count-specific patterns in
    // setDataUsePostMode refer to.
    private val imageViews: List<SimpleDraweeView>

    //是否使用4圆角
    private var roundCorners = false

    //九宫格模式
    private var gridMode = false

    // The field initializers above are overwritten here. Attribute index 1 defaults roundCorners
    // to true and index 0 defaults gridMode to false, so a view declared without these attributes
    // uses post mode with rounding.
    init {
        inflate(context, R.layout.timeline_image_grid, this)
        imageViews = listOf(
            ivImageItem1, ivImageItem2, ivImageItem3, ivImageItem4,
            ivImageItem5, ivImageItem6, ivImageItem7, ivImageItem8,
            ivImageItem9
        )

        context.obtainStyledAttributes(attributeSet, StyleableAttrs.TimeImageGridView).run {
            roundCorners = getBoolean(1, true)
            gridMode = getBoolean(0, false)
            recycle()
        }
        // With a fixed weight sum of 3, each row's width is shared out as if the weights totaled
        // 3, so hidden cells do not widen the visible ones.
        if (gridMode) {
            layoutLine1.weightSum = 3F
            layoutLine2.weightSum = 3F
            layoutLine3.weightSum = 3F
        }
    }


    // Fills cells strictly in order. With 5 images, slots 0 to 4 show and 5 to 8 are hidden; with
    // 12 images, all nine show and the badge reads "+3". No rounding or click listener is set
    // here, and a null image list leaves every cell as it was.
    private fun setDataUseGridMode(data: Post) {
        data.usableImages?.run {
            // 多余九张图片才显示 +n
            if (size > 9) {
                tvMoreImageCount.visibility = View.VISIBLE
                tvMoreImageCount.text = "+${size - 9}"
            } else {
                tvMoreImageCount.visibility = View.GONE
            }
            // The ninth cell's container appears only once there are at least nine images.
            layoutImageItem9.visibility = if (size >= 9) View.VISIBLE else View.GONE
            val dp6 = dpToPx(context, 6F).toInt()
            setPadding(dp6, dp6, dp6, dp6)
            val minSize = Math.min(size, imageViews.size)
            for (index in 0 until minSize) {
                imageViews[index].visibility = View.VISIBLE
                // A null entry leaves its cell visible but loads nothing new into it.
                this[index]?.let {
                    loadNashImage(imageViews[index], it)
                }
            }
            for (index in minSize until imageViews.size) {
                imageViews[index].visibility = View.GONE
            }
        }
    }

    // Chooses fixed slot patterns by image count, so 4, 5, 7 and 8 images skip certain slots,
    // while other counts fill from slot 0. A null image list leaves the view untouched.
    private fun setDataUsePostMode(data: Post) {
        data.usableImages?.run {
            // 多余九张图片才显示 +n
            if (size > 9) {
                tvMoreImageCount.visibility = View.VISIBLE
                tvMoreImageCount.text = "+${size - 9}"
            } else {
                tvMoreImageCount.visibility = View.GONE
            }

            val dp6 = dpToPx(context, 6F).toInt()
            setPadding(dp6, dp6, dp6, dp6)
            // The ninth cell's container shows for 7, 8, and nine or more images, because those
            // patterns use the last slots. For example, 6 images hide it and 7 show it.
            if (size < 9 && size != 7 && size != 8) { // 布局，7和8也占据9布局的位置
                layoutImageItem9.visibility = View.GONE
            } else {
                layoutImageItem9.visibility = View.VISIBLE
            }
            // Only the 8 branch uses this counter; branches 4, 5 and 7 declare their own. Each
            // counter advances after an image is bound, so images fill the chosen slots in list
            // order. The counter, not the slot, is passed on as the photo-viewer position.
            var imageIndex = 0 //保证放入的图片连续
            when (size) {
                // Four images use slots 0, 1, 3 and 4, so image 2 lands in slot 3.
                4 -> {
                    var imageIndex = 0
                    for (index in 0 until imageViews.size) {
                        if (index == 0 || index == 1 || index == 3 || index == 4) {
                            imageViews[index].visibility = View.VISIBLE
                            val image = this[imageIndex]
                            image?.let {
                                bindImage(image, imageViews[index], data, imageIndex, size)
                                imageIndex++
                            }
                        } else {
                            imageViews[index].visibility = View.GONE
                        }
                    }
                }
                // Five images use slots 0, 1, 3, 4 and 5.
                5 -> {
                    var imageIndex = 0
                    for (index in 0 until imageViews.size) {
                        if (index == 0 || index == 1 || index == 3 || index == 4 || index == 5) {
                            imageViews[index].visibility = View.VISIBLE
                            val image = this[imageIndex]
                            image?.let {
                                bindImage(image, imageViews[index], data, imageIndex, size)
                                imageIndex++
                            }
                        } else {
                            imageViews[index].visibility = View.GONE
                        }
                    }
                }
                // Seven images use every slot except 2 and 5.
                7 -> {
                    var imageIndex = 0
                    for (index in 0 until imageViews.size) {
                        if (index == 0 || index == 1 //? 下标从 0 开始
                            || index == 3 || index == 4
                            || index == 6 || index == 7 || index == 8
                        ) {
                            imageViews[index].visibility = View.VISIBLE
                            val image = this[imageIndex]
                            image?.let {
                                bindImage(image, imageViews[index], data, imageIndex, size)
                                imageIndex++
                            }
                        } else {
                            imageViews[index].visibility = View.GONE
                        }
                    }
                }
                // Eight images use every slot except 2, so image 2 goes to slot 3 and image 7 to
                // slot 8.
                8 -> {
                    var index = 0
                    while (index < imageViews.size) {
                        if (index == 2) {
                            imageViews[index].visibility = View.GONE
                        } else { // index != 2
                            imageViews[index].visibility = View.VISIBLE
                            val image = this[imageIndex]
                            image?.let {
                                bindImage(image, imageViews[index], data, imageIndex, size)
                                imageIndex++
                            }
                        }
                        index++
                    }
                }
                else -> {
                    // Covers 0 to 3, 6, and more than nine images. Capping at 9 keeps the index
                    // inside the nine cells while the badge counts the rest. With 3 images, slots
                    // 3 to 8 are hidden; with 12, the hide loop below is empty.
                    val minSize = Math.min(size, 9)
                    var index = 0
                    while (index < minSize) {
                        imageViews[index].visibility = View.VISIBLE
                        this[index]?.let {
                            bindImage(it, imageViews[index], data, index, size)
                        }
                        index++
                    }
                    for (index in size until 9) {
                        imageViews[index].visibility = View.GONE
                    }
                }
            }

        }
    }


    //API 21 以下手动设置圆角：单张图片圆顶部两角，多张图片不圆角
    private fun bindImage(
        image: NashImage,
        imageView: SimpleDraweeView,
        data: Post,
        position: Int,
        size: Int
    ) {
        // size is the post's full image count, so the single-image branch runs only for posts with
        // exactly one image.
        val hierarchy = imageView.hierarchy
        if (size == 1) {
            // Existing rounding params are reused when present, and only their radii are replaced,
            // at 8dp for the first two corners.
            if (Build.VERSION.SDK_INT < 21 && roundCorners) {
                val params = hierarchy.roundingParams ?: RoundingParams()
                run {
                    params.setCornersRadii(
                        dpToPx(context, 8F),
                        dpToPx(context, 8F),
                        0F,
                        0F
                    )
                }
                hierarchy.roundingParams = params
            }
            // A single image prefers its local file, then its URL, and falls back to a fixed
            // drawable when both are null or blank.
            if (!image.localPath.isNullOrBlank()) {
                imageView.setImageURI(Uri.fromFile(File(image.localPath)))
            } else if (!image.imageUrl.isNullOrBlank()) {
                imageView.setImageURI(image.imageUrl)
            } else {
                imageView.setActualImageResource(
                    R.drawable.drawable_d8
                )
            }
        } else {
            // Zero radii clear any rounding that an earlier single-image binding left on this same
            // view.
            if (Build.VERSION.SDK_INT < 21 && roundCorners) {
                run {
                    val params = hierarchy.roundingParams ?: RoundingParams()
                    params.setCornersRadii(0F, 0F, 0F, 0F)
                    hierarchy.roundingParams = params
                }
            }
            loadNashImage(imageView, image)
        }
        // Each bind replaces the previous listener. position is the image's index in usableImages,
        // which can differ from the cell's slot when slots are skipped.
        imageView.setOnClickListener {
            AppNavigator.startPhotoView(context, data, position)
        }
    }

    // gridMode is set once in init, so each instance always uses the same placement; call again
    // with another post to rebind every cell.
    fun setData(data: Post) {
        if (gridMode) {
            setDataUseGridMode(data)
        } else {
            setDataUsePostMode(data)
        }
    }
}
