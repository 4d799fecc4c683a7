/*
 * Shows a popup with two buttons: one closes it, and the other opens the milestones of the baby
 * with babyId and then closes it.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.widget.BaseHeadPopup
import com.onemenaapp.teflylife.R

/** Asks a relative who just joined a baby to record its milestones, and opens them. */
class BabyEventDialog(activity: Activity, savedInstanceState: Bundle?, private val babyId: String) :
    BaseHeadPopup(activity, savedInstanceState) {

    /**
     * Reports a fixed 30 dp, converted to pixels, as the status bar height: 60 px on a screen of
     * density 2.
     */
    override fun getStatusBarHeight(): Int = activity.dpToPx(30f).toInt()

    override fun createContentView(savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_baby_event, null, false)
        view.findViewById<View>(R.id.btnBabyEventsLater).setOnThrottledClick { dismiss() }
        view.findViewById<View>(R.id.btnShowBabyEvents).setOnThrottledClick {
            AppNavigator.startBabyEvents(activity, babyId)
            // Dismissing after the navigation call means the popup is already gone when the user
            // comes back to this screen.
            dismiss()
        }
        return view
    }
}
