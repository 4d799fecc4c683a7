/*
 * Full-screen image viewer that inflates its layout when constructed. setImage then loads a uri
 * through Fresco into a zoomable drawee and shows a progress bar until the final image is set. The
 * load listener hides the bar and hands the decoded width and height to the drawee so it can scale
 * to the image. Tapping the image finishes the hosting activity when the view's context is one.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.meltatec.teflylife.ui.widget.NashProgressbar
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.fragment_photo_view.view.*
import me.relex.photodraweeview.OnViewTapListener
import me.relex.photodraweeview.PhotoDraweeView

/**
 * 查看大图的 view
 */
class PhotoView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.fragment_photo_view, this)
    }

    fun setImage(uri: Uri) {
        DebugLog.verbose("PhotoView", "load uri: $uri")
        pbLoading.visibility = View.VISIBLE
        // Asks the pipeline to decode at about 2000 by 2000 pixels at most, so very large photos
        // are downsampled before display.
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions(2000, 2000))
                .build()

        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(ivPhotoDraweeView.controller)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        // The bar is hidden before the null check, so it never stays visible even
                        // when no image info arrives.
                        pbLoading.visibility = View.GONE
                        // Sizing is skipped when there is no image info or the view lookup yields
                        // null.
                        if (imageInfo == null || ivPhotoDraweeView == null) {
                            return
                        }
                        ivPhotoDraweeView.update(imageInfo.width, imageInfo.height)
                    }
                })
                .build()

        ivPhotoDraweeView.controller = controller

        // The listener is set again on every setImage call and replaces the previous one.
        ivPhotoDraweeView.setOnViewTapListener(object : OnViewTapListener {
            override fun onViewTap(view: View?, x: Float, y: Float) {
                // The view's own context is used; a tap does nothing unless that context is an
                // Activity.
                val context = context
                if (context is Activity) {
                    context.finish()
                }
            }
        })
    }
}
