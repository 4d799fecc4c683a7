// Stand-in for youth Banner (com.youth.banner:banner 1.4, not served): a pager of images that turns
// by itself every few seconds and reports clicks by position.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private var imageLoader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private var listener: OnBannerListener? = null
    private val delayTime = 2000L
    private val turn = object : Runnable {
        override fun run() {
            val count = images.size
            if (count > 1) {
                // After the last image, this stub scrolls the pager back across every page to the
                // first. Banner 1.4 instead pads its pager with a copy at each end, so it keeps
                // turning forward without a visible jump.
                pager.currentItem = (pager.currentItem + 1) % count
                postDelayed(this, delayTime)
            }
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageLoader(loader: ImageLoader) = apply { imageLoader = loader }

    fun setImages(images: List<*>) = apply { this.images = images }

    fun setOnBannerListener(listener: OnBannerListener) = apply { this.listener = listener }

    fun start() = apply {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val loader = imageLoader ?: throw IllegalStateException("setImageLoader first")
                val view = loader.createImageView(context)
                loader.displayImage(context, images[position], view)
                view.setOnClickListener { listener?.OnBannerClick(position) }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        removeCallbacks(turn)
        postDelayed(turn, delayTime)
    }

    /**
     * Nothing in this stub pauses the turning while the banner is touched. Banner 1.4 stops
     * autoplay on touch down and restarts it on release or cancel.
     */
    fun startAutoPlay() {
        removeCallbacks(turn)
        postDelayed(turn, delayTime)
    }

    fun stopAutoPlay() = removeCallbacks(turn)

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }
}
