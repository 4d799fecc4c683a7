/*
 * Shows a dialog of choices for adding a baby and sends each tap to the matching creation flow.
 * onCreateView inflates the layout and onViewCreated attaches throttled click handlers. The girl,
 * boy and pregnancy handlers first log an analytics event tagged with the same source value, then
 * ask AppNavigator to open the next screen.
 */
package com.meltatec.teflylife.ui.addbaby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.common.Sex
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.BasePresenter
import unnamed.CreateBabyPresenter

class CreateBabyFragment : SimpleBaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_create_baby2, container, false)

        return view
    }

    override fun createPresenter(): BasePresenter? {
        return CreateBabyPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment has no context, no click handlers are attached; otherwise this non-null
        // context is captured by every handler.
        val context = context ?: return
        // The same value goes to analytics as the string "4" and to the navigator as the int 4.
        val from = 4
        requireView().findViewById<FrameLayout>(ViewIds.tvGirl).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(context,
                AnalyticsEvent.addbaby_g,
                Argument("from", from.toString())
            )
            AppNavigator.startCreateBaby(context, Sex.girl, false, from)
        }

        requireView().findViewById<FrameLayout>(ViewIds.tvBoy).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(context,
                AnalyticsEvent.addbaby_b,
                Argument("from", from.toString())
            )
            AppNavigator.startCreateBaby(context, Sex.boy, false, from)
        }

        // This handler takes no Sex argument, unlike the girl and boy handlers.
        requireView().findViewById<FrameLayout>(ViewIds.tvPregnancy).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(context,
                AnalyticsEvent.addbaby_p,
                Argument("from", from.toString())
            )
            AppNavigator.startCreatePregnantBaby(context, false, from)
        }

        // Unlike the other three choices, this one logs no analytics event and passes no source
        // value.
        requireView().findViewById<TextView>(ViewIds.tvInvitation).setOnThrottledClick {
            AppNavigator.startEnterInviCode(context, false)
        }
    }
}
