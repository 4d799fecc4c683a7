/*
 * Adds device and locale query parameters and a user token header to outgoing OkHttp requests, and
 * creates an anonymous user first when a request needs authorization but no token is stored. The
 * first thread to find the token missing wins a shared flag, closes a shared condition variable,
 * posts the creation request and then sends its own request. Every other tokenless thread waits up
 * to thirty seconds on that variable, then sends its request or gets a locally built 401. Failed
 * responses are logged to analytics, and a 401 whose JSON status is 3 opens an empty activity.
 */
package com.meltatec.teflylife.data

import android.os.Build
import android.os.ConditionVariable
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.LocaleContextWrapper
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.getAndroidId
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.MySelfResult
import com.meltatec.teflylife.data.model.token
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.token
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

class UserTokenInterceptor(private val gson: Gson, private val accountHelper: UserHelper) :
    Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response? {

        val tokenBeforeRequest = accountHelper.getUserToken()

        if (requiresOauth(chain) && TextUtils.isEmpty(tokenBeforeRequest)) {
            // Only one thread can switch the flag from false to true, so exactly one caller
            // performs creation while the others take the waiting branch.
            val isFirstThread = creatingUser.compareAndSet(false, true)

            if (isFirstThread) {
                DebugLog.verbose(logTag, "start create user, lock request")
                // Closing the variable makes later block calls wait until the finally clause
                // reopens it.
                userCreateLock.close()
                try {
                    val response: Response?
                    if (createAnonymousUser(chain)) {
                        response = proceed(chain, false)
                    } else {
                        response = buildUnauthorizedResponse(chain)
                    }
                    return response
                } finally {
                    // Reopening in finally releases the waiting threads even if creation throws,
                    // and clearing the flag lets a later tokenless request try creation again.
                    userCreateLock.open()
                    creatingUser.set(false)
                }
            } else {
                DebugLog.error(logTag, "block request: " + chain.request().url())
                // block returns false after 30000 ms, so a waiter throws instead of sending a
                // request that has no token.
                if (!userCreateLock.block(30 * 1000L)) {
                    DebugLog.debugTagged(logTag, "block time out")
                    throw IllegalStateException("wait for create user time out")
                }
                DebugLog.error(logTag, "block open: " + chain.request().url())

                // Waiters cannot see the creator's result, so they read the login state the
                // creator left behind.
                val hasError = !accountHelper.isLoggedIn()
                val response: Response?
                if (hasError) {
                    DebugLog.error(logTag, "user not created...")
                    response = buildUnauthorizedResponse(chain)
                } else {
                    DebugLog.error(logTag, "user created...")
                    response = proceed(chain, true)
                }
                return response
            }
        }
        // Requests with the skip-oauth header, or sent while a token exists, skip the creation
        // logic.
        return proceed(chain, true)
    }

    private fun createAnonymousUser(chain: Interceptor.Chain): Boolean {
        DebugLog.verbose(logTag, "Create anonymous user ...")
        // If a token appeared in the meantime this returns false, and the caller answers with the
        // synthetic 401.
        if (accountHelper.hasUserToken()) {
            return false
        }

        // The creation call goes to serverUrl2 rather than the original request's host, and
        // carries the same reserved parameters.
        val urlBuilder = AppConfig.serverUrl2.newBuilder()
        urlBuilder.addPathSegments("api/v1/users/create_anonymous_user.json")

        addReservedParams(urlBuilder)

        val bodyBuilder = FormBody.Builder()
        bodyBuilder.add("device_unique_id", getAndroidId(App.instance))

        val formBody = bodyBuilder.build()
        val url = urlBuilder.build()

        DebugLog.verbose(logTag, "Create user url: " + url)
        val request = Request.Builder()
            .post(formBody)
            .url(url)
            .build()
        var response: Response? = null
        try {
            // Network exceptions are only logged, so response stays null and the method returns
            // false.
            response = chain.proceed(request)
        } catch (e: Exception) {
            DebugLog.logException(e)
        }

        if (response != null && response.isSuccessful) {
            DebugLog.verbose(logTag, "Create user success")
            var result:MySelfResult? = null
            try {
                val body = response.body()
                if (body != null) {
                    // string() reads and consumes the body, and a JSON parse failure here is not
                    // caught.
                    result = gson.fromJson<MySelfResult>(
                        body.string(),
                        MySelfResult::class.java
                    )
                }
            } catch (e: IOException) {
                DebugLog.logException(e)
                DebugLog.debugTagged(logTag, "get user from request body error: " + e.message)
            }

            if (result != null) {
                // The token is saved only when present, but the user is still written to Realm and
                // the method still returns true.
                if (result.mySelf.token != null) {
                    accountHelper.saveMySelf(result.mySelf)
                }

                val existUser = accountHelper.loadMySelf()
                if (existUser == null) {
                    RealmHelper.save(result.mySelf)
                } else {
                    // An existing local user's uuid is copied onto the new record before it is
                    // saved.
                    result.mySelf.uuid = existUser.uuid
                    RealmHelper.save(result.mySelf)
                }

                return true
            }
        }
        return false
    }

    /**
     * No network call happens here; the body is a serialized BaseResult with status 401, so
     * callers can parse it like a server error.
     */
    private fun buildUnauthorizedResponse(chain: Interceptor.Chain): Response {
        val builder = Response.Builder()
        builder.request(chain.request())
        builder.protocol(Protocol.HTTP_1_1)
        builder.code(401)
        val baseResult = BaseResult()
        baseResult.error = ResourceUtils.getString3(R.string.default_http_error_message)
        baseResult.status = 401
        builder.body(
            ResponseBody.create(
                MediaType.parse("application/json"),
                gson.toJson(baseResult)
            )
        )
        builder.message(ResourceUtils.getString3(R.string.default_http_error_message))
        return builder.build()
    }

    private fun requiresOauth(chain: Interceptor.Chain): Boolean {
        val headerValue = chain.request().header("skip-oauth")
        // This is true unless the header is exactly "true", so a value such as "TRUE" or "1" still
        // requires authorization.
        return TextUtils.isEmpty(headerValue) || headerValue != "true"
    }

    // Without proceedDirectly the request runs through runSafelyForResult, which may yield null
    private fun proceed(chain: Interceptor.Chain, proceedDirectly: Boolean): Response? {

        // Even after the creation step, a request that needs a token and has none is answered
        // locally with 401.
        if (requiresOauth(chain) && !accountHelper.hasUserToken()) {
            DebugLog.debugTagged(logTag, "User token is NULL, exit")
            return buildUnauthorizedResponse(chain)
        }

        val urlBuilder = chain.request().url().newBuilder()

        addReservedParams(urlBuilder)

        val url = urlBuilder.build()

        val builder = chain.request().newBuilder()
        // Requests with skip-oauth still get the reserved parameters but never the token header.
        if (accountHelper.hasUserToken() && requiresOauth(chain)) {
            accountHelper.getUserToken()?.let { token ->
                builder.header("reserved-user-token", token)
            }
        }
        builder.url(url)
        val request = builder.build()

        val response: Response?
        if (proceedDirectly) {
            response = chain.proceed(request)
        } else {
            response = runSafelyForResult { chain.proceed(request) }
        }

        // A null result from runSafelyForResult skips the analytics and 401 handling.
        if (response != null && !response.isSuccessful) {
            AnalyticsTracker.logEventWithArguments(
                App.instance, AnalyticsEvent.http_error,
                Argument("url", response.request().url().encodedPath()),
                Argument("code", response.code().toString())
            )

            if (response.code() == 401 && accountHelper.hasUserToken()) {

                // peekBody copies the whole body without consuming it, so the caller can still
                // read the response.
                val body = response.peekBody(Long.MAX_VALUE)
                var result: BaseResult? = null
                if (body != null) {
                    result = try {
                        gson.fromJson(
                            body.string(),
                            BaseResult::class.java
                        )
                    } catch (e: JsonParseException) {
                        null
                    }
                }
                // A 401 whose body has status 3 opens an empty activity; an unparseable body or
                // any other status does nothing.
                if (result != null && result.status == 3) {
                    App.instance.openEmptyActivity()
                }
            }
        }

        return response
    }

    private fun addReservedParams(urlBuilder: HttpUrl.Builder) {
        // addQueryParameter appends rather than replaces, so a parameter already present in the
        // URL would appear twice.
        urlBuilder.addQueryParameter("reserved_device_app_version", "4.2.2")
        urlBuilder.addQueryParameter("reserved_device_os_version", Build.VERSION.RELEASE)
        urlBuilder.addQueryParameter("reserved_device_os_type", "android")
        urlBuilder.addQueryParameter(
            "reserved_selected_language",
            LocaleContextWrapper.getLocale(App.instance).language
        )
        urlBuilder.addQueryParameter("reserved_device_model", Build.MODEL)
        urlBuilder.addQueryParameter("reserved_device_unique_id", getAndroidId(App.instance))

        // The guid is added only once a user id is known, so it is absent before the first
        // anonymous user is created.
        val userGuid = accountHelper.getUserId()
        if (userGuid != null) {
            urlBuilder.addQueryParameter("reserved_user_guid", userGuid)
        }

    }


    companion object {

        /**
         * Companion state is shared by all interceptor instances, and the variable starts open, so
         * block returns at once when no creation is running.
         */
        private val userCreateLock = ConditionVariable(true)
        private val creatingUser = AtomicBoolean(false)
        private val logTag = UserTokenInterceptor::class.java.simpleName
    }
}
