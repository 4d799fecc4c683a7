package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.widget.BasePopup
import com.onemenaapp.teflylife.R

/**
 * The popup that invites a parent who has just joined a baby to record its milestones: the button
 * opens the baby's big events, a tap beside it closes the popup.
 */
class BabyEventDialog(activity: Activity, bundle: Bundle?, private val babyId: String) :
    BasePopup(activity, bundle, R.color.black_alpha_80, R.style.anim_zoom, true) {

    override fun createView(bundle: Bundle?): View {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.layout_baby_event_dialog, null, false)
        rootView.findViewById<View>(R.id.btnBabyEvents).setOnThrottledClick {
            AppNavigator.startBabyEvents(activity, babyId)
            dismiss()
        }
        rootView.findViewById<View>(R.id.layoutBabyEventDialog).setOnClickListener { }
        rootView.setOnClickListener { dismiss() }
        return rootView
    }
}
