/*
 * Defines a contract for a single sign-in provider, plus a manager that spreads one set of
 * listeners over a Facebook provider and a Google provider. AuthManager creates both helpers and
 * hooks each helper's AuthCallback to its own listeners, tagged with the provider type. It starts
 * a login by type. It must be fed the activity's onActivityResult so that every helper can see the
 * result.
 */
package com.meltatec.teflylife.ui.login

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.base.showToast

interface AuthHelper {

    fun start()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun setAuthCallback(cb: AuthCallback)

    fun logout(cb: (() -> Unit)?)

    enum class AuthType { Facebook, Google }

    class AuthManager(activity: AppCompatActivity) {

        /**
         * Null by default, so a successful login is dropped until the caller sets this.
         */
        var successListener: ((login: AuthType, token: String) -> Unit)? = null

        /**
         * Defaults to a toast, and the private setter keeps callers from replacing it. The same
         * holds for cancelListener.
         */
        var errorListener: ((login: AuthType, message: String?) -> Unit)? = { _, _ ->
            activity.showToast(R.string.auth_failed)
        }
            private set

        var cancelListener: ((login: AuthType) -> Unit)? = {
            activity.showToast(R.string.already_canceled)
        }
            private set

        private val helpers: HashMap<AuthType, AuthHelper> = hashMapOf(
            AuthType.Facebook to FacebookAuthHelper(activity),
            AuthType.Google to GoogleSignInHelper(activity)
        )

        init {
            for ((type, helper) in helpers) {
                // The callbacks read the listener properties when they fire, not when they are
                // registered, so a successListener assigned after construction is still used.
                helper.setAuthCallback(object : AuthCallback {
                    override fun onSuccess(token: String) {
                        successListener?.invoke(type, token)
                    }

                    override fun onError(message: String?) {
                        errorListener?.invoke(type, message)
                    }

                    override fun onCancel() {
                        cancelListener?.invoke(type)
                    }
                })
            }
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Every result goes to both helpers, and each helper is left to ignore results that
            // are not its own.
            helpers.values.forEach { it.onActivityResult(requestCode, resultCode, data) }
        }

        fun startLogin(authType: AuthType) {
            helpers[authType]?.start()
        }

        /**
         * Logs the provider for authType out through its logout, which then runs cb. An unknown
         * type does nothing, and cb is not run.
         */
        fun startLoginWithCallback(authType: AuthType, cb: (() -> Unit)? = null) {
            helpers[authType]?.logout(cb)
        }

        fun signOut(authType: AuthType) = startLoginWithCallback(authType)
    }
}

typealias AuthManager = AuthHelper.AuthManager
typealias AuthType = AuthHelper.AuthType
