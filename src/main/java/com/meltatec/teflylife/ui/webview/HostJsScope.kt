/*
 * Exposes a set of host operations to web content shown in a WebView: every public method takes
 * the calling WebView first and uses its context to show toasts, dialogs or snackbars, start
 * screens, share links, log analytics or post bus events. Requests that expect an answer get it
 * through a JsCallback as a JSON object, usually built on simpleResult's boolean "success" key.
 * doSimpleCallBack sends that bare success or failure form. Methods that need an Activity check
 * the context's type first, and otherwise do nothing or report failure. @JvmStatic turns each
 * method into a real static on the Java class.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.meltatec.teflylife.ui.webview

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import android.widget.Toast

import androidx.annotation.Keep

import com.facebook.datasource.DataSource
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppBaseActivity
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.jop.ActivityRemindJob
import com.meltatec.teflylife.ui.article.ArticleDetailActivity
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.CompressFormatUtils

import java.io.ByteArrayOutputStream
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.common.references.CloseableReference
import com.facebook.common.executors.UiThreadImmediateExecutorService
import unnamed.JsCallback
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.common.ResizeOptions

@Keep
object HostJsScope {
    /**
     * Replies with {"success": success}. Exceptions from respond or from building the JSON are
     * logged and swallowed, so in that case the page gets no reply at all.
     */
    private fun doSimpleCallBack(success: Boolean, jsCallback: JsCallback) {
        try {
            jsCallback.respond(simpleResult(success))
        } catch (e: JsCallback.JsException) {
            DebugLog.logException(e)
        } catch (e: JSONException) {
            DebugLog.logException(e)
        }
    }

    @JvmStatic
    fun toast(webView: WebView, message: String) {
        Toast.makeText(webView.context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun alert(webView: WebView, message: String) {
        val builder = createAlertBuilder(webView.context)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.ok, null)
        builder.show()
    }

    /**
     * Uses a snackbar only when the WebView's context is a BaseActivity itself. Any other context,
     * such as a wrapper, gets a short toast instead.
     */
    @JvmStatic
    fun showMessage(webView: WebView, message: String) {
        val ctx = webView.context
        if (ctx is BaseActivity) {
            ctx.showSnackbar(message)
        } else {
            Toast.makeText(webView.context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the two buttons reply, OK with success true and Cancel with false. A dialog closed any
     * other way sends nothing back.
     */
    @JvmStatic
    fun queryDialog(webView: WebView, message: String, jsCallback: JsCallback) {
        val builder = createAlertBuilder(webView.context)
        builder.setMessage(message)
        builder.setPositiveButton(
            R.string.ok,
            DialogInterface.OnClickListener { _, _ -> doSimpleCallBack(true, jsCallback) }
        )
        builder.setNegativeButton(
            R.string.cancel,
            DialogInterface.OnClickListener { _, _ -> doSimpleCallBack(false, jsCallback) }
        )
        builder.show()
    }

    @JvmStatic
    fun logEvent(webView: WebView, eventName: String) {
        logEvent(webView, eventName, null)
    }

    /**
     * JSONObject.names() returns null for an empty object, so a null or empty obj logs the plain
     * event. Otherwise every non-empty key with a non-empty value is copied, truncated by the
     * tracker, into a bundle. For example, {"a":"x","b":""} logs the bundle {a: x}.
     */
    @JvmStatic
    fun logEvent(webView: WebView, eventName: String, obj: JSONObject?) {
        val keys = if (obj != null) {
            try {
                obj.names()
            } catch (e: Throwable) {
                DebugLog.logException(e)
                // If reading the key names fails, nothing is logged at all.
                return
            }
        } else {
            null
        }

        try {
            if (keys != null) {
                val bundle = Bundle()
                val keysJson = obj!!.names()
                for (i in 0 until keysJson.length()) {
                    val key = keysJson.getString(i)
                    // optString gives "" for a missing key and the string form for non-string
                    // values, so numbers and booleans are sent as text.
                    val value = obj.optString(key)
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        bundle.putString(AnalyticsTracker.truncateParams(key), AnalyticsTracker.truncateUrl(value))
                    }
                }
                AnalyticsTracker.logEventWithBundle(webView.context, eventName, bundle)
            } else {
                AnalyticsTracker.logEvent(webView.context, eventName)
            }
        } catch (e: Throwable) {
            DebugLog.logException(e)
        }
    }

    /**
     * Blank entries are dropped before the index is checked, so default_position counts positions
     * in the filtered list. A position past the end is clamped to the last image: with 3 images
     * and default_position 5, the viewer opens at 2. A missing position means 0.
     */
    @JvmStatic
    fun doViewImage(webView: WebView, jsonObject: JSONObject) {
        DebugLog.verbose("js_image", "show image: " + jsonObject.toString())

        var index = jsonObject.optInt("default_position")

        val imagesJson = jsonObject.optJSONArray("images") ?: return
        val images = (0 until imagesJson.length()).map { imagesJson.optString(it) }
            .filter { !TextUtils.isEmpty(it) }
        if (images.isEmpty()) return

        if (index >= images.size) {
            index = images.size - 1
        }
        AppNavigator.startPhotoViewStrings(webView.context, images.toTypedArray(), index)
    }

    /**
     * obj is ignored. The analytics event is logged even when the context is not an
     * AppBaseActivity and no dialog appears.
     */
    @JvmStatic
    fun doShareLink(webView: WebView, url: String, obj: JSONObject?) {
        AnalyticsTracker.logEvent(webView.context, AnalyticsEvent.article_share_b)

        val ctx = webView.context
        if (ctx is AppBaseActivity) {
            val shareDialog = ShareDialog.create(ctx as Activity, url)
            shareDialog.show()
        }
    }

    /**
     * Replies only once the user picks a share platform, sending the platform's enum name and
     * "success" as the string "true", not a boolean. A context that is not an AppBaseActivity gets
     * an immediate failure reply.
     */
    @JvmStatic
    fun doShareLink(webView: WebView, url: String, jsCallback: JsCallback) {
        AnalyticsTracker.logEvent(webView.context, AnalyticsEvent.article_share_b)

        val ctx = webView.context
        if (ctx is AppBaseActivity) {
            val shareDialog = ShareDialog.create(ctx as Activity, url)
            shareDialog.platformListener = { shareType ->
                val result = JSONObject()
                result.put("channel", shareType.name)
                result.put("success", "true")
                jsCallback.respond(result)
            }
            shareDialog.show()
        } else {
            doSimpleCallBack(false, jsCallback)
        }
    }

    /**
     * With a null uuid or a context that is not an AppBaseActivity, only the analytics event is
     * logged.
     */
    @JvmStatic
    fun doArticleShare(webView: WebView, articleUuid: String?) {
        AnalyticsTracker.logEvent(webView.context, AnalyticsEvent.article_share_b)
        val ctx = webView.context
        if (ctx is AppBaseActivity && articleUuid != null) {
            val link = ShareHelper.getArticleShareUrl(articleUuid)
            val shareDialog = ShareDialog.create(ctx as Activity, link)
            shareDialog.show()
        }
    }

    @JvmStatic
    fun doArticleCommentList(webView: WebView, articleId: String) {
        webView.context?.let { AppNavigator.startArticleComments(it, articleId) }
    }

    @JvmStatic
    fun doArticleCommentDetail(webView: WebView, articleId: String, commendId: String) {
        webView.context?.let { AppNavigator.startCommentReply(it, articleId, commendId) }
    }

    @JvmStatic
    fun doArticleLink(webView: WebView, articleId: String, obj: JSONObject?) {
        webView.context?.let { AppNavigator.startArticleDetail(it, articleId) }
    }

    /**
     * jsonObject is ignored, and this behaves exactly like the overload without arguments.
     * Finishing the hosting Activity closes the page.
     */
    @JvmStatic
    fun exitWebview(webView: WebView, jsonObject: JSONObject) {
        val ctx = webView.context
        if (ctx != null && ctx is Activity) {
            ctx.finish()
        }
    }

    @JvmStatic
    fun exitWebview(webView: WebView) {
        val ctx = webView.context
        if (ctx != null && ctx is Activity) {
            ctx.finish()
        }
    }

    /**
     * The link is opened first. The reply then reports canOpenSocialLink for the URL, not whether
     * starting the link worked.
     */
    @JvmStatic
    fun doOpenAppURL(webView: WebView, url: String, callback: JsCallback) {
        val ctx = webView.context ?: return
        AppNavigator.startExternalLink(ctx, url)
        doSimpleCallBack(AppUtils.canOpenSocialLink(ctx, url), callback)
    }

    /**
     * Loads the image through the Fresco pipeline and replies with it as a data URI in the format
     * parsed from the URL, at compression quality 80. Only when both width and height are positive
     * is the image resized and a full fetch allowed. Otherwise the decoded image keeps its own
     * size.
     */
    @JvmStatic
    fun doGetImage(webView: WebView, width: Int, height: Int, url: String, jsCallback: JsCallback) {
        val format = CompressFormatUtils.parseFormat(url)
        val requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
        if (width > 0 && height > 0) {
            requestBuilder.setResizeOptions(ResizeOptions(width, height))
            requestBuilder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
        }

        Fresco.getImagePipeline().fetchDecodedImage(
            requestBuilder.build(),
            webView.context
        )
            .subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bmp: Bitmap?) {
                    try {
                        bmp?.let {
                            val baos = ByteArrayOutputStream()
                            bmp.compress(format, 80, baos)
                            val buffer = baos.toByteArray()
                            baos.close()

                            // Base64.DEFAULT wraps lines, so the encoded data contains newline
                            // characters.
                            val base64Data =
                                "data:image/${format.name.lowercase()};base64," + Base64.encodeToString(
                                    buffer,
                                    Base64.DEFAULT
                                )
                            val json = JSONObject().apply {
                                put("success", true)
                                put("image_data_base64", base64Data)
                            }
                            jsCallback.respond(json)
                        } ?: doSimpleCallBack(false, jsCallback)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        doSimpleCallBack(false, jsCallback)
                    }
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    doSimpleCallBack(false, jsCallback)
                }

            }, UiThreadImmediateExecutorService.getInstance())
    }

    @JvmStatic
    fun doLogin(webView: WebView) {
        val ctx = webView.context
        AppNavigator.startLogin(ctx, false)
    }

    /**
     * Only logs and posts the product id under the "create_order" tag. Any ordering is done by
     * subscribers to that tag.
     */
    @JvmStatic
    fun doOrder(webView: WebView, productId: String) {
        val ctx = webView.context
        AnalyticsTracker.logEvent(ctx, AnalyticsEvent.article_buy_b)
        RxBus.get().post("create_order", productId)
    }

    @JvmStatic
    fun doArticleLoadSuccess(webView: WebView, result: String) {
        RxBus.get().post("load_web_finished", result)
    }

    /**
     * The user is serialised with the app's Gson and parsed back into a JSONObject so it nests
     * under "user". A missing user or any exception on the way gets a failure reply.
     */
    @JvmStatic
    fun doGetUser(webView: WebView, jsCallback: JsCallback) {
        try {
            val myself = UserHelper.getInstance().loadMySelf()
            if (myself != null) {
                val gson = App.api.gson
                val json = gson.toJson(myself.toUser())
                val result = simpleResult(true)
                result.put("user", JSONObject(json))
                jsCallback.respond(result)
            } else {
                doSimpleCallBack(false, jsCallback)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            doSimpleCallBack(false, jsCallback)
        }
    }

    @JvmStatic
    fun doGetToken(webView: WebView, jsCallback: JsCallback) {
        try {
            val token = UserHelper.getInstance().userToken
            if (token != null) {
                val result = simpleResult(true)
                result.put("token", token)
                jsCallback.respond(result)
            } else {
                doSimpleCallBack(false, jsCallback)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            doSimpleCallBack(false, jsCallback)
        }
    }

    /**
     * Replies once binding finishes. Success needs both a stored user and a token, and every other
     * bind result or exception gets a failure reply.
     */
    @JvmStatic
    fun doBindingAccount(webView: WebView, jsCallback: JsCallback) {
        val ctx = webView.context
        AccountBinder.bindInContext(ctx, "") {
            when (it) {
                AccountBinder.BindResult.Success -> {
                    try {
                        val myself = UserHelper.getInstance().loadMySelf()
                        val token = UserHelper.getInstance().userToken
                        if (myself != null && token != null) {
                            val gson = App.api.gson
                            val json = gson.toJson(myself.toUser())
                            val result = simpleResult(true)
                            result.put("user", JSONObject(json))
                            result.put("token", token)
                            jsCallback.respond(result)
                        } else {
                            doSimpleCallBack(false, jsCallback)
                        }
                    } catch (e: Throwable) {
                        doSimpleCallBack(false, jsCallback)
                    }
                }
                else -> doSimpleCallBack(false, jsCallback)
            }
        }
    }

    /**
     * When no device token exists, no reply is sent. The reply carries only "device_token",
     * without a "success" key.
     */
    @JvmStatic
    fun doGetDeviceToken(webView: WebView, callback: JsCallback) {
        val token = UserHelper.getDeviceToken()
        if (token != null) {
            val json = JSONObject().apply {
                put("device_token", token)
            }
            callback.respond(json)
        }
    }

    /**
     * time must parse as a Long and is taken as milliseconds since the epoch by Date. A
     * non-numeric value such as "abc" schedules nothing and sends no reply.
     */
    @JvmStatic
    fun doSetLocalNotification(webView: WebView, activity: String, content: String, time: String, path: String) {
        time.toLongOrNull()?.let {
            ActivityRemindJob.schedule(activity, content, Date(it), path)
        }
    }

    @JvmStatic
    fun doSetLocalNotification(webView: WebView, content: String, time: String, path: String) {
        // The argument is a Context, so this calls the imported showMessage extension, not this
        // object's WebView overload.
        showMessage(webView.context, "doSetLocalNotification, content:$content, path:$path, time:$time")
        // Uses "normal" as the activity value for the five-argument overload.
        doSetLocalNotification(webView, "normal", content, time, path)
    }

    /**
     * Replies only inside an ArticleDetailActivity with a non-null current article id. Otherwise
     * no reply is sent.
     */
    @JvmStatic
    fun getArticleParam(webView: WebView, jsCallback: JsCallback) {
        val ctx = webView.context as? ArticleDetailActivity
        val articleId = ctx?.currentArticleId
        if (articleId != null) {
            val json = JSONObject().apply {
                put("server_address", AppConfig.getApiV1Url())
                put("article_id", articleId)
                put("app_version", "4.2.2")
                // org.json's put with a null value removes the key, so without a token the
                // "reserved_user_token" field is absent.
                put("reserved_user_token", UserHelper.getInstance().userToken)
            }
            jsCallback.respond(json)
        }
    }

    /**
     * Base reply object shared by the callbacks. Callers add fields such as "user" or "token" to
     * it.
     */
    private fun simpleResult(success: Boolean): JSONObject {
        return JSONObject().apply {
            put("success", success)
        }
    }
}
