/*
 * Holds app-wide settings taken from string resources, the screen size and a base server address.
 * Every URL helper starts from createServerUrl and adds its own path segments or query to a fresh
 * copy, so helpers never affect each other. Only serverUrl is fixed, once, when the object is
 * first touched. The screen-based sizes also read App.instance at that moment, so the application
 * must exist before first use.
 */
package com.meltatec.teflylife.base

import android.net.Uri
import com.meltatec.teflylife.App
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import okhttp3.HttpUrl

object AppConfig {

    // 超链接scheme；
    val appSchema = StringUtils.getString(R.string.app_schema)
    val appSchemaHost = StringUtils.getString(R.string.app_schema_host);

    // AppId
    fun getAppId(): String {
        return "YOUR_APP_ID"
    }

    /**
     * The JvmName renames the getter, because its default JVM name getAppId would clash with the
     * function above.
     */
    val appId: String
        @JvmName("appIdValue") get() = getAppId()

    val reasonToInviteUrl: String
        @JvmName("reasonToInviteUrlValue") get() = getReasonToInviteUrl()

    /**
     公共正则表达式：电话号码（带国际区号）
     */
    var phoneRegex = "\\+(9[976]\\d|8[987530]\\d|6[987]\\d|5[90]\\d|42\\d|3[875]\\d|" +
            "2[98654321]\\d|9[8543210]|8[6421]|6[6543210]|5[87654321]|" +
            "4[987654310]|3[9643210]|2[70]|7|1)\\d{1,14}$"
    /**
     * One fifth of the screen width in pixels, fixed at first access: a 1080-pixel-wide screen
     * gives 216.
     */
    val itemSize: Int = (AppUtils.getScreenWidth(App.instance) / 5)
    private val thirdScreenWidth: Int = AppUtils.getScreenWidth(App.instance) / 3

    val serverUrl: HttpUrl

    init {
        serverUrl = createServerUrl()
        val serverUrlBuilder = serverUrl.newBuilder();
        serverUrlBuilder.addPathSegments("api/v1/")
        serverUrlBuilder.build()!!
    }

    val serverUrl2: HttpUrl
        /**
         * Unlike serverUrl, this parses the base again on every read, so a changed system property
         * takes effect.
         */
        @JvmName("serverUrl2") get() = createServerUrl()

    fun getServerUrl2(): HttpUrl = createServerUrl()

    /**
     * API的根路径；
     */
    fun getApiV1Url(): String {
        val serverUrlBuilder = createServerUrl().newBuilder();
        serverUrlBuilder.addEncodedPathSegment("api")
        serverUrlBuilder.addEncodedPathSegment("v1")

        return serverUrlBuilder.build().toString()
    }

    fun getShareAppUrl(): String {
        val serverUrlBuilder = createServerUrl().newBuilder();
        serverUrlBuilder.addPathSegment("share_app")
        serverUrlBuilder.addQueryParameter("v", "1")

        return serverUrlBuilder.build().toString()
    }


    /**
     * Starts a deep-link Uri from the configured scheme and host; callers add the path and query
     * themselves.
     */
    fun newSchemeUriBuilder(): Uri.Builder {

        return Uri.Builder().scheme(AppConfig.appSchema).authority(AppConfig.appSchemaHost)
    }

    /**
     * Each caller gets a freshly parsed base URL, so builders never share path or query state. The
     * system property teflylife.server.url overrides the host; !! throws if the URL fails to parse.
     */
    private fun createServerUrl(): HttpUrl {
        val urlStr = System.getProperty("teflylife.server.url", "https://api.service.example/")
        return HttpUrl.parse(urlStr)!!;
    }

    fun getFollowOtherBabyUrl(): String {
        val serverUrlBuilder = createServerUrl().newBuilder();
        serverUrlBuilder.addPathSegment("follow_other_baby")
        return serverUrlBuilder.build().toString()
    }

    fun getReasonToInviteUrl(): String {
        val serverUrlBuilder = createServerUrl().newBuilder();
        serverUrlBuilder.addPathSegment("reason_to_invite_others")
        return serverUrlBuilder.build().toString()
    }

    fun getInvitationInfoUrl(): String {
        val serverUrlBuilder = createServerUrl().newBuilder();
        serverUrlBuilder.addPathSegment("invitation_info")
        return serverUrlBuilder.build().toString()
    }
}
