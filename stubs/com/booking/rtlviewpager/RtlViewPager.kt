// Stand-in for RtlViewPager (com.booking:rtlviewpager, not served): a ViewPager whose pages run from
// right to left when the layout direction is RTL; positions and adapters seen by callers and
// listeners stay logical.
package com.booking.rtlviewpager

import android.content.Context
import android.database.DataSetObserver
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

open class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /** Before the view is attached its direction is not resolved yet: the configuration's then. */
    private val isRtl: Boolean
        get() = (if (isLayoutDirectionResolved) layoutDirection else resources.configuration.layoutDirection) ==
            View.LAYOUT_DIRECTION_RTL

    /** Pages run from right to left once an adapter set in RTL is wrapped. */
    private val reversed: Boolean get() = super.getAdapter() is Reversing

    private fun flip(position: Int): Int {
        val count = super.getAdapter()?.count ?: return position
        return if (reversed) count - 1 - position else position
    }

    /**
     * The direction is read only here, so a later change of layout direction leaves the page order
     * as it was, unlike the library, which reorders the pages when the view's RTL properties
     * change.
     */
    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(if (adapter != null && isRtl) Reversing(adapter) else adapter)
        if (adapter != null && isRtl) super.setCurrentItem(adapter.count - 1, false)
    }

    override fun getAdapter(): PagerAdapter? = unwrapped(super.getAdapter())

    override fun getCurrentItem(): Int = flip(super.getCurrentItem())

    override fun setCurrentItem(item: Int) = super.setCurrentItem(flip(item))

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) = super.setCurrentItem(flip(item), smoothScroll)

    private val logicalListeners = HashMap<OnPageChangeListener, OnPageChangeListener>()

    override fun addOnPageChangeListener(listener: OnPageChangeListener) =
        super.addOnPageChangeListener(logicalListeners.getOrPut(listener) { Logical(listener) })

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) =
        super.removeOnPageChangeListener(logicalListeners.remove(listener) ?: listener)

    private val adapterListeners = HashMap<OnAdapterChangeListener, OnAdapterChangeListener>()

    /** Adapter listeners get the caller's adapters, not the reversing wrapper. */
    override fun addOnAdapterChangeListener(listener: OnAdapterChangeListener) =
        super.addOnAdapterChangeListener(adapterListeners.getOrPut(listener) {
            OnAdapterChangeListener { pager, old, new -> listener.onAdapterChanged(pager, unwrapped(old), unwrapped(new)) }
        })

    override fun removeOnAdapterChangeListener(listener: OnAdapterChangeListener) =
        super.removeOnAdapterChangeListener(adapterListeners.remove(listener) ?: listener)

    private fun unwrapped(adapter: PagerAdapter?) = if (adapter is Reversing) adapter.inner else adapter

    /** Hands a listener the logical positions: reversed, raw page p is logical page count - 1 - p. */
    private inner class Logical(val inner: OnPageChangeListener) : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
            if (!reversed || positionOffset == 0f) inner.onPageScrolled(flip(position), positionOffset, positionOffsetPixels)
            else inner.onPageScrolled(flip(position) - 1, 1 - positionOffset, width - positionOffsetPixels)

        override fun onPageSelected(position: Int) = inner.onPageSelected(flip(position))
        override fun onPageScrollStateChanged(state: Int) = inner.onPageScrollStateChanged(state)
    }

    private class Reversing(val inner: PagerAdapter) : PagerAdapter() {
        private fun flip(position: Int) = inner.count - 1 - position

        override fun getCount() = inner.count
        override fun isViewFromObject(view: View, obj: Any) = inner.isViewFromObject(view, obj)
        override fun instantiateItem(container: ViewGroup, position: Int): Any = inner.instantiateItem(container, flip(position))
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = inner.destroyItem(container, flip(position), obj)
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) = inner.setPrimaryItem(container, flip(position), obj)
        override fun startUpdate(container: ViewGroup) = inner.startUpdate(container)
        override fun finishUpdate(container: ViewGroup) = inner.finishUpdate(container)
        override fun getPageTitle(position: Int): CharSequence? = inner.getPageTitle(flip(position))
        override fun getPageWidth(position: Int) = inner.getPageWidth(flip(position))
        override fun saveState(): Parcelable? = inner.saveState()
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) = inner.restoreState(state, loader)
        override fun registerDataSetObserver(observer: DataSetObserver) = inner.registerDataSetObserver(observer)
        override fun unregisterDataSetObserver(observer: DataSetObserver) = inner.unregisterDataSetObserver(observer)
        override fun getItemPosition(obj: Any): Int {
            val p = inner.getItemPosition(obj)
            return if (p >= 0) flip(p) else p
        }
    }
}
