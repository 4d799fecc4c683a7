// Stand-in for the targets of a MaterialShowcaseView-style guide overlay (not served): where on the
// screen the highlighted view is.
package uk.co.deanwild.materialshowcaseview.target

import android.graphics.Rect
import android.view.View

interface Target {
    val bounds: Rect
}

class ViewTarget(private val view: View) : Target {
    override val bounds: Rect
        get() {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
}
