/*
 * Shows a popup over a dimmed background. Its guide button logs two analytics events, opens the
 * send-invitation screen for babyId and then closes the popup. A tap anywhere else on the root
 * view only closes it.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.widget.BasePopup
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class ParentsGroupGuideDialog(activity: Activity, val babyId: String, bundle: Bundle? = null)
    : BasePopup(activity, bundle, R.color.black_alpha_80, R.style.anim_zoom, true) {

    override fun createView(saved: Bundle?): View {
        // The view is inflated with no parent, so no container supplies layout params for the root
        // of the layout.
        val v = LayoutInflater.from(activity).inflate(R.layout.layout_parents_group_guide, null, false)
        v.findViewById<TextView>(ViewIds.tvGuideButton).setThrottledClick {
            AnalyticsTracker.logEvent(activity, AnalyticsEvent.invite_guide_click)
            AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_family_all, Argument("type", "1"))
            AppNavigator.startSendInvitation(activity, babyId)
            dismiss()
        }

        // The root listener gets only the taps that no clickable child, such as the guide button,
        // has already consumed.
        v.setThrottledClick {
            dismiss()
        }

        return v
    }
}
