/*
 * Collects an invitation code, checks its length locally, and asks the server to verify it before
 * opening the home timeline for the linked baby. A click on the verify button copies the field
 * into inviCode and creates a local user if nobody is logged in, then subscribes to
 * verifyInvitation. Success logs an analytics event and, when a baby id comes back, stores the
 * baby and navigates. onResume and onPause show and hide the keyboard on the code field, and an OK
 * result for request code 22 is passed on to this screen's caller.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_enter_invi_code.*
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent
import io.reactivex.Observable
import unnamed.RealmHelper
import unnamed.bindLifecycle

class EnterInviCodeActivity : ToolbarActivity(), FirstStartAware {
    @Inject
    lateinit var api: Api

    private var inviCode = ""

    companion object

    /**
     * Counts raw characters with no trimming, inclusive at both ends: a 10- or 12-character code
     * passes, while 9 or 13 characters fail.
     */
    private fun isLengthValid(s: String): Boolean {
        val length = s.length
        return length in 10..12
    }


    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        DebugLog.verbose("tracker001", "EnterInviCodeActivity onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data")
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 22 with RESULT_OK is forwarded, and any other result leaves this
        // screen open.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            DebugLog.verbose("tracker001", "EnterInviCodeActivity setResult")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_invi_code)
        App.api.inject(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.enter_invitation_code)

        btnVerifyCode.setOnClickListener {
            AppUtils.hideKeyboard(it)
            inviCode = etCodeInviBaby.text.toString()
            // An invalid length stops here with a toast and no network call.
            if (!isLengthValid(inviCode)) {
                showToast(R.string.please_enter_right_code)
                return@setOnClickListener
            }

            // Runs before the request so that a local user record exists even when nobody is
            // logged in.
            if (!UserHelper.instance.isLoggedIn()) {
                UserHelper.instance.createLocalMySelf()
            }
            RequestUtils.subscribeInternal(
                    api.verifyInvitation(inviCode).bindLifecycle(
                            this
                    ),
                    true,
                    this@EnterInviCodeActivity,
                    onSuccess = { data ->
                        Bundle().apply {
                            putString("v_method", "0")
                        }.let {
                            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_verify, it)
                        }
                        if (!data.baby.id.isNullOrEmpty()) {
                            // When the returned baby id is null or empty, the analytics event is
                            // still logged, but nothing is saved and the screen stays open.
                            RealmHelper.save(data.baby)
                            AppNavigator.startHomeWithTimeline(
                                    this@EnterInviCodeActivity,
                                    data.baby.uuid,
                                    isFirstStart(this@EnterInviCodeActivity),
                                    true
                            )
                        }
                    },
                    onError = { code, message ->
                        if (code == 8) {
                            // Error code 8 shows the same wrong-code toast as the local length
                            // check, and every other code shows the server's message.
                            showToast(R.string.please_enter_right_code)
                        } else {
                            showError(message)
                        }
                    }
            )
        }
    }

    override fun onPause() {
        super.onPause()
        AppUtils.hideKeyboard(etCodeInviBaby)
    }

    override fun onResume() {
        super.onResume()
        // Waits 300 ms on the main thread before showing the keyboard on the code field, the
        // counterpart of the hide in onPause.
        Observable.just(1)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe {
                    AppUtils.showKeyboard(etCodeInviBaby)
                }
    }
}
