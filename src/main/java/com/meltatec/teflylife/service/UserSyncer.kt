/*
 * Pushes the stored user's pending profile changes, then the pending avatar image, to the server
 * through Api, and saves the user via RealmHelper after each success. sync is the only public
 * entry and runs both steps in that order. An unauthorized profile response is recorded in
 * isUnAuthorized, which stops the avatar step. Each step is driven by the isNeedSync or
 * isNeedSyncAvatar flag, and a flag is cleared only once the server returns data.
 */
package com.meltatec.teflylife.service

import android.text.TextUtils

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils

import java.io.File

import unnamed.RealmHelper
import com.meltatec.teflylife.data.model.avatarLocalPath
import com.meltatec.teflylife.data.model.avatarUrl
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.isNeedSync
import com.meltatec.teflylife.data.model.isNeedSyncAvatar
import com.meltatec.teflylife.data.model.name

class UserSyncer(
        private val api: Api,
        private val accountHelper: UserHelper
) {

    fun sync() {
        syncProfileAndAvatar()
    }

    private fun syncProfileAndAvatar() {
        // Nothing is synced when no local user is stored.
        val mySelf = accountHelper.loadMySelf() ?: return
        var isUnAuthorized = false
        if (mySelf.isNeedSync) {
            DebugLog.verbose(TAG, "sync user profile start ==========================================>")

            // toResult is used instead of getDataOrNull so that an unauthorized response can be
            // told apart from other failures.
            val resultViewState = RequestUtils.toResult(
                    api.updateUserProfile(mySelf.name, mySelf.getBirthdayString(), mySelf.gender.value))

            if (resultViewState.isUnauthorized) {
                DebugLog.debugTagged(TAG, "sync user request is unauthorized ")
                isUnAuthorized = true
            } else {
                val result = resultViewState.data
                // A null result leaves isNeedSync set, so the profile is sent again on the next
                // sync.
                if (result != null) {
                    mySelf.isNeedSync = false
                    RealmHelper.save(mySelf)
                }
            }
            DebugLog.verbose(TAG, "sync user profile end <==========================================")
        }

        // The avatar is only uploaded when the profile request was not rejected as unauthorized
        if (mySelf.isNeedSyncAvatar && !isUnAuthorized && !TextUtils.isEmpty(mySelf.avatarLocalPath)) {
            DebugLog.verbose(TAG, "sync user avatar start ==========================================>")
            val avatarFile = File(mySelf.avatarLocalPath)
            // A missing file leaves isNeedSyncAvatar set, so every later sync checks for the file
            // again.
            if (avatarFile.exists()) {
                val result =
                        RequestUtils.getDataOrNull(
                                api.updateUserAvatar(RequestUtils.createImagePart(avatarFile, "avatar")))
                if (result != null) {
                    val avatarLocalPath = mySelf.avatarLocalPath
                    if (avatarLocalPath != null) {
                        // Only files under the app's external cache directory are deleted; an
                        // avatar path outside it is left on disk.
                        if (avatarLocalPath.startsWith(App.getInstance().externalCacheDir?.path.toString())) {
                            File(mySelf.avatarLocalPath).delete()
                        }
                    }
                    mySelf.isNeedSyncAvatar = false

                    // The server's avatar URL replaces the local path, so later syncs skip the
                    // upload.
                    mySelf.avatarUrl = result.mySelf.avatarUrl
                    mySelf.avatarLocalPath = null
                    RealmHelper.save(mySelf)
                }
            }
            DebugLog.verbose(TAG, "sync user avatar end <==========================================")
        }
    }

    companion object {
        private const val TAG = "SyncService"
    }
}
