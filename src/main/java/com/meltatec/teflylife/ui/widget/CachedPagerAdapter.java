/*
 * Pager adapter that reuses page views. Destroyed pages go into a small ViewPool. instantiateItem
 * takes a pooled view or calls createView when the pool is empty, then bindView fills it for the
 * position.
 */
package com.meltatec.teflylife.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.meltatec.teflylife.utils.DebugLog;

/**
 * <pre>
 *     desc   : 缓存View的PagerAdapter
 * </pre>
 */
public abstract class CachedPagerAdapter extends PagerAdapter {

    private final ViewPool<View> viewPool = new ViewPool<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        // Detached before pooling, so a reused view has no parent when it is added again.
        container.removeView(view);
        viewPool.recycle(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.viewPool.acquire();
        if (view == null) {
            DebugLog.INSTANCE.verbose("CachedPagerAdapter", "create view: " + position);
            view = createView(container);
        }

        // A pooled view still shows its last page, so bindView must reset every part it fills.
        bindView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, and
        // the rebuilt pages go through the pool.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected abstract View createView(ViewGroup container);

    protected abstract void bindView(View view, int position);
}
