/*
 * SERVER_URL and isNativeAdEnabled re-read AppConfig and AppUpdateConfig on every access and do
 * not cache. routeUrlBuilder returns a new builder on each call.
 */
package com.meltatec.teflylife.base

import android.net.Uri
import okhttp3.HttpUrl

/** AppConfig's values and the remote switches under the names their callers use. */
object AppConstants {
    val SERVER_URL: HttpUrl get() = AppConfig.serverUrl

    fun routeUrlBuilder(): Uri.Builder = AppConfig.newSchemeUriBuilder()
}

object AppSettings {
    fun isNativeAdEnabled(): Boolean = AppUpdateConfig.isDetailPageNativeAdEnabled()
}
