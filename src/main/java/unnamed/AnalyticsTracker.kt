/*
 * Sends analytics events and user properties to Firebase Analytics and Facebook App Events. Event
 * entry points turn enum values into their names and pass through logEvent or logEventWithBundle,
 * which cut names to 32 characters for Firebase and 40 for Facebook. Helpers build bundles for
 * notification receipt and open, key-value arguments and 5xx server errors. checkSecondDayOpen
 * keeps a marker under "first_open_time" in the app prefs so the second-day event is reported
 * once. The Context extensions at the bottom forward to logEvent and logEventWithArguments.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.baby
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.isFacebookBind
import com.meltatec.teflylife.data.model.isGoogleBind
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.putLong2

import java.util.Calendar

object AnalyticsTracker {
    /**
     * Callback for Facebook user-property updates that only writes the Graph response to the debug
     * log.
     */
    object FacebookUserPropertyListener : GraphRequest.Callback {
        override fun onCompleted(response: GraphResponse) {
            DebugLog.debug("update facebook user properties: $response")
        }

    }

    fun checkSecondDayOpen(context: Context) {
        // The stored value has three meanings: 0 means not yet recorded, -1 means the second-day
        // event was sent, and any other value is the first-open time in epoch milliseconds.
        var firstOpen = App.getApi().prefs.getLong("first_open_time", 0L)
        if (firstOpen == 0L) {
            // The first call only records the time and logs no event.
            App.getApi().prefs.putLong2("first_open_time", System.currentTimeMillis())
        } else if (firstOpen == -1L) {
            // -1 marks that the second-day event has already been reported
            return
        } else {
            val current = System.currentTimeMillis()
            // firstOpenDay is computed from the current time, and secondDay from the stored
            // first-open time.
            val firstOpenDay = Calendar.getInstance().apply {
                this.timeInMillis = current
            }.get(Calendar.DAY_OF_YEAR)
            val secondDay = Calendar.getInstance().apply {
                this.timeInMillis = firstOpen
            }.get(Calendar.DAY_OF_YEAR)
            // Example: a stored day of 100 and a current day of 101 give 1, so the event fires and
            // -1 is written. A current day of 102 gives 2, and nothing changes.
            if (firstOpenDay - secondDay == 1) {
                logEvent(context, AnalyticsEvent.open_second_day)
                App.getApi().prefs.putLong2("first_open_time", -1L)
            }
        }
    }


    /**
     * Puts "type" and an optional "tag" in a bundle and logs app_notification_received, using the
     * localized resources context instead of the passed one.
     */
    fun logNotificationReceived(context: Context, type: String, tag: String? = null) {
        val bundle = Bundle()
        bundle.putString("type", type)
        // When tag is null the "tag" key is left out of the bundle completely.
        tag?.let {
            bundle.putString("tag", tag)
        }

        logEventWithBundle(App.getLocalizedResources(), AnalyticsEvent.app_notification_received, bundle)
    }

    /**
     * MAX_PARAM (100) limits URL paths, and MAX_EVENT (40) limits Facebook event names and params
     * strings.
     */
    private val MAX_PARAM = 100
    private val MAX_EVENT = 40;
    /**
     * A null url gives null.
     */
    fun truncateUrl(url: String?): String? {
        return url?.truncate(MAX_PARAM)
    }

    fun truncateParams(params: String): String {
        return params.truncate(MAX_EVENT)
    }

    private fun truncateTo32(event: String): String {
        return event.truncate(32)
    }

    fun logEvent(context: Context, event: AnalyticsEvent) {
        logEvent(context, event.name)
    }

    /**
     * Both backends get the same name, cut to different lengths. A 35-character name reaches
     * Firebase as its first 32 characters and reaches Facebook whole.
     */
    fun logEvent(context: Context, event: String) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics.logEvent(truncateTo32(event), null)
        // Facebook logging is skipped while its SDK is not initialized, but the Firebase call
        // above always runs.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.newLogger(context).logEvent(truncateEventName(event))
        }
    }

    fun logEventWithBundle(context: Context, event: String, bundle: Bundle) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics.logEvent(truncateTo32(event), bundle)
        AppEventsLogger.newLogger(context).logEvent(truncateEventName(event),
            bundle)
    }

    /**
     * Uses the same bundle layout as logNotificationReceived, logged under app_notification_open.
     */
    fun logNotificationOpen(context: Context, type: String, tag: String? = null) {
        val bundle = Bundle()
        bundle.putString("type", type)
        tag?.let {
            bundle.putString("tag", tag)
        }

        logEventWithBundle(App.getLocalizedResources(), AnalyticsEvent.app_notification_open, bundle)
    }

    /**
     * Each Argument becomes a string entry. If a key repeats, the last value wins because
     * putString overwrites.
     */
    fun logEventWithArguments(context: Context, event: AnalyticsEvent, vararg arguments: Argument) {
        val bundle = Bundle()
        for (argument in arguments) {
            bundle.putString(argument.key, argument.value)
        }
        logEventWithBundle(context, event, bundle)
    }

    fun logEventWithBundle(context: Context, event: AnalyticsEvent, bundle: Bundle) {

        logEventWithBundle(context, event.name, bundle)
    }

    /**
     * Does nothing when the user id is null or empty. Otherwise it sets the Firebase user id and
     * three properties, and mirrors them to Facebook when its SDK is initialized.
     */
    fun setUserProperties(context: Context, mySelf: MySelf) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        if (!TextUtils.isEmpty(mySelf.id)) {
            mFirebaseAnalytics.setUserId(mySelf.id)
            mFirebaseAnalytics.setUserProperty("gender", mySelf.gender.toString())
            // Example: Facebook bound and Google not bound gives "facebook".
            val bindStatus = if (mySelf.isFacebookBind && mySelf.isGoogleBind) {
                "both"
            } else if (mySelf.isFacebookBind && !mySelf.isGoogleBind) {
                "facebook"
            } else if (!mySelf.isFacebookBind && mySelf.isGoogleBind) {
                "google"
            } else "none"
            mFirebaseAnalytics.setUserProperty("bind_status", bindStatus)
//            baby_status有3种状态：
//            既没有孕状态，也不是已生：none
//            孕状态：is_pregnancy
//            已生：is_born
            val babyStatus = if (mySelf.baby?.isBorn == true) {
                "is_born"
            } else if (mySelf.baby?.isBorn == false) {
                "is_pregnancy"
            } else "none"
            mFirebaseAnalytics.setUserProperty("baby_status",
                    babyStatus)


            // Facebook gets the same three values as a bundle for this user id, and the result
            // goes to FacebookUserPropertyListener.
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger.setUserID(mySelf.id)
                val bundle = Bundle()
                bundle.putString("baby_status",
                        babyStatus)
                bundle.putString("bind_status", bindStatus)
                bundle.putString("gender", mySelf.gender.toString())
                AppEventsLogger.updateUserProperties(bundle, mySelf.id, FacebookUserPropertyListener)
            }


        }
    }

    /**
     * Goes by the code's decimal text: 503 is reported, 404 is not, and 5 or 5000 also pass this
     * check.
     */
    fun logServerError(context: Context, code: Int, url: String?) {
        val s = code.toString()
        if (s.startsWith("5")) {
            //上报
            val bundle = Bundle()
            bundle.putString("code", code.toString())
            // Only the URI path goes into the bundle, capped at 100 characters. If parsing throws,
            // the error is logged and the bundle keeps only the code.
            if (!TextUtils.isEmpty(url)) {
                var uri: Uri? = null
                try {
                    uri = Uri.parse(url)
                } catch (t: Throwable) {
                    DebugLog.logException(t)
                }
                uri?.let {
                    bundle.putString("url", truncateUrl(it.path))

                }
            }
            logEventWithBundle(context, AnalyticsEvent.nash_server_error, bundle)
        }

    }

    /**
     * Returns the receiver unchanged when it fits, otherwise its first maxLength characters, so
     * "abcdef".truncate(4) is "abcd".
     */
    private fun String.truncate(maxLength: Int): String {
        var result = this
        if (result.length > maxLength) {
            result = result.substring(0, maxLength)
        }
        return result
    }

    fun truncateEventName(event: String): String {
        return event.truncate(MAX_EVENT)
    }


}

/**
 * Lets any Context log an enum event directly through AnalyticsTracker.
 */
fun Context.logEvent(event: AnalyticsEvent) = AnalyticsTracker.logEvent(this, event)

fun Context.logEventWithArguments(event: AnalyticsEvent, vararg arguments: Argument) =
    AnalyticsTracker.logEventWithArguments(this, event, *arguments)
