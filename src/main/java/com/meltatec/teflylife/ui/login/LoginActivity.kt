/*
 * Runs the login screen, which offers Facebook, Google, or a "try it" path that skips login.
 * Provider buttons start sign-in through AuthManager, and activity results are passed on to it. On
 * success, the listener exchanges the provider token for an app login and saves the returned user
 * through UserHelper. loadBabies then fetches the user's related babies. If any exist, they are
 * copied into Realm and Home opens; otherwise Home opens and the selection screen is started on
 * top of it. Login errors appear as a snackbar.
 */
package com.meltatec.teflylife.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.ui.login.AuthManager
import com.meltatec.teflylife.ui.login.AuthType
import com.meltatec.teflylife.ui.splash.AppNavigator as SplashNavigator
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.PlayServicesUtils
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import io.realm.Realm
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_login.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.CopyToRealmTransaction
import unnamed.RealmConfigRegistry
import unnamed.RealmHelper
import unnamed.bindLifecycle
import unnamed.getRealm

class LoginActivity : BaseActivity() {
    /**
     * All three injected fields are filled by App.api.inject in onCreate and must not be read
     * before that call.
     */
    @Inject
    lateinit var accountHelper: UserHelper

    @Inject
    lateinit var sharedPreferencesUtils: PrefsHelper

    @Inject
    lateinit var api: Api

    /**
     * Created in onCreate; onActivityResult depends on it already being assigned.
     */
    private lateinit var auth: AuthManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugLog.verbose("tracker001", "LoginActivity onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data")
        auth.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 19 to 22 the bars are made translucent. On API 23 and later the activity draws
        // transparent bar backgrounds instead. Below API 19 neither branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
            window.setNavigationBarColor(Color.TRANSPARENT)
        }
        val decorView = window.decorView
        var uiOptions = decorView.systemUiVisibility
        // The new flags are OR-ed onto the existing visibility so earlier flags are kept, and the
        // content is laid out behind the status and navigation bars.
        var flags = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons require API 23 and suit the transparent bar over light
            // content.
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Dark navigation-bar icons require API 27 (O_MR1).
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        window.getDecorView().setSystemUiVisibility(flags)
        setContentView(R.layout.activity_login)

        AnalyticsTracker.logEvent(this, AnalyticsEvent.new_login)

        // Injection has to happen before the listeners below can run, because they read api,
        // accountHelper and sharedPreferencesUtils.
        App.api.inject(this)
        auth = AuthManager(this)
        // The two branches mirror each other. Each logs its provider's success event with position
        // "0", calls the matching login endpoint, saves the user and loads babies on success, and
        // shows a snackbar on failure.
        auth.successListener = { authType, token ->
            when (authType) {
                AuthType.Facebook -> {
                    val bundle = Bundle()
                    bundle.putString("position", "0")
                    AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_fb_s, bundle)
                    RequestUtils.subscribeWithContext(api.facebookLogin(token), this, { result ->
                        accountHelper.saveMySelf(result.mySelf)
                        loadBabies()
                    }, { _, msg ->
                        showSnackbar(msg)
                    })
                }
                AuthType.Google -> {
                    val bundle = Bundle()
                    bundle.putString("position", "0")
                    AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_g_s, bundle)
                    RequestUtils.subscribeWithContext(api.googleLogin(token), this, { result ->
                        accountHelper.saveMySelf(result.mySelf)
                        loadBabies()
                    }, { _, msg ->
                        showSnackbar(msg)
                    })
                }
            }
        }
        // Skips login entirely and opens the selection screen with true, with no account saved.
        btnTtyIt.setOnClickListener {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.login_e)
            AppNavigator.startSelectIntent(this, true)
        }

        ivLoginGG.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("position", "0")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_g, bundle)
            auth.startLogin(AuthType.Google)
        }

        ivLoginFb.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("position", "0")
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.login_fb, bundle)
            auth.startLogin(AuthType.Facebook)
        }

        // The stored preference picks the button artwork: 1 gives the standard icons, 2 gives the
        // accent variants, and -1 (unset) or any other value keeps the layout's images.
        when (sharedPreferencesUtils.getInt("splash_guide_test_type", -1)) {
            1 -> {
                ivLoginFb.setImageResource(R.drawable.ic_login_fb)
                ivLoginGG.setImageResource(R.drawable.ic_login_gg)
            }
            2 -> {
                ivLoginFb.setImageResource(R.drawable.ic_login_fb_accent_past)
                ivLoginGG.setImageResource(R.drawable.ic_login_gg_accent_past)
            }
        }

        // Hiding the Google button keeps the Google flow from starting on devices without Play
        // services.
        if (!PlayServicesUtils.isPlayServicesAvailable(this)) {
            ivLoginGG.visibility = View.GONE
        }

    }

    private fun loadBabies() {
        val request = api.getMyRelatedBabies()
        RequestUtils.subscribeWithContext(request.bindLifecycle(this), this, { result ->
            SplashNavigator.markSplashGuideShown()
            if (!result.babies.isEmpty()) {
                val babies = result.babies
                if (babies.size > 0) {
                    // Uses the Realm configuration registered for Baby, falling back to the
                    // default Realm when none is registered.
                    val realm = RealmConfigRegistry.getConfiguration(Baby::class.java)?.getRealm()
                        ?: Realm.getDefaultInstance()
                    RealmHelper.executeTransaction(realm, CopyToRealmTransaction(babies))
                }
                // finish removes the login screen, so Back from Home does not return here.
                AppNavigator.startHome(this)
                finish()
            } else {
                // For an empty list, Home starts first and the selection screen opens above it
                // with false; finish then drops the login screen.
                AppNavigator.startHome(this)
                AppNavigator.startSelectIntent(this, false)
                finish()
            }
        })
    }
}
