/*
 * Shows one inquiry message image inside a constraint-sized frame and, when tapped, opens a
 * full-screen viewer over all images in the conversation. bindMedia sizes the frame and an
 * optional spacer view by the media's orientation. It takes the big cover URL or falls back to the
 * original, loads a downsized image and attaches the click handler. That handler rebuilds the
 * image list from the passed messages with the same URL preference, so it can find the tapped
 * image by its URI and hand its position to the viewer.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.data.model.Media
import com.meltatec.teflylife.utils.loadResized
import com.onemenaapp.teflylife.R

class ImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Inflates with this view as parent, so the cached lookups find the layout's children.
        View.inflate(context, R.layout.layout_doctor_inquiry_image, this)
    }

    fun bindMedia(media: Media, skipTempView: Boolean, list: List<InquiryMessage>) {
        val imageLayout = findCachedViewById(ViewIds.imageLayout)!! as FrameLayout
        val imageParams = imageLayout.layoutParams as? ConstraintLayout.LayoutParams
        if (imageParams != null) {
            // Portrait, landscape and square images get their own size and ratio
            if (media.width < media.height) {
                imageParams.matchConstraintPercentWidth = 0.5F
                imageParams.dimensionRatio = "3:4"
            } else if (media.width > media.height) {
                imageParams.matchConstraintPercentWidth = 0.667F
                imageParams.dimensionRatio = "4:3"
            } else {
                imageParams.matchConstraintPercentWidth = 0.5F
                imageParams.dimensionRatio = "1:1"
            }
        }

        // The spacer gets a third of the width for landscape images and half otherwise.
        if (!skipTempView) {
            val tempView = findCachedViewById(ViewIds.tempView)!!
            val tempParams = tempView.layoutParams as? ConstraintLayout.LayoutParams
            if (tempParams != null) {
                if (media.width > media.height) {
                    tempParams.matchConstraintPercentWidth = 0.333F
                } else {
                    tempParams.matchConstraintPercentWidth = 0.5F
                }
            }
        }

        // A null or blank coverBigUrl falls back to the original.
        var url = media.coverBigUrl
        if (url == null || url.isBlank()) {
            url = media.coverOriginUrl
        }

        if (url != null) {
            // A URL that fails to parse leaves the image unloaded and without a click handler.
            val uri = runSafelyForResult { Uri.parse(url) }
            if (uri != null) {
                // Decoded as a square a third of the screen width wide, e.g. 360 pixels on a
                // screen 1080 pixels wide.
                val pixSize = (resources.displayMetrics.widthPixels / 3.0F).toInt()
                val ivImage = findCachedViewById(ViewIds.ivImage)!! as SimpleDraweeView
                ivImage.loadResized(uri, pixSize, pixSize)
                val clickableImage = findCachedViewById(ViewIds.ivImage)!! as SimpleDraweeView
                clickableImage.setOnThrottledClick {
                    val uris = buildImageUris(list)
                    // Relies on both lists using the same big-then-original preference; if the
                    // tapped image's URI is not found, nothing opens.
                    val index = uris.indexOf(uri)
                    if (index >= 0) {
                        AppNavigator.startImageViewer(context, uris, index)
                    }
                }
            }
        }
    }

    // Collects the image addresses of all messages, preferring the big cover over the original
    private fun buildImageUris(list: List<InquiryMessage>): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        // Example: messages A with a big cover, B without media and C with only an original URL
        // yield A's big URI and then C's original URI, so tapping C opens the viewer at index 1.
        val withImage = list.filter {
            val coverBigUrl = it.media?.coverBigUrl
            if (it.media == null || coverBigUrl == null || coverBigUrl.isBlank()) {
                val coverOriginUrl = it.media?.coverOriginUrl
                !(it.media == null || coverOriginUrl == null || coverOriginUrl.isBlank())
            } else {
                true
            }
        }
        val mapped = withImage.map {
            val coverBigUrl = it.media?.coverBigUrl
            if (it.media != null && coverBigUrl != null && !coverBigUrl.isBlank()) {
                Uri.parse(it.media?.coverBigUrl)
            } else {
                Uri.parse(it.media?.coverOriginUrl)
            }
        }
        uris.addAll(mapped)
        return uris
    }

    // Looks views up once and keeps them by id
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null result is stored too, but the null check means such ids are looked up again on
        // every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
