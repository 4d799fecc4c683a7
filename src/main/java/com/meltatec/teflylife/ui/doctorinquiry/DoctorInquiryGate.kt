/*
 * Decides whether the current user may post or use doctor inquiries, from remote config values,
 * the user's role and a stored flag. canPostInquiry is the core check. It rejects the user when
 * the enable value is 0 or less, or when the user is a doctor. Otherwise it accepts once the flag
 * is set, or sets the flag and logs an event when the post ratio is positive. The other methods
 * combine this result with the role check or the flag.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import com.meltatec.teflylife.App
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.roleGroup

object DoctorInquiryGate {
    fun canPostInquiry(): Boolean {
        if (AppUpdateConfig.sharedInstance.getActivityDoctorInquiryEnable() <= 0) {
            return false
        }
        val preferences = InquiryPreferences()
        if (UserHelper.getInstance().loadMySelf()?.roleGroup == "doctor") {
            return false
        }
        // Once the flag is set, the ratio is no longer consulted. The analytics event is logged
        // only on the call that first sets the flag.
        if (preferences.isPostInquiryShown()) {
            return true
        }
        val canPost = AppUpdateConfig.sharedInstance.getPostDoctorInquiryRatio() > 0
        if (canPost) {
            preferences.markPostInquiryShown()
            AnalyticsTracker.logEvent(App.INSTANCE,AnalyticsEvent.can_post_doc_inquiry)
        }
        return canPost
    }

    fun hasInquiryQuota(): Boolean {
        return AppUpdateConfig.sharedInstance.getActivityDoctorInquiryEnable() > 0
    }

    fun canUseInquiry(): Boolean {
        val preferences = InquiryPreferences()
        // Unlike canPostInquiry, this accepts doctors and users whose flag is already set even
        // when the enable value is 0 or less.
        return canPostInquiry() || UserHelper.getInstance().loadMySelf()?.roleGroup == "doctor" || preferences.isPostInquiryShown()
    }

    fun isDoctorInquiryAllowed(): Boolean {
        return canPostInquiry() || UserHelper.getInstance().loadMySelf()?.roleGroup == "doctor"
    }
}
