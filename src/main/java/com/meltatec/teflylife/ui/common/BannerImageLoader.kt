/*
 * Supplies banner slides as Fresco SimpleDraweeViews. createImageView builds each view with centre
 * cropping, a colour placeholder and a fixed aspect ratio. displayImage later loads a String path
 * into that view as a URI.
 */
package com.meltatec.teflylife.ui.common

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.base.runSafely
import com.onemenaapp.teflylife.R
import com.youth.banner.loader.ImageLoader
import com.facebook.drawee.drawable.ScalingUtils

class BannerImageLoader : ImageLoader(){
    override fun createImageView(context: Context?): ImageView {
        val view = SimpleDraweeView(context)
        view.hierarchy.apply {
            actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
        }
        view.hierarchy.apply {
          setPlaceholderImage(R.color.color_d8)
        }
        // Aspect ratio is width over height, so a 360px-wide banner is drawn 160px tall.
        view.aspectRatio = 2.25f
        return view
    }

    override fun displayImage(context: Context?,path:Any?, view: ImageView?) {
        // Null or non-String paths are ignored, so the view keeps showing its placeholder.
        if (path == null || path !is String)
            return

        runSafely { view?.setImageURI(Uri.parse(path)) }
    }

}
