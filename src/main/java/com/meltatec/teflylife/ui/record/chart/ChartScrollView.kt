/*
 * A horizontal scroll view that reports every scroll-position change to an optional listener
 * lambda and can animate a scroll to a new x offset.
 */
package com.meltatec.teflylife.ui.record.chart

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ChartScrollView : HorizontalScrollView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * 监听滚动
     */
    private var scrollListener: ((Int, Int, Int, Int) -> Unit)? = null
    public fun getMyScrollListener(): ((Int, Int, Int, Int) -> Unit)? {
        return scrollListener
    }

    public fun setMyScrollListener(listener: ((Int, Int, Int, Int) -> Unit)?) {
        scrollListener = listener
    }

    /**
     * 当前滚动的x,y位置，调用时会执行
     */
    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // Runs after the superclass update, receiving the new x and y followed by the previous x
        // and y.
        scrollListener?.invoke(x, y, oldX, oldY)
    }

    /**
     * 滚动到指定位置方法
     */
    fun scrollHorizontallyTo(x: Int) {
        // Keeps the current vertical offset, so only the horizontal position changes, and the move
        // is animated.
        smoothScrollTo(x, scrollY)
    }
}
