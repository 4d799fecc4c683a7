/*
 * Offers girl, boy, pregnancy and invitation-code choices on the add-baby screen. The girl and boy
 * tiles only log a new_gender analytics event, carrying "0" for girl and "1" for boy. Only the
 * invitation link moves on to another screen.
 */
package com.meltatec.teflylife.ui.addbaby

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.onemenaapp.teflylife.R

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

/**
 * 添加宝宝选择性别
 */
class SelectGenderActivity : ToolbarActivity(), FirstStartAware {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_gender)
        setTitle(R.string.add_baby)
        AnalyticsTracker.logEvent(this, AnalyticsEvent.new_addbaby_open)
        // Evaluated once here and captured by the click handler, so the invitation screen receives
        // the value as it stood when this activity was created.
        val isFirstStart = isActivityValid(this)

        val tvGirl = findViewById<FrameLayout>(ViewIds.tvGirl)
        tvGirl.setOnThrottledClick {
            val argument = Bundle()
            argument.putString("gender", "0")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.new_gender, argument)
        }
        val tvBoy = findViewById<FrameLayout>(ViewIds.tvBoy)
        tvBoy.setOnThrottledClick {
            val argument = Bundle()
            argument.putString("gender", "1")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.new_gender, argument)
        }
        findViewById<FrameLayout>(ViewIds.tvPregnancy).setOnThrottledClick {
        }
        // Unlike the tile handlers, this one logs no analytics event.
        findViewById<TextView>(ViewIds.tvInvitation).setOnThrottledClick {
            AppNavigator.startEnterInviCode(this, isFirstStart)
        }
    }
}
