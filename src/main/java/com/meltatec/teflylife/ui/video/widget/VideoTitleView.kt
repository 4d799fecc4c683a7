/*
 * Shows the top bar over the video, with back and view-mode buttons whose throttled taps go to
 * titleControlListener. The bar slides in from the top or out to the top, either with a 200 ms
 * animation or at once.
 */
package com.meltatec.teflylife.ui.video.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.utils.ViewSlideAnimator
import com.onemenaapp.teflylife.R

class VideoTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Optional. While it is null, taps on either button do nothing.
     */
    var titleControlListener: TitleControlListener? = null

    init {
        inflate(context, R.layout.layout_video_title, this)
        findViewById<ImageView>(ViewIds.ivBack).setOnThrottledClick {
            titleControlListener?.onBackClicked()
        }
        findViewById<ImageView>(ViewIds.ivChangeViewMode).setOnThrottledClick {
            titleControlListener?.onViewModeClicked()
        }
        // Shown at once with no animation when the view is created.
        setTitleVisible(true, true)
    }

    fun setTitleVisible(visible: Boolean, auto: Boolean = false) {
        if (visible) {
            // When auto is true the slide takes 0 ms. Otherwise it takes 200 ms.
            ViewSlideAnimator.slideInFromTop(this, if (auto) 0L else 200L)
        } else {
            ViewSlideAnimator.slideOutToTop(this, if (auto) 0L else 200L)
        }
    }

    interface TitleControlListener {
        fun onBackClicked()

        fun onViewModeClicked()
    }
}
