/*
 * Stores doctor-inquiry state in a private SharedPreferences file. It keeps two one-way boolean
 * flags, which are only ever set to true, and a growing comma-joined string of inquiry ids whose
 * over tip was shown. Writes use apply.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.content.Context
import android.content.SharedPreferences
import com.meltatec.teflylife.App

typealias DoctorInquirySharedPreferencesHelper = InquiryPreferences

/** Doctor inquiry 相关的 SharedPreferences 持久化助手 */
class InquiryPreferences {
    /**
     * The getter looks the file up through the application instance on every access instead of
     * keeping a reference.
     */
    private val preferences: SharedPreferences
        get() = App.INSTANCE.getSharedPreferences(
            "doctor_inquiry_shared_preference",
            Context.MODE_PRIVATE
        )

    fun isAgreementShown(): Boolean {
        return preferences.getBoolean(KEY_HAS_SHOWN_AGREEMENT, false)
    }

    fun markAgreementShown() {
        preferences.edit().putBoolean(KEY_HAS_SHOWN_AGREEMENT, true).apply()
    }

    fun isPostInquiryShown(): Boolean {
        return preferences.getBoolean(KEY_POST_INQUIRY_SHOWN, false)
    }

    fun markPostInquiryShown() {
        preferences.edit().putBoolean(KEY_POST_INQUIRY_SHOWN, true).apply()
    }

    fun getShownOverTipIds(): String? {
        return preferences.getString(KEY_SHOWN_OVER_TIP_IDS, null)
    }

    fun addOverTipId(id: String) {
        val current = getShownOverTipIds()
        // The first call stores ",id", and each later call appends another entry. No duplicate
        // check is made here; callers test membership first.
        val updated = (current ?: "") + "," + id
        preferences.edit().putString(KEY_SHOWN_OVER_TIP_IDS, updated).apply()
    }

    companion object {
        private const val KEY_HAS_SHOWN_AGREEMENT = "has_showed_doctor_inquiry_agreement"
        private const val KEY_POST_INQUIRY_SHOWN = "post_doctor_inquiry_show"
        private const val KEY_SHOWN_OVER_TIP_IDS = "has_showed_doctor_inquiry_over"
    }
}
