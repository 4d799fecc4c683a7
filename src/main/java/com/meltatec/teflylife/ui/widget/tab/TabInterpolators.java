package com.meltatec.teflylife.ui.widget.tab;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import unnamed.EaseInInterpolator;
import unnamed.EaseOutInterpolator;
import unnamed.SmoothInterpolator;

/**
 * Only the SmoothInterpolator instance is kept in the field.
 */
class TabInterpolators {
    static final Interpolator interpolator;

    static {
        new LinearInterpolator();
        interpolator = new SmoothInterpolator();
        new EaseInInterpolator();
        new EaseOutInterpolator();
        new DecelerateInterpolator();
    }

    /**
     * Rounds the scaled distance, so lerp(10, 20, 0.25f) gives 10 + round(2.5) = 13.
     */
    static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
