/*
 * Opens the Facebook share dialog for link content and reports its outcome to analytics and debug
 * logs. share logs a click event and shows the dialog. When a CallbackManager is given, it first
 * attaches a wrapper that forwards each result to the caller's optional callback and logs it.
 */
package com.meltatec.teflylife.ui.share

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.meltatec.teflylife.utils.DebugLog
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.facebook.share.model.ShareContent
import com.facebook.share.widget.ShareDialog
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent

object FacebookShareUtils {

    private val TAG = "FacebookShareUtils"

    /**
     * The hashtag is built without a tag value, and the URL is parsed exactly as given.
     */
    fun buildShareContent(url: String): ShareLinkContent {
        return ShareLinkContent.Builder()
              .setContentUrl(Uri.parse(url))
              .setShareHashtag(ShareHashtag.Builder()
                    .build())
              .build()
    }

    fun share(
          activity: Activity,
          callbackManager: CallbackManager?,
          linkContent: ShareContent<*, *>,
          callback: FacebookCallback<Sharer.Result>?
    ) {

        AnalyticsTracker.logEvent(activity, AnalyticsEvent.fb_share_click)

        val shareDialog = ShareDialog(activity)

        // Without a CallbackManager no result callback is registered, so neither the caller's
        // callback nor the cancel, success and error events fire.
        if (callbackManager != null) {
            shareDialog.registerCallback(callbackManager, FacebookShareCallback(activity, callback))
        }

        shareDialog.show(linkContent)
    }

    /**
     * The caller's callback may be null; analytics and debug logging run either way.
     */
    private class FacebookShareCallback(
          private val context: Context,
          private val callback: FacebookCallback<Sharer.Result>?
    ) : FacebookCallback<Sharer.Result> {
        override fun onCancel() {
            DebugLog.debugTagged(TAG, "facebook share cancel")
            callback?.onCancel()
            AnalyticsTracker.logEvent(context, AnalyticsEvent.fb_share_cancel)
        }

        override fun onSuccess(result: Sharer.Result) {
            DebugLog.debugTagged(TAG, "facebook share success")
            callback?.onSuccess(result)
            AnalyticsTracker.logEvent(context, AnalyticsEvent.fb_share_success)
        }

        /**
         * Besides the debug error line, the exception itself is also passed to logException.
         */
        override fun onError(error: FacebookException) {
            callback?.onError(error)
            DebugLog.logException(error)
            DebugLog.error(TAG, "facebook share error: ${error.localizedMessage}")
            AnalyticsTracker.logEvent(context, AnalyticsEvent.fb_share_error)
        }

    }
}
