/*
 * Settings screen that wires each row to its action: account info (only when a stored user
 * exists), the privacy agreement page, the Wi-Fi-only upload switch, app update, notification
 * settings and language. The update arrow, the update click and the version label all depend on
 * AppUpdateConfig.updateForced. The Wi-Fi switch writes PostUploadSettings through its listener
 * and is restored from it in onPostCreate.
 */
package com.meltatec.teflylife.ui.discovery

import android.os.Bundle
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.LanguageHelper
import com.meltatec.teflylife.base.PostUploadSettings
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.startActivityOf
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.service.SyncService
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_setting.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class SettingActivity : ToolbarActivity() {
    /**
     * Read once when the activity is constructed, so a user stored later is not seen until the
     * screen is created again.
     */
    private val user: MySelf? = UserHelper.instance.loadMySelf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle(R.string.setting)

        layoutAccountInfo.setOnClickListener {
            // Without a stored user the tap does nothing, because AccountInfoActivity needs an
            // existing MySelf record.
            if (user != null)
                startActivityOf(this, AccountInfoActivity::class.java)
        }
        layoutPrivacyAgreement.setOnClickListener {
            AppNavigator.startWebView(
                this,
                "https://cdn-media-01.example/pages/EULA.html"
            )
        }

        // Only turning Wi-Fi-only on starts a sync; turning it off just stores the flag.
        switchWifi.setOnCheckedChangeListener { _, isChecked ->
            PostUploadSettings.isUploadOnlyWifi = isChecked
            //trigger a sync action
            if (isChecked)
                SyncService.start(this)
        }

        // With updateForced equal to 0 the arrow is hidden.
        setGoneWhen(ivUpdateArrow) {
            AppUpdateConfig.updateForced == 0
        }
        setOnThrottledClick(layoutAppUpdate) {
            // Only the values 1 and 2 open the update dialog; 0 or any other value makes the tap
            // do nothing.
            if (AppUpdateConfig.updateForced == 2 ||
                    AppUpdateConfig.updateForced == 1) {
                showUpdateDialog()
            }
        }
        // 2 and 1 mean that a newer version was detected
        if (AppUpdateConfig.updateForced == 2 ||
                AppUpdateConfig.updateForced == 1) {
            tvVersionName.setText(R.string.detected_new_version)
        } else {
            tvVersionName.text = "V4.2.2"
        }

        setOnThrottledClick(layoutNotification) {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.more_push_edit)
            AppNavigator.startNotificationSettings(this)
        }

        setOnThrottledClick(layoutChangeLan) {
            LanguageHelper.createLanguageDialog(this).show()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after the listener is attached in onCreate, so if it changes the switch state
        // the listener fires, and a stored true can start SyncService when the screen opens.
        switchWifi.isChecked = PostUploadSettings.isUploadOnlyWifi
    }
}
