/*
 * Keeps whether post uploads are limited to Wi-Fi in one preference, which reads as true when
 * never saved. The property only forwards to the two functions, and its @JvmName accessors stop
 * them clashing with those functions on the JVM.
 */
package com.meltatec.teflylife.base

import com.meltatec.teflylife.App
import com.meltatec.teflylife.utils.putBoolean2

object PostUploadSettings {
    fun isUploadOnlyWifi(): Boolean {
        return App.getComponent().prefsHelper.getBoolean("is_upload_post_only_wifi", true)
    }

    fun setUploadOnlyWifi(onlyWifi: Boolean) {
        App.getComponent().prefsHelper.putBoolean2("is_upload_post_only_wifi", onlyWifi)
    }

    var isUploadOnlyWifi: Boolean
        @JvmName("isUploadOnlyWifiValue") get() = isUploadOnlyWifi()
        @JvmName("setUploadOnlyWifiValue") set(value) = setUploadOnlyWifi(value)
}
