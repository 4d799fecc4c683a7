/*
 * Decides whether the baby-fund activity and its dialog are shown, and stores invitation codes and
 * participation, keeping all state in the App's prefsHelper under fixed keys. shouldShowFundDialog
 * depends on shouldShowActivityFund. That check combines AppUpdateConfig flags, the invitation
 * status that saveFundInvitationCode sets to 1, and a cached new-user check. A pending invitation
 * code is stored separately and is only submitted when handlePendingInvitation is called with a
 * context.
 */
package com.meltatec.teflylife.base

import android.content.Context
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.createAt
import org.joda.time.Days
import org.joda.time.LocalDate
import unnamed.InvitationRouter

object FundActivityHelper {
    /**
     * The stored value acts as a cache with three states: 1 means new, 0 means not new, and -1
     * means not yet decided.
     */
    private fun isNewUser(): Boolean {
        val prefs = App.getComponent().prefsHelper
        val status = prefs.getInt("is_new_user_in_activity_fund", -1)
        if (status == 1) {
            return true
        } else if (status == 0) {
            return false
        } else {
            val me = UserHelper.getInstance().loadMySelf()
            if (me?.createAt != null) {
                val created = LocalDate(me.createAt)
                val now = LocalDate.now()
                // Fewer than three whole days counts as new: an account created two days ago gives
                // 2 < 3 and caches 1, while one created three days ago caches 0.
                return if (Days.daysBetween(created, now).days < 3) {
                    prefs.putInt("is_new_user_in_activity_fund", 1)
                    true
                } else {
                    prefs.putInt("is_new_user_in_activity_fund", 0)
                    false
                }
            }
        }
        // When there is no user or no createAt, false is returned without caching, so the check
        // runs again on the next call.
        return false
    }

    /**
     * A null or empty code removes the stored code but leaves the invitation status as it was.
     */
    fun saveFundInvitationCode(code: String?) {
        if (code.isNullOrEmpty()) {
            App.getComponent().prefsHelper.remove("fund_invitation_code")
        } else {
            val prefs = App.getComponent().prefsHelper
            prefs.putString("fund_invitation_code", code)
            setFundInvitationStatus(1)
        }
    }

    fun savePendingFundInvitationCode(code: String?) {
        if (code.isNullOrEmpty()) {
            App.getComponent().prefsHelper.remove("pending_fund_invitation_code")
        } else {
            val prefs = App.getComponent().prefsHelper
            prefs.putString("pending_fund_invitation_code", code)
        }
    }

    fun shouldShowActivityFund(): Boolean {
        // isActivityBabyFund alone is enough. Otherwise, the && chain checks isNewUser last, so
        // its cache is written only when the first two conditions hold.
        return if (AppUpdateConfig.isActivityBabyFund) {
            true
        } else {
            AppUpdateConfig.isActivityBabyFundSa && fundInvitationStatus > 0 && isNewUser()
        }
    }

    fun shouldShowFundDialog(): Boolean {
        if (!shouldShowActivityFund()) {
            return false
        }
        val prefs = App.getComponent().prefsHelper
        // The dialog shows at most twice: once on the first eligible call, and once more after two
        // days have passed.
        val count = prefs.getInt("fund_dialog_visit_count", 0)
        if (count == 0) {
            prefs.putInt("fund_dialog_visit_count", 1)
            prefs.putLong("fund_last_show_time", System.currentTimeMillis())
            return true
        } else if (count == 1) {
            val lastTime = prefs.getLong("fund_last_show_time", 0)
            // 2 * 24 * 3600 * 1000 is 172,800,000 ms, and the Long suffix makes the product a
            // Long.
            if (System.currentTimeMillis() - lastTime > 2 * 24 * 3600 * 1000L) {
                prefs.putInt("fund_dialog_visit_count", 2)
                return true
            }
        }
        return false
    }

    @JvmName("isParticipatedActivityFundValue")
    fun isParticipatedActivityFund(): Boolean = isParticipatedActivityFund

    val isParticipatedActivityFund: Boolean
        get() = App.getComponent().prefsHelper.getBoolean("is_user_participated_activity_fund", false)

    fun markParticipatedActivityFund() {
        App.getComponent().prefsHelper.putBoolean("is_user_participated_activity_fund", true)
    }

    val pendingFundInvitationCode: String?
        get() = App.getComponent().prefsHelper.getString("pending_fund_invitation_code")

    fun handlePendingInvitation(context: Context) {
        val code = pendingFundInvitationCode
        // The pending code stays stored after it is submitted, and only
        // savePendingFundInvitationCode with null or empty removes it.
        if (code != null) {
            InvitationRouter.submitInvitationCode(context, code)
        }
    }

    val fundInvitationStatus: Int
        get() = App.getComponent().prefsHelper.getInt("fund_invitation_is_received", -1)

    fun setFundInvitationStatus(status: Int) {
        App.getComponent().prefsHelper.putInt("fund_invitation_is_received", status)
    }
}
