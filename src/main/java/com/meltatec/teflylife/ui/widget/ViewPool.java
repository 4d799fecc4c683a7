/*
 * Holds up to three spare views for reuse. recycle adds to the end, ignoring duplicates and
 * dropping views once full. acquire takes from the front, giving first-in first-out order, and
 * returns null when empty.
 */
package com.meltatec.teflylife.ui.widget;

import android.view.View;

import com.meltatec.teflylife.utils.DebugLog;

import java.util.LinkedList;

/**
 * <pre>
 *     desc   : 自定义View池
 * </pre>
 */
public class ViewPool<T extends View> implements ViewRecycler<T> {
    private static final String TAG = "d";
    private final LinkedList<T> views = new LinkedList<>();

    public void recycle(T view) {
        // Views compare by identity, so recycling the same view twice keeps one copy.
        if (views.contains(view)) {
            DebugLog.INSTANCE.debugTagged(TAG,"duplicate, view is in pool: " + view);
            return;
        }

        // A fourth view is not kept; it is only logged and left to the caller.
        if (views.size() < 3) {
            DebugLog.INSTANCE.verbose(TAG, "add view to  pool: " + view);
            views.add(view);
            return;
        }

        DebugLog.INSTANCE.error(TAG, "view pool is full");
    }

    public T acquire() {
        if (views.size() > 0) {
            final T view = views.removeFirst();
            DebugLog.INSTANCE.verbose(TAG, "get view from pool: " + view);
            return view;
        }
        DebugLog.INSTANCE.error(TAG, "get view failed, pool empty");
        // null tells the caller to create a new view.
        return null;
    }
}
