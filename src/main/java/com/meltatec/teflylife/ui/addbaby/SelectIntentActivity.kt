/*
 * Reuses the gender-selection layout as the entry point for adding a baby and routes each choice
 * to its next screen. Each tile first logs its own analytics event tagged with the "from" value
 * and then navigates. Girl and boy go to baby creation with the matching Sex, and pregnancy goes
 * to pregnant-baby creation. The invitation link goes to code entry without analytics and without
 * "from".
 */
package com.meltatec.teflylife.ui.addbaby

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.onemenaapp.teflylife.R

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class SelectIntentActivity : ToolbarActivity(), FirstStartAware {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_gender)
        setTitle(R.string.add_baby)
        // Read once at creation and passed to whichever screen is chosen next.
        val isFirstStart = isActivityValid(this)

        // Defaults to 0 when the launcher supplied no "from" extra. The same value is logged in
        // the open event and in each tile event, and it is handed to the creation screens.
        val from = intent.getIntExtra("from", 0)
        AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.addbaby_open,
            Argument("from", from.toString()))
        findViewById<FrameLayout>(ViewIds.tvGirl).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.addbaby_g,
                Argument("from", from.toString()))
            AppNavigator.startCreateBaby(this, Sex.girl, isFirstStart, from)
        }
        findViewById<FrameLayout>(ViewIds.tvBoy).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.addbaby_b,
                Argument("from", from.toString()))
            AppNavigator.startCreateBaby(this, Sex.boy, isFirstStart, from)
        }
        findViewById<FrameLayout>(ViewIds.tvPregnancy).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.addbaby_p,
                Argument("from", from.toString()))
            AppNavigator.startCreatePregnantBaby(this, isFirstStart, from)
        }
        findViewById<TextView>(ViewIds.tvInvitation).setOnThrottledClick {
            AppNavigator.startEnterInviCode(this, isFirstStart)
        }
    }
}
