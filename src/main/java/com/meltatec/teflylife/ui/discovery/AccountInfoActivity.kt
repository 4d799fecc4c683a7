/*
 * Shows which social logins (Facebook, Google) are bound to the stored MySelf record and lets the
 * user bind, unbind or log out. onCreate opens a Realm, loads MySelf and renders its status
 * through updateBindingStatus, then renders again on each change Realm reports for that object.
 * onDestroy removes those listeners and closes the Realm, so the two lifecycle methods must stay
 * paired. Sign-in results reach AuthManager through onActivityResult, and its successListener
 * sends the token to the matching bind API. observeBindingResult then stores the returned MySelf
 * and may start further sign-ins.
 */
package com.meltatec.teflylife.ui.discovery

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.showWithOkAction
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.MySelfResult
import com.meltatec.teflylife.data.model.loginBindings
import com.meltatec.teflylife.data.model.isBoundAccount
import com.meltatec.teflylife.data.model.isFacebookBind
import com.meltatec.teflylife.data.model.isGoogleBind
import com.meltatec.teflylife.ui.login.AuthManager
import com.meltatec.teflylife.ui.login.AuthType
import com.meltatec.teflylife.utils.PlayServicesUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_account_info.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import retrofit2.Response
import io.reactivex.Observable
import unnamed.RealmHelper

class AccountInfoActivity : ToolbarActivity() {
    @Inject
    lateinit var accountHelper: UserHelper

    @Inject
    lateinit var api: Api
    /**
     * Managed Realm object owned by realm; it can only be read while realm is open, which ends in
     * onDestroy.
     */
    private lateinit var mySelf: MySelf
    /**
     * Delegates.notNull throws if this is read before onCreate assigns it.
     */
    private var realm: Realm by Delegates.notNull()
    private lateinit var auth: AuthManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded so AuthManager can finish a Facebook or Google sign-in it
        // started; auth must already exist, which onCreate ensures.
        auth.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Injection has to run before accountHelper or api is used below.
        App.appComponent.inject(this)
        realm = Realm.getDefaultInstance()
        auth = AuthManager(this)
        // AuthManager calls this after a successful sign-in; the token goes to the matching bind
        // endpoint, and any other auth type is ignored.
        auth.successListener = { type, mediaToken ->
            when (type) {
                AuthType.Facebook -> {
                    val bundle = Bundle()
                    bundle.putString("position", "1")
                    AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_fb_s, bundle)
                    observeBindingResult(api.facebookBind(mediaToken))
                }
                AuthType.Google -> {
                    val bundle = Bundle()
                    bundle.putString("position", "1")
                    AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_g_s, bundle)
                    observeBindingResult(api.googleBind(mediaToken))
                }
                else -> {
                }
            }
        }

        val currentMySelf = accountHelper.queryMySelf(realm)
        // Precondition: a MySelf row must already exist in Realm, otherwise this throws a
        // NullPointerException.
        mySelf = currentMySelf!!

        updateBindingStatus(mySelf)

        // Renders again on each change Realm reports for this object; the listener is removed in
        // onDestroy.
        mySelf.addChangeListener(RealmObjectChangeListener<MySelf> { _, _ ->
            updateBindingStatus(mySelf)
        })

        btnLogout.setOnClickListener {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.logout_click)
            // logout rule for binding account
            if (mySelf.isBoundAccount) {
                createAlertBuilderWithTitle(this, ResourceUtils.getString(R.string.confirm_logout))
                        .showWithOkAction {
                            App.instance.logout()
                        }

            } else { // show alert dialog with two options.
                showLogoutDialog()
            }

        }

        // hide google when google play is disabled
        if (!PlayServicesUtils.isPlayServicesAvailable(this)) {
            layoutGoogle.visibility = View.GONE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before realm.close(), because the managed object is no longer
        // valid once its Realm is closed.
        mySelf.removeAllChangeListeners()
        realm.close()
    }

    private fun showLogoutDialog() {
        val builder = createAlertBuilderWithTitle(this, ResourceUtils.getString(R.string.logout_query))
        builder.setPositiveButton(R.string.log_out) { _, _ ->
            AnalyticsTracker.logEvent(this, AnalyticsEvent.logout_click)
            // Starts the Facebook flow without a callback, then the Google flow, whose callback
            // performs the logout.
            auth.startLoginWithCallback(AuthType.Facebook)
            auth.startLoginWithCallback(AuthType.Google) {
                App.instance.logout()
            }
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    private fun updateBindingStatus(mySelf: MySelf) {
        // An invalid object throws on access, so calls that arrive after it was deleted or its
        // Realm was closed are ignored.
        if (!mySelf.isValid) return // realm guard
        // The click listeners below capture this unmanaged snapshot, so they act on the status at
        // render time; each render replaces them.
        val mMySelf = realm.copyFromRealm(mySelf)
        tvFacebookBindingStatus.isSelected = mMySelf.isFacebookBind
        tvFacebookBindingStatus.setText(if (mMySelf.isFacebookBind) R.string.binded else R.string.not_bind)

        tvGoogleBindingStatus.isSelected = mMySelf.isGoogleBind
        tvGoogleBindingStatus.setText(if (mMySelf.isGoogleBind) R.string.binded else R.string.not_bind)

        layoutGoogle.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("position", "1")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_g, bundle)
            // If Google is not bound, the tap starts binding it. If both are bound, Google is
            // unbound. If Google is the only binding (isGoogleBind true, isFacebookBind false),
            // the logout dialog is shown instead of removing the last one.
            when {
                !mMySelf.isGoogleBind     -> { // binding action
                    auth.startLogin(AuthType.Google)
                }
                mMySelf.isFacebookBind    -> {
                    observeBindingResult(api.googleUnbind())
                }
                else                      -> {
                    showLogoutDialog()
                }
            }
        }

        layoutFacebook.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("position", "1")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_fb, bundle)
            // Mirror of the Google rules: for example, Facebook bound and Google not bound leads
            // to showLogoutDialog rather than an unbind call.
            when {
                !mMySelf.isFacebookBind     -> { // binding action
                    auth.startLogin(AuthType.Facebook)
                }
                mMySelf.isGoogleBind        -> {
                    observeBindingResult(api.facebookUnbind())
                }
                else                        -> {
                    showLogoutDialog()
                }
            }
        }
    }

    private fun observeBindingResult(call: Observable<Response<MySelfResult>>) {
        // On success the old loginBindings rows are deleted before the returned MySelf is saved,
        // so earlier binding rows are not left behind. A sign-in is then started for each provider
        // the response marks as unbound. On error, only the message is shown in a snackbar.
        call.subscribeWithContext(this, onSuccess = {
            it.mySelf.loginBindings?.let { oldBindings -> RealmHelper.delete(oldBindings) }
            RealmHelper.save(it.mySelf)
            it.mySelf.loginBindings?.let { loginBinding ->
                if (!loginBinding.facebook) {
                    auth.startLoginWithCallback(AuthType.Facebook)
                }
                if (!loginBinding.google) {
                    auth.startLoginWithCallback(AuthType.Google)
                }
            }
        }, onError = { _, message -> showSnackbar(message) })
    }

}
