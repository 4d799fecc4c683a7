/*
 * Takes the user through an account-binding screen when they have no third-party login, and
 * reports the outcome as a BindResult. The companion entry points report Success at once if a
 * third-party login already exists. Otherwise, from a BaseActivity, an AccountBinder instance
 * registers a result listener for request code 199 before it opens the tip screen, and that
 * listener maps the returned result code to Success, Failed or Cancel. From a plain Activity the
 * screen is opened without a request code, so no result ever reaches the callback.
 */
package com.meltatec.teflylife.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

/**
 * Each instance serves one launch: its listener stays registered on the activity until an OK or
 * CANCELED result for code 199 arrives.
 */
class AccountBinder private constructor(private val activity: BaseActivity,
                                        private val tips: String) {

    companion object {

        fun bindAccount(context: Context, callback: (BindResult) -> Unit) {
            val tips = StringUtils.getString(R.string.forum_bind_account_tips)
            bindWithTips(context, tips, callback)
        }

        fun bindInContext(context: Context, tips: String, callback: (BindResult) -> Unit) {
            // The user is already bound, so Success is reported without opening any screen.
            if (UserHelper.getInstance().hasThirdPartyLogin()) {
                callback(BindResult.Success)
            } else if (context is BaseActivity) {
                AccountBinder(context, tips).startActivity(callback)
            } else if (context is Activity) {
                // A plain Activity opens the screen with no request code, so callback is never
                // called. Any other Context, such as a non-activity one, does nothing at all.
                AppNavigator.startBindAccountTip(context, tips)
            }
        }

        /**
         * Only a successful bind is reported to the callback.
         */
        fun bindInActivity(activity: BaseActivity, tips: String, callback: (BindResult) -> Unit) {
            if (UserHelper.getInstance().hasThirdPartyLogin()) {
                callback(BindResult.Success)
            } else {
                AccountBinder(activity, tips).startActivityForSuccess(callback)
            }
        }

        fun bind(context: Context, tips: String, callback: (BindResult) -> Unit) = bindWithTips(context, tips, callback)

        fun checkLogin(context: Context, callback: (BindResult) -> Unit) = bindAccount(context, callback)

        fun startActivityForSuccess(activity: BaseActivity, callback: (BindResult) -> Unit) = bindAccount(activity, callback)

        /**
         * Unlike bindInContext, this does not check the login state before opening the screen from
         * a plain Activity. A BaseActivity always takes the success-only path, so Failed and
         * Cancel never reach callback. Any other Context does nothing.
         */
        fun bindWithTips(context: Context, tips: String, callback: (BindResult) -> Unit) {
            if (context is BaseActivity) {
                bindInActivity(context, tips, callback)
            } else if (context is Activity) {
                AppNavigator.startBindAccountTip(context, tips)
            }
        }

    }

    enum class BindResult {
        Success,
        Failed,
        Cancel
    }

    /**
     * Set by startActivity or startActivityForSuccess just before the screen opens, and read by
     * the listener when the result arrives.
     */
    private var resultCallback: ((BindResult) -> Unit)? = null

    init {
        // Registered in init, which runs before either start method opens the screen, so a result
        // cannot arrive before a listener is in place.
        activity.addResultListener(object : BaseActivity.ResultListener {
            override fun getRequestCode(): Int = 199
            override fun onResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
                if (requestCode != 199)
                    return
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK alone is not treated as success. The login state is read again, so
                    // an OK return without a third-party login yields Failed.
                    if (UserHelper.getInstance().hasThirdPartyLogin()) {
                        resultCallback?.invoke(BindResult.Success)
                    } else {
                        resultCallback?.invoke(BindResult.Failed)
                    }
                    activity.removeResultListener(this)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    resultCallback?.invoke(AccountBinder.BindResult.Cancel)
                    activity.removeResultListener(this)
                }
            }
        })
    }

    private fun startActivityForSuccess(resultCallback: (BindResult) -> Unit) {
        // Wraps the caller's callback so that Cancel and Failed are dropped and the caller only
        // ever sees Success.
        this.resultCallback = { if (it == BindResult.Success) resultCallback(it) }
        AppNavigator.startBindAccountTip(activity, tips, 199)
    }

    private fun startActivity(resultCallback: (BindResult) -> Unit) {
        // Passes every result through unchanged, unlike startActivityForSuccess.
        this.resultCallback = resultCallback
        AppNavigator.startBindAccountTip(activity, tips, 199)
    }

}
