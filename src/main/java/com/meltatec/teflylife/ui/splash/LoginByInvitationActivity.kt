/*
 * Shows an invitation screen (inviter name, baby avatar and baby name) built from intent extras,
 * and offers Facebook or Google sign-in, anonymous entry, or creating a baby instead. Each sign-in
 * path saves the returned user through accountHelper and then calls verifyInvitation with the
 * invitation code: the social paths pass true and the anonymous path passes false. Provider
 * results arrive through onActivityResult, which forwards them to AuthManager and from there to
 * successListener. A successful verification stores the baby locally if it is new and opens home
 * with its uuid. A failure shows the message and, after a second, routes by that flag.
 */
package com.meltatec.teflylife.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.getAndroidId
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyResult
import com.meltatec.teflylife.data.model.InvitationData
import com.meltatec.teflylife.data.model.MySelfResult
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.login.AuthHelper.AuthManager
import com.meltatec.teflylife.ui.login.AuthHelper.AuthType
import com.meltatec.teflylife.utils.PlayServicesUtils
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import io.realm.RealmQuery
import javax.inject.Inject
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper

class LoginByInvitationActivity : BaseActivity() {

    @Inject
    lateinit var api: Api

    @Inject
    lateinit var sharedPreferencesUtils: PrefsHelper

    @Inject
    lateinit var accountHelper: UserHelper

    private lateinit var auth: AuthManager

    private lateinit var invitationData: InvitationData

    /**
     * Invitation code from the "code" extra, which verifyInvitation sends to the server.
     */
    private lateinit var code: String

    /**
     * verifyInvitation also calls this on success, passing the baby's uuid as the message. The
     * transition override follows finish so that it applies to this screen's exit.
     */
    private fun showErrorAndFinish(message: String) {
        AppNavigator.startHomeWithTimeline(this, message, true, true)
        finish()
        overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the Facebook or Google flow started by auth.startLogin complete and reach
        // successListener; auth is assigned in onCreate, so this relies on onCreate having run.
        auth.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_invitation)

        // Injection must come before any listener below uses api, sharedPreferencesUtils or
        // accountHelper.
        App.api.inject(this)

        // The !! throws if the launching intent has no "code" extra.
        code = intent.getStringExtra("code")!!
        invitationData = Parcels.unwrap<InvitationData>(intent.getParcelableExtra("invitation_data"))

        // Falls back to an empty name when the invitation has no user or the user has no name.
        val name = invitationData.user?.name ?: ""
        findViewById<TextView>(ViewIds.tvInviteFromName).text = name

        // The image is only set when an avatar URI exists; otherwise the view keeps what the
        // layout gives it.
        invitationData.baby?.avatar
            ?.let {
                findViewById<SimpleDraweeView>(ViewIds.ivInvitationBabyAvatar).setImageURI(it)
            }
        findViewById<TextView>(ViewIds.tvInvitationBabyName).text = invitationData.baby?.name

        auth = AuthManager(this)
        // AuthManager calls this with the provider and its token; the token is exchanged with the
        // backend, then the invitation is verified with goHome = true. Other auth types are
        // ignored.
        auth.successListener = { authType, token ->
            when (authType) {
                AuthType.Facebook -> {
                    val bundle = Bundle()
                    bundle.putString("position", "0")
                    AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_fb_s, bundle)
                    // On failure only the message is shown, so the user stays here and can retry.
                    RequestUtils.subscribeWithContext(api.facebookLogin(token), this,
                        { data: MySelfResult ->
                            accountHelper.saveMySelf(data.mySelf)
                            verifyInvitation(true)
                        },
                        { _: Int, message: String ->
                            showMessage(
                                message
                            )
                        })
                }

                AuthType.Google -> {
                    val bundle = Bundle()
                    bundle.putString("position", "0")
                    AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_g_s, bundle)
                    RequestUtils.subscribeWithContext(api.googleLogin(token), this,
                        { data: MySelfResult ->
                            accountHelper.saveMySelf(data.mySelf)
                            verifyInvitation(true)
                        },
                        { _: Int, message: String ->
                            showMessage(
                                message
                            )
                        })
                }

                else -> {}
            }
        }
        // Logs the tap, then starts the provider flow; its outcome returns through
        // onActivityResult and successListener.
        findViewById<TextView>(ViewIds.tvInvitationFb).setOnThrottledClick {
            val bundle = Bundle()
            bundle.putString("position", "0")

            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_fb, bundle)
            auth.startLogin(AuthType.Facebook)
        }
        findViewById<TextView>(ViewIds.tvInvitationGG).setOnThrottledClick {
            val bundle = Bundle()
            bundle.putString("position", "0")

            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_g, bundle)
            auth.startLogin(AuthType.Google)
        }
        findViewById<TextView>(ViewIds.tvInvitationEnter).setOnThrottledClick {
            // Uses the device's Android id to create an anonymous account, then verifies with
            // goHome = false, so a failed verification leads to baby creation rather than home.
            RequestUtils.subscribe(
                api.createAnonymousUser(getAndroidId()),
                { data: MySelfResult ->
                    accountHelper.saveMySelf(data.mySelf)
                    verifyInvitation(false)
                },
                { _: Int, message: String ->
                    showMessage(
                        message
                    )
                })
        }
        // Skips the invitation and goes straight to baby creation.
        findViewById<TextView>(ViewIds.tvInvitationCreateBaby).setOnThrottledClick {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.login_e)
            AppNavigator.startCreatePregnantBaby(this, true, 0)
        }

        // Google sign-in is hidden when Play Services are unavailable.
        if (!PlayServicesUtils.isPlayServicesAvailable(this)) {
            findViewById<TextView>(ViewIds.tvInvitationGG).visibility = View.GONE
        }
    }

    /**
     * goHome only affects the failure path: true opens HomeActivity on a cleared task, false logs
     * login_e and opens baby creation.
     */
    private fun verifyInvitation(goHome: Boolean) {
        RequestUtils.subscribeWithContext(api.verifyInvitation(code), this, { babyResult: BabyResult ->
            val bundle = Bundle()
            bundle.putString("v_method", "1")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_verify, bundle)
            // Saves the returned baby only when no local Baby has the same id, so an existing
            // record is left as is.
            if (null == RealmHelper.queryFirst(Baby()) { q: RealmQuery<Baby> ->
                    q.equalTo(
                        "id",
                        babyResult.baby.id
                    )
                }) {
                RealmHelper.save(babyResult.baby)
            }
            // Re-reads the baby by id so that the uuid comes from the stored record; if that
            // record has no uuid, nothing more happens and the screen stays open.
            RealmHelper.queryFirst(Baby()) { q: RealmQuery<Baby> ->
                q.equalTo(
                    "id",
                    babyResult.baby.id
                )
            }
                ?.let { baby ->
                    val uuid = baby.uuid
                    if (uuid != null) {
                        // Records the baby as the last visited timeline before navigating.
                        sharedPreferencesUtils.putString(
                            "timeline_last_visit_uuid",
                            uuid
                        )
                        showErrorAndFinish(uuid)
                    }
                }
        },
        { _: Int, message: String ->
            showMessage(
                message
            )
            // After a short delay fall back to home or to creating a baby
            Handler().postDelayed({
                if (goHome) {
                    val intent = Intent(this, HomeActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes this screen and every activity
                    // beneath it.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                    overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out)
                } else {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.login_e)
                    AppNavigator.startCreatePregnantBaby(this, true, 0)
                }
            }, 1000L)
        })
    }
}
