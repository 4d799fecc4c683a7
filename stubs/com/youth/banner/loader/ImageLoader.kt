// Stand-in for youth Banner's loader.ImageLoader (com.youth.banner:banner 1.4, not served): makes the
// view of one banner page and shows an image in it.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    open fun createImageView(context: Context?): ImageView = ImageView(context)

    abstract fun displayImage(context: Context?, path: Any?, view: ImageView?)
}
