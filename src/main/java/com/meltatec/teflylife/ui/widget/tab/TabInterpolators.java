/*
 * Provides the tab widget package with one shared FastOutSlowIn interpolator and an integer helper
 * that maps an animation fraction to a value between two endpoints.
 */
package com.meltatec.teflylife.ui.widget.tab;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Only the FastOutSlowInInterpolator instance is kept in the field.
 */
class TabInterpolators {
    static final Interpolator interpolator;

    static {
        new LinearInterpolator();
        interpolator = new FastOutSlowInInterpolator();
        new FastOutLinearInInterpolator();
        new LinearOutSlowInInterpolator();
        new DecelerateInterpolator();
    }

    /**
     * Rounds the scaled distance rather than truncating it, so lerp(10, 20, 0.25f) is 10 +
     * round(2.5) = 13; fractions outside 0..1 go past the endpoints.
     */
    static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
