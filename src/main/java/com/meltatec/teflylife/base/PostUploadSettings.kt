package com.meltatec.teflylife.base

import com.meltatec.teflylife.App
import com.meltatec.teflylife.utils.putBoolean2

object PostUploadSettings {
    /**
     * Defaults to true, so uploads stay Wi-Fi-only until false is stored under the same key.
     */
    fun isUploadOnlyWifi(): Boolean {
        return App.getInstance().hasActivityStarted().getBoolean("is_upload_post_only_wifi", true)
    }

    fun setUploadOnlyWifi(onlyWifi: Boolean) {
        App.getInstance().hasActivityStarted().putBoolean2("is_upload_post_only_wifi", onlyWifi)
    }
}
