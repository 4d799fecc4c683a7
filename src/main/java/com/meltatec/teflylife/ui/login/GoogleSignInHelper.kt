/*
 * Runs a Google sign-in for one activity and reports the outcome through the registered
 * AuthCallback. start shows a loading dialog and checks Play services, then either launches the
 * sign-in intent or shows a Play services error dialog. The activity must forward its
 * onActivityResult here so the dialog is dismissed and the result is mapped to onSuccess with an
 * ID token, onCancel or onError. The GoogleApiClient is built on first use and auto-managed by the
 * activity. setAuthCallback should be called before start, because callbacks go through a nullable
 * field and are dropped while it is null.
 */
package com.meltatec.teflylife.ui.login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

class GoogleSignInHelper(val activity: FragmentActivity) : GoogleApiClient.OnConnectionFailedListener,
    AuthHelper {

    companion object {
        private val LOG_TAG = GoogleSignInHelper::class.java.simpleName

        /**
         * onActivityResult tells sign-in results from Play services update results by these
         * request codes.
         */
        private const val RC_SIGN_IN = 769
        private const val RC_UPDATE_PLAY = 770
    }

    /**
     * Built on first access from start or logout; requesting an ID token with the server client id
     * is what makes idToken available in handleSignInResult.
     */
    private val googleApiClient: GoogleApiClient by lazy {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(StringUtils.getString(R.string.server_client_id))
            .requestEmail()
            .build()

        GoogleApiClient.Builder(activity)
            .enableAutoManage(activity, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }

    private var authCallback: AuthCallback? = null

    private val loadingDialog: NonCancelableDialog by lazy {
        NonCancelableDialog(activity)
    }

    override fun setAuthCallback(authCallback: AuthCallback) {
        this.authCallback = authCallback
    }

    override fun start() {
        DebugLog.verbose(LOG_TAG, "start google auth")
        // Shown before the availability check; the error branch dismisses it here, otherwise
        // onActivityResult or onConnectionFailed does.
        loadingDialog.show()
        val googleAvailability = GoogleApiAvailability.getInstance()
        val status = googleAvailability.isGooglePlayServicesAvailable(activity)
        if (status == ConnectionResult.SUCCESS) {
            startSignIn()
        } else {
            // A resolvable error shows a dialog whose result comes back under RC_UPDATE_PLAY,
            // where a successful update restarts sign-in.
            if (googleAvailability.isUserResolvableError(status))
                googleAvailability.getErrorDialog(activity, status, RC_UPDATE_PLAY)
                    .show()
            else
                GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, status, RC_SIGN_IN)
            loadingDialog.dismiss()
        }
    }

    /**
     * The callback runs in both branches: after sign-out completes when connected, or at once when
     * not.
     */
    override fun logout(callback: (() -> Unit)?) {
        if (googleApiClient.isConnected) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback {
                callback?.invoke()
            }
        } else {
            DebugLog.error(LOG_TAG, "sign out, google api not connected")
            callback?.invoke()
        }
    }

    private fun startSignIn() {
        if (googleApiClient.isConnected) {
            // When already connected, the previous account is signed out first and the intent is
            // launched only after that finishes.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback {
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
                activity.startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        } else {
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
            activity.startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        loadingDialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        loadingDialog.dismiss()
        if (requestCode == RC_SIGN_IN) {
            // RESULT_OK without data, and result codes other than OK and CANCELED, reach no
            // callback.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                handleSignInResult(result)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                authCallback?.onCancel()
                DebugLog.verbose(LOG_TAG, "auth canceled")
            }
        } else if (requestCode == RC_UPDATE_PLAY) {
            if (resultCode == Activity.RESULT_OK) {
                DebugLog.verbose(LOG_TAG, "update google service success, start auth")
                // Calls startSignIn rather than start, so the loading dialog is not shown again
                // and availability is not rechecked.
                startSignIn()
            } else {
                DebugLog.debugTagged(LOG_TAG, "update google service failed")
            }
        }
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        if (result.isSuccess) {
            DebugLog.verbose(
                LOG_TAG, "auth success, email: ${result.signInAccount?.email}"
            )
            // A successful result with no account or no ID token is still reported as
            // onError(null).
            result.signInAccount?.idToken?.let {
                authCallback?.onSuccess(it)
            } ?: authCallback?.onError(null)
        } else {
            DebugLog.debugTagged(LOG_TAG, "auth failed")
            authCallback?.onError(null)
        }
    }
}
