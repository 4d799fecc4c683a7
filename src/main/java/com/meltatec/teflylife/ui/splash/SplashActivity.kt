/*
 * Routes the app start. A logged-in user is sent on at once, a Branch link starts a session whose
 * callback decides, and every other case opens the login. accountHelper, api and
 * sharedPreferencesUtils are filled by App.api.inject in onCreate, which must happen before any
 * use.
 */
package com.meltatec.teflylife.ui.splash

import android.content.Intent
import android.os.Bundle
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import org.parceler.Parcels
import unnamed.AnalyticsTracker
import unnamed.BranchLinkChecker
import unnamed.BranchManager
import com.meltatec.teflylife.base.AppNavigator as Screens

/**
 * The launcher. A logged-in user (a stored MySelf) goes on to HomeActivity with the extras this
 * screen was started with (redirect url, notification type and tag, not_log_open). Anyone else
 * goes to the login, or to the login by invitation when the app was opened from a Branch link
 * that carries an invitation.
 */
class SplashActivity : BaseActivity(), BranchManager.SessionCallback {

    lateinit var accountHelper: UserHelper

    lateinit var api: Api

    lateinit var sharedPreferencesUtils: PrefsHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        App.api.inject(this)
        AnalyticsTracker.checkSecondDayOpen(this)
        val uri = intent.data
        when {
            accountHelper.isLoggedIn() -> {
                // The incoming extras and data uri are copied onto the Home intent unchanged.
                startActivity(Intent(this, HomeActivity::class.java).apply { intent.extras?.let { putExtras(it) }; data = uri })
                finish()
            }
            // This is the only branch that leaves the activity open; it waits for onSessionReady
            // to finish it.
            uri != null && BranchLinkChecker.isBranchLink(uri) ->
                BranchManager().apply { addSubscriber(this@SplashActivity) }.initBranchSession(uri)
            else -> openLogin()
        }
    }

    private fun openLogin() {
        Screens.startLogin(this, AppNavigator.isSplashGuideShown())
        finish()
    }

    override fun onSessionReady(isReady: Boolean, data: HashMap<String, String>?) {
        val code = data?.get("invitation_code")
        // Requires a non-blank invitation_code and either open_type or ~feature equal to
        // invitation; e.g. a code with open_type share and no ~feature goes to the login.
        if (code.isNullOrBlank() || (data?.get("open_type") != "invitation" && data?.get("~feature") != "invitation")) {
            return openLogin()
        }
        // A missing invitation_from is sent as an empty string, and a failed lookup falls back to
        // the login.
        api.getInvitationsInfo(code, data?.get("invitation_from") ?: "").subscribeWithContext(this, { result ->
            startActivity(Intent(this, LoginByInvitationActivity::class.java)
                .putExtra("code", code)
                .putExtra("invitation_data", Parcels.wrap(result!!.data)))
            finish()
        }, { _, _ -> openLogin() })
    }
}
