/*
 * The adapter holds no frames, only their count and the last frame's seconds; each bind sizes the
 * view and hands it with its position to the listener, which supplies the image.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * The frame strip under a video being trimmed: one frame per six seconds, each a fifth of the
 * screen wide (the 30-second trim window); the last frame may stand for fewer seconds and is
 * narrower. The listener puts a frame into each view; refresh binds them again.
 */
class ImageAdapter : RecyclerView.Adapter<ImageAdapter.FrameHolder>() {
    private var count = 0
    private var lastItemSeconds = 0
    private var onItemBind: ((ImageView, Int) -> Unit)? = null

    fun setItemCount(count: Int) {
        this.count = count
        notifyDataSetChanged()
    }

    /** The last frame stands for [seconds] of its six. */
    fun setLastItemWidthFactor1(seconds: Int) {
        lastItemSeconds = seconds
        notifyDataSetChanged()
    }

    fun setOnItemBindListener(listener: (ImageView, Int) -> Unit) {
        onItemBind = listener
    }

    /**
     * Example: on a 1080-pixel-wide screen each frame is 216 pixels.
     */
    fun getItemWidth(context: Context): Int = context.resources.displayMetrics.widthPixels / 5

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount(): Int = count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameHolder =
        FrameHolder(ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = RecyclerView.LayoutParams(getItemWidth(parent.context), ViewGroup.LayoutParams.MATCH_PARENT)
        })

    override fun onBindViewHolder(holder: FrameHolder, position: Int) {
        val width = getItemWidth(holder.image.context)
        holder.image.layoutParams.width =
            if (position == count - 1 && lastItemSeconds > 0) width * lastItemSeconds / 6 else width
        // Cleared first so a recycled view does not show an old frame before the listener sets the
        // new one.
        holder.image.setImageDrawable(null)
        onItemBind?.invoke(holder.image, position)
    }

    class FrameHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
