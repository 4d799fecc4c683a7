/*
 * Signs the user in with Facebook and hands the access token string to the AuthCallback. start
 * shows a loading dialog and registers the login callback on one lazily created CallbackManager.
 * It then either reuses a current unexpired token or opens the Facebook login flow. The host must
 * forward onActivityResult here, because that is how the callback manager learns the outcome.
 */
package com.meltatec.teflylife.ui.login

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.meltatec.teflylife.ui.common.LoadingDialog
import com.meltatec.teflylife.utils.DebugLog

class FacebookAuthHelper(val activity: AppCompatActivity) : AuthHelper {

    /**
     * Null until setAuthCallback is called, and any result that arrives before then is dropped.
     */
    private var authCallback: AuthCallback? = null

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(activity)
    }

    private val callbackManager : CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun setAuthCallback(authCallback: AuthCallback) {
        this.authCallback = authCallback
    }

    override fun start() {
        DebugLog.verbose(TAG, "start facebook sign in")
        loadingDialog.show()
        // Registered on every start, before the token check, so the login flow opened below has a
        // callback to report to.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onError(error: FacebookException?) {
                loadingDialog.dismiss()
                authCallback?.onError(error?.localizedMessage)
                DebugLog.debugTagged(TAG, "facebook sign in error ${error?.localizedMessage}")
            }

            override fun onCancel() {
                loadingDialog.dismiss()
                authCallback?.onCancel()
                DebugLog.verbose(TAG, "facebook sign in canceled")
            }

            override fun onSuccess(result: LoginResult?) {
                DebugLog.verbose(TAG, "facebook sign in success")
                loadingDialog.dismiss()
                // If the result or its token is null, the dialog still closes but no callback
                // fires.
                result?.accessToken?.let {
                    authCallback?.onSuccess(it.token)
                    DebugLog.verbose("facebook_auth", "userId=" + it.userId)
                }
            }
        })

        // A current token that has not expired is reused: success is reported at once, and no
        // login screen is shown.
        val token = AccessToken.getCurrentAccessToken()
        if(token != null && !token.isExpired){
            loadingDialog.dismiss()
            authCallback?.onSuccess(token.token)
        }else{
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile, email"))
        }
    }

    override fun logout(cb: (() -> Unit)?) {
        LoginManager.getInstance().logOut()
        // cb runs right after logOut returns.
        cb?.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Uses the same lazily created CallbackManager as start, so the registered
        // FacebookCallback receives this result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private val TAG: String = FacebookAuthHelper::class.java.simpleName
    }

}
