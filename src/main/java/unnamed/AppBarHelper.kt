/*
 * Gives an AppBarLayout a fixed elevation.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import com.google.android.material.appbar.AppBarLayout

object AppBarHelper {
    /** AppBarLayout keeps its elevation in a state list animator, so the elevation goes there. */
    fun setElevation(appBar: AppBarLayout, elevationPx: Float) {
        // The new animator replaces the bar's previous one; its single state with an empty state
        // set matches every state, so the elevation stays the same whatever state the bar is in,
        // and the zero duration applies it at once.
        appBar.stateListAnimator = StateListAnimator().apply {
            addState(IntArray(0), ObjectAnimator.ofFloat(appBar, "elevation", elevationPx).setDuration(0))
        }
    }
}
