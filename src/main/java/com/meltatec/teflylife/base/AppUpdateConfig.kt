/*
 * Reads app settings from Firebase Remote Config: update prompts, ad switches, feature flags and
 * links, with JSON values parsed through Gson. fetchRemoteConfig or initRemoteConfig must fetch
 * and activate values before the getters can see them. Until then, the getters return the library
 * defaults: an empty string or 0. Each getter reads the active config on every call, so results
 * can change after a later activation. A private "app_update_config" SharedPreferences file holds
 * the versions the user declined and the bad-request time threshold.
 */
package com.meltatec.teflylife.base

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.LastVersion
import com.meltatec.teflylife.utils.DebugLog

object AppUpdateConfig {

    @JvmField
    val instance = this

    val sharedInstance get() = this

    /** The custom ad's action (custom_ad_config's link), which SplashAdLauncher.openAd opens; null without one. */
    val customAdContent: String?
        get() = getCustomAdConfig().action
    
    private fun getUpdatePreferences(): SharedPreferences = App.instance.getSharedPreferences("app_update_config", Context.MODE_PRIVATE)

    /**
     * Fetches with a 3600-second cache expiration and activates only on success, but calls the
     * callback either way. The listener is bound to the activity, so if the activity stops before
     * the fetch completes, the listener is removed and the callback never runs.
     */
    fun fetchRemoteConfig(activity: Activity, callback: (() -> Unit)?) {
        runSafely {
            FirebaseApp.initializeApp(activity.applicationContext)
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // 加载
            val cacheExpiration = 3600L
            firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity) {
                if (it.isSuccessful) firebaseRemoteConfig.activateFetched()
                callback?.invoke()
            }
        }
    }

    fun isActivityBabyFund(): Boolean {
        return FirebaseRemoteConfig.getInstance().getString("activity_baby_fund") == "1"
    }

    fun isActivityBabyFundSa(): Boolean {
        return FirebaseRemoteConfig.getInstance().getString("activity_baby_fund_sa") == "1"
    }

    /**
     * If custom_ad_config is blank or runSafelyForResult gives null, this returns a default
     * CustomAdData, so callers never get null.
     */
    fun getCustomAdConfig(): CustomAdData {
        val configJson = FirebaseRemoteConfig.getInstance().getString("custom_ad_config")
        if (!configJson.isNullOrBlank()) {
            val customAdData = runSafelyForResult {
                App.appComponent.gson.fromJson(configJson, CustomAdData::class.java)
            }
            if (customAdData != null) {
                return customAdData
            }
        }
        return CustomAdData()
    }

    /** 反馈链接 */
    fun getFeedbackLink(): String {
        return FirebaseRemoteConfig.getInstance().getString("feedback_link")
    }

    /**
     * Uses the same fallback as getCustomAdConfig, applied to last_version_config and LastVersion.
     */
    fun getLastVersion(): LastVersion {
        val configJson = FirebaseRemoteConfig.getInstance().getString("last_version_config")
        DebugLog.verbose("FirebaseRemoteConfig", "last_version_config: $configJson")
        if (!configJson.isNullOrBlank()) {
            val model = runSafelyForResult {
                App.appComponent.gson.fromJson(configJson, LastVersion::class.java)
            }
            if (model != null) {
                return model
            }
        }
        return LastVersion()
    }

    /** AE转链接口是否关闭(0: 关闭, 1: 开启) */
    fun isAeWebbackDisabled(): Boolean {
        // A missing key reads as 0, so the AE interface counts as disabled until a nonzero value
        // is activated.
        return FirebaseRemoteConfig.getInstance().getLong("open_ae_webback_config") == 0L
    }

    fun getActivityDoctorInquiryEnable(): Long {
        return FirebaseRemoteConfig.getInstance().getLong("activity_doctor_inquiry_enable")
    }

    fun getPostDoctorInquiryRatio(): Long {
        return FirebaseRemoteConfig.getInstance().getLong("post_doctor_inquiry_ratio")
    }

    fun isAliexpressEnabled(): Boolean {
        return FirebaseRemoteConfig.getInstance().getLong("open_aliexpress_config") == 1L
    }

    /** 详情底部广告开关 */
    fun isDetailPageNativeAdEnabled(): Boolean {
        return FirebaseRemoteConfig.getInstance().getLong("detail_page_native_ad_config") == 1L
    }

    /**
     * 获取应用更新内容
     */
    fun getUpdateContent(): String {
        return FirebaseRemoteConfig.getInstance().getString("update_content")
    }

    fun getUpdateForced(): Int {
        // An unset key reads as an empty string and maps to 0, as does any other value such as
        // "3".
        return when (FirebaseRemoteConfig.getInstance().getString("update_forced")) {
            "1" -> 1 // 非强制更新
            "2" -> 2 // 强制更新
            else -> 0 // 无更新
        }
    }

    /**
     * 获取应用更新副标题
     */
    fun getUpdateSubtitle(): String {
        return FirebaseRemoteConfig.getInstance().getString("update_subtitle")
    }

    /**
     * 获取应用更新标题
     */
    fun getUpdateTitle(): String? {
        return FirebaseRemoteConfig.getInstance().getString("update_title")
    }

    /**
     * 判断app更新是否强制
     */
    fun isForcedUpdate(): Boolean {
        return getUpdateForced() == 2
    }

    /**
     * 判断是否存在更新
     */
    fun isUpdateRequired(): Boolean {
        // Each check reads the config again. Example: with update_forced "1" and latest_version
        // "2.3.0", once reject_update_2.3.0 is stored this returns false. When latest_version
        // becomes "2.4.0", the key differs and this returns true again.
        if (getUpdateForced() == 0) return false // 不需要更新
        if (getUpdateForced() == 2) return true // 强制更新
        if (getUpdateForced() == 1) {
            val latestVersion = FirebaseRemoteConfig.getInstance().getString("latest_version")
            if (!latestVersion.isNullOrBlank()) {
                return !isUpdateRejected(latestVersion) // 未拒绝该版本时提示更新
            }
        }
        return false
    }

    /**
     * 拒绝更新, 记录拒绝状态
     */
    fun rejectLatestUpdate() {
        // The rejection is stored under the exact version string, so it only hides the optional
        // prompt for that version. Nothing is stored when latest_version is blank.
        val latestVersion = FirebaseRemoteConfig.getInstance().getString("latest_version")
        if (!latestVersion.isNullOrBlank()) {
            getUpdatePreferences()
                .edit().putBoolean("reject_update_$latestVersion", true).apply()
        }
    }

    fun isShowAd(): Boolean {
        val isShowAd = FirebaseRemoteConfig.getInstance().getLong("is_show_ad")
        DebugLog.verbose("FirebaseRemoteConfig", "is_show_ad: $isShowAd")
        return isShowAd == 1L
    }

    // 坏请求时间阈值，毫秒，默认4000毫秒
    val badRequestTimeThreshold: Long = getUpdatePreferences().getLong("bad_request_time_threshold", 4000L)

    /**
     * Uses the same fetch as fetchRemoteConfig, but with the application context, an unscoped
     * listener and no callback. Getters return the previous values until the background activation
     * completes.
     */
    fun initRemoteConfig() {
        runSafely {
            FirebaseApp.initializeApp(App.instance)
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // 加载
            val cacheExpiration = 3600L
            firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener { task ->
                    DebugLog.verbose("ddd", "firebaseRemoteConfig fetched")
                    if (task.isSuccessful) firebaseRemoteConfig.activateFetched()
                }
        }
    }

    private fun isUpdateRejected(latestVersion: String): Boolean {
        return getUpdatePreferences().getBoolean("reject_update_$latestVersion", false)
    }

    val isForcedUpdate: Boolean
        @JvmName("isForcedUpdateValue") get() = isForcedUpdate()

    val updateForced: Int
        @JvmName("updateForcedValue") get() = getUpdateForced()

    val updateTitle: String?
        @JvmName("updateTitleValue") get() = getUpdateTitle()

    val updateSubtitle: String
        @JvmName("updateSubtitleValue") get() = getUpdateSubtitle()

    val updateContent: String
        @JvmName("updateContentValue") get() = getUpdateContent()

    val customAdConfig: CustomAdData
        @JvmName("customAdConfigValue") get() = getCustomAdConfig()

    val feedbackLink: String
        @JvmName("feedbackLinkValue") get() = getFeedbackLink()

    val isAliexpressEnabled: Boolean
        @JvmName("isAliexpressEnabledValue") get() = isAliexpressEnabled()

    val isActivityBabyFund: Boolean
        @JvmName("isActivityBabyFundValue") get() = isActivityBabyFund()

    val isActivityBabyFundSa: Boolean
        @JvmName("isActivityBabyFundSaValue") get() = isActivityBabyFundSa()
}
