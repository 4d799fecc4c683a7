/*
 * Shows a prompt that asks the user to link a Facebook or Google login to their account. Tapping a
 * provider starts sign-in through AuthManager, and activity results are passed on to it. Its
 * success listener turns the provider token into the matching bind request, and bindAccount sends
 * that request. On success, bindAccount copies the server's login bindings into the locally stored
 * user and signs out of any provider left unbound. It then returns RESULT_OK to the caller when
 * launched with "for_result", or otherwise shows a success dialog that closes the screen. A failed
 * bind shows the error message in the same dialog.
 */
package com.meltatec.teflylife.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.MySelfResult
import com.meltatec.teflylife.data.model.loginBindings
import com.meltatec.teflylife.ui.login.AuthManager
import com.meltatec.teflylife.ui.login.AuthType
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.PlayServicesUtils
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.dialog_bind_tips.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import io.reactivex.Observable
import retrofit2.Response

/**
 * 绑定账号提示页
 */
class BindAccountTipActivity : BaseActivity() {
    /**
     * Filled by App.api.inject in onCreate; it is read only inside the success listener, after a
     * provider sign-in.
     */
    @Inject
    lateinit var api: Api
    private var tipText: String? = null
    /**
     * Set from the "for_result" extra. It decides whether a successful bind ends by returning
     * RESULT_OK or by showing a dialog.
     */
    private var forResult = false
    private lateinit var auth: AuthManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // auth is assigned in onCreate, which runs before any activity result can arrive, so the
        // lateinit is already set here.
        auth.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_tips)
        App.api.inject(this)
        tipText = intent.getStringExtra("tips")
        // The field's current value, false, is the default when the extra is absent.
        forResult = intent.getBooleanExtra("for_result", forResult)
        tvContent.text = tipText

        tvDoNotRemindAgain.visibility = View.GONE

        auth = AuthManager(this)
        // The when is used as a value, so it must cover every AuthType; each provider's token goes
        // to its own bind endpoint.
        auth.successListener = { authType, token ->
            val hp = when (authType) {
                AuthType.Facebook -> api.facebookBind(token)
                AuthType.Google -> api.googleBind(token)
            }
            bindAccount(hp)
        }

        setOnThrottledClick(tvClose) {
            finish()
        }

        setOnThrottledClick(tvDoNotRemindAgain) {
            GuideConfig.disableBindTips()
            AnalyticsTracker.logEvent(this, AnalyticsEvent.account_r_never)
            finish()
        }

        setOnThrottledClick(ivBindFacebook) {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.account_r_fb)
            auth.startLogin(AuthType.Facebook)
        }

        setOnThrottledClick(ivBindGoogle) {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.account_r_g)
            auth.startLogin(AuthType.Google)
        }

        // Hiding the Google button keeps the Google flow from starting on devices without Play
        // services.
        if (!PlayServicesUtils.isPlayServicesAvailable(this)) {
            ivBindGoogle.visibility = View.GONE
        }
    }

    /**
     * Both the success and failure paths use this dialog, and pressing OK always closes the
     * activity.
     */
    private fun showDialog(message: String) {
        val builder = createAlertBuilder(this)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            finish()
        }
        builder.setMessage(message)
        builder.show()
    }

    private fun bindAccount(hp: Observable<Response<MySelfResult>>) {
        RequestUtils.subscribeWithContext(hp, this, { result ->
            val mySelf = UserHelper.instance.loadMySelf()
            // With no locally stored user, the local copy is not updated, but sign-out and the
            // result handling still run.
            if (mySelf != null) {
                mySelf.loginBindings = result.mySelf.loginBindings
                RealmHelper.save(mySelf)
            }
            // sign out of the providers that are not bound to the account
            result.mySelf.loginBindings?.let {
                // If the server returns null bindings, neither provider is signed out.
                if (!it.facebook) {
                    auth.signOut(AuthType.Facebook)
                }
                if (!it.google) {
                    auth.signOut(AuthType.Google)
                }
            }
            // A caller that asked for a result gets RESULT_OK with no dialog; other callers see a
            // success message first.
            if (forResult) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showDialog(StringUtils.getString(R.string.bind_account_success))
            }
        }, { _, msg ->
            showDialog(msg)
        })
    }
}
