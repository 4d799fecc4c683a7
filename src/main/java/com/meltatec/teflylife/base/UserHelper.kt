/*
 * Keeps the signed-in user's state: the MySelf record in Realm through RealmHelper, and the token,
 * id and flags in SharedPreferences. saveMySelf is the main write path. It stores the record and
 * token, registers the id with Facebook, Firebase and Adjust, and then starts the Google ad id
 * upload. Being logged in depends only on a MySelf row existing, not on a stored token. The shared
 * instance comes from the App component, and the bound ad id is kept in the App's prefsHelper
 * rather than in this instance's prefs.
 */
package com.meltatec.teflylife.base

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.loginBindings
import com.meltatec.teflylife.data.model.needSync
import com.meltatec.teflylife.data.model.needSyncAvatar
import com.meltatec.teflylife.data.model.token
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.onesignal.OneSignalUtils
import com.meltatec.teflylife.utils.subscribeResult
import io.realm.Realm
import unnamed.RealmHelper

class UserHelper(private val prefs: SharedPreferences) {

    /**
     * The empty record saved here makes isLoggedIn true from then on.
     */
    fun createLocalMySelf(): MySelf {
        DebugLog.error(TAG, "********** create my self local!!! **********")
        return MySelf().also { myself ->
            RealmHelper.save(myself)
        }
    }

    val userId: String? get() = prefs.getString(KEY_USER_ID, null)

    @JvmName("userIdValue")
    fun getUserId(): String? = userId

    fun loadMySelf(): MySelf? = RealmHelper.queryFirst(MySelf())

    val mySelf: MySelf?
        @JvmName("mySelfValue") get() = loadMySelf()

    fun getMySelf(): MySelf? = loadMySelf()

    /**
     * The result belongs to the given Realm, so it can only be used while that Realm is open.
     */
    fun queryMySelf(realm: Realm): MySelf? = realm.where(MySelf::class.java).findFirst()

    val userToken: String?
        get() = prefs.getString(KEY_USER_TOKEN, null)

    @JvmName("userTokenValue")
    fun getUserToken(): String? = userToken

    fun hasUserToken(): Boolean {
        val token = userToken
        // A blank token counts the same as no token.
        return !(token == null || token.isBlank())
    }

    fun isLoggedIn(): Boolean = loadMySelf() != null

    val isLoggedIn: Boolean
        @JvmName("isLoggedInValue") get() = isLoggedIn()

    fun hasThirdPartyLogin(): Boolean {
        val me = loadMySelf()
        // Null bindings count as false, and otherwise either the facebook or the google flag is
        // enough.
        return me != null && me.loginBindings?.let { it.facebook || it.google } == true
    }

    @SuppressLint("CommitPrefEdits")
    private fun saveUserToken(token: String) {
        // commit() writes synchronously, so the token is on disk before saveMySelf goes on.
        prefs.edit().putString(KEY_USER_TOKEN, token).commit()
    }

    @SuppressLint("CommitPrefEdits")
    private fun saveUserId(id: String) {
        prefs.edit().putString(KEY_USER_ID, id).commit()
    }

    fun saveMySelf(mySelf: MySelf) {
        // The sync flags are cleared before saving, so the stored record is marked as synced.
        mySelf.needSync = false
        mySelf.needSyncAvatar = false
        mySelf.token?.let {
            saveUserToken(it)
        }
        // The login bindings are saved on their own before the parent record.
        mySelf.loginBindings?.let {
            RealmHelper.save(it)
        }
        RealmHelper.save(mySelf)
        // The id registrations are skipped entirely when the record has no id.
        mySelf.id?.let {
            // save login info
            saveUserId(it)
            AppEventsLogger.setUserID(it)
            FirebaseAnalytics.getInstance(App.getInstance()).setUserId(it)
            Adjust.addSessionCallbackParameter(KEY_USER_ID, it);
        }
        if (mySelf.token != null) OneSignalUtils.sendUserId()
        // After any saveMySelf, uploadFacebookId sends nothing, because nothing in this class sets
        // the flag back to true.
        setNeedUploadFacebookId(false)
        fetchGoogleAdId()
    }

    fun uploadFacebookId(fbId: String) {
        // The flag defaults to true when unset, and it is cleared only when the server replies
        // with status 0.
        if (needUploadFacebookId()) {
            App.getInstance().api.updateFacebookId(fbId).subscribeResult({
                if (it.status == 0) {
                    setNeedUploadFacebookId(false)
                }
            })
        }
    }

    fun fetchGoogleAdId() {
        // Runs only while no ad id is bound and a user exists. Because the id is saved only after
        // a successful upload, a failed upload is tried again on the next call.
        if (boundAdid == null && isLoggedIn()) {
            Adjust.getGoogleAdId(App.getInstance()) { googleAdId ->
                if (googleAdId != null) {
                    App.getInstance().api.uploadGoogleAdid(googleAdId).subscribeResult({
                        saveBoundAdid(googleAdId)
                    })
                }
            }
        }
    }


    private fun needUploadFacebookId(): Boolean = prefs.getBoolean(KEY_UPLOAD_FACEBOOK_ID, true)

    private fun setNeedUploadFacebookId(need: Boolean) {
        prefs.edit().putBoolean(KEY_UPLOAD_FACEBOOK_ID, need).apply()
    }

    fun bindPushService(fbUserId: String) {
        // The bound flag becomes true only on a successful result.
        App.getInstance().api.registerPushService(fbUserId).subscribeResult({
            setBindPushService(true)
        })
    }

    val isBindPushService: Boolean
        get() = prefs.getBoolean(KEY_USER_BIND_PUSH_SERVICE, false)

    @JvmName("isBindPushServiceValue")
    fun isBindPushService(): Boolean = isBindPushService

    fun setBindPushService(isBind: Boolean) {
        prefs.edit().putBoolean(KEY_USER_BIND_PUSH_SERVICE, isBind).apply()
    }

    companion object {
        private var TAG = "UserHelper"
        private const val KEY_USER_TOKEN = "user_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_BIND_PUSH_SERVICE = "is_user_bind_push_service"
        private const val KEY_UPLOAD_FACEBOOK_ID = "need_upload_facebook_id"
        private const val KEY_USER_BIND_ADID = "user_bind_adid"

        val instance: UserHelper
            @JvmName("instanceValue") get() = getInstance()

        fun instance(): UserHelper = getInstance()

        fun getInstance(): UserHelper {
            return App.getComponent().userHelper
        }

        /**
         * Reads the App's prefsHelper, which may not be the same store as this instance's prefs.
         */
        val boundAdid: String? get() = App.getComponent().prefsHelper.getString(KEY_USER_BIND_ADID, null)

        fun saveBoundAdid(adid: String) {
            App.getComponent().prefsHelper.putString(KEY_USER_BIND_ADID, adid)
        }

        /** The push service's token of this device; null while Firebase gives none. */
        fun getDeviceToken(): String? = runSafelyForResult { FirebaseInstanceId.getInstance().token }

    }

}
