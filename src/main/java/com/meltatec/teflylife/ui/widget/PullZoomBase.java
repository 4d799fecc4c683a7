/*
 * Base LinearLayout that only declares the pull listener contract. Only onPull must be
 * implemented; the start, zoom and release hooks do nothing by default.
 */
package com.meltatec.teflylife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pull-to-zoom layout as its listener's callers name it; PullZoomHelper does the work.
 */
public abstract class PullZoomBase extends LinearLayout {

    /** onPull gets the pull distance (negative when pulled down) while the list is stretched. */
    public interface PullZoomListener {
        void onPull(float value);

        default void onPullStart(float value) {
        }

        default void onZoom(float value) {
        }

        default void onRelease() {
        }
    }

    public PullZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
