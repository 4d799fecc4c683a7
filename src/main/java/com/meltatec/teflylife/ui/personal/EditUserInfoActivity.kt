/*
 * Shows the signed-in user's profile (avatar, name, gender and birthday) from a Realm-backed
 * MySelf record and lets the user edit each field. onCreate opens a Realm, loads the record, draws
 * it once with refreshViews and then registers a change listener, so every later transaction on
 * the record redraws the views. The avatar, birthday and gender edits each write inside a Realm
 * transaction that also sets needSync or needSyncAvatar, then log an analytics event. The
 * ImagePicker depends on this activity forwarding its result, permission and saved-state callbacks
 * to it, and onDestroy removes the listener before closing the Realm.
 */
package com.meltatec.teflylife.ui.personal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.startActivityOf
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.avatarLocalPath
import com.meltatec.teflylife.data.model.avatarUrl
import com.meltatec.teflylife.data.model.birthDayAsLocalDate
import com.meltatec.teflylife.data.model.birthday
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.name
import com.meltatec.teflylife.data.model.needSync
import com.meltatec.teflylife.data.model.needSyncAvatar
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.Gender
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ImagePicker
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadFile
import com.meltatec.teflylife.utils.loadResized
import com.onemenaapp.teflylife.R
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_edit_user_info.*
import org.joda.time.LocalDate
import java.io.File
import kotlin.properties.Delegates
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class EditUserInfoActivity : ToolbarActivity() {

    /**
     * Filled by App.api.inject in onCreate, which has to run before queryMySelf reads from it.
     */
    lateinit var accountHelper: UserHelper

    /**
     * The notNull delegate throws if the Realm is read before onCreate assigns it.
     */
    private var realm: Realm by Delegates.notNull()

    /**
     * A Realm-backed record, so reads return current values and writes have to run inside a
     * transaction on this Realm.
     */
    private lateinit var mySelf: MySelf
    private lateinit var avatarSelector: ImagePicker

    /**
     * Sends the profile's edits (the user's own sync) as the screen closes, whether by back, up or an explicit finish.
     */
    override fun finish() {
        SyncService.stop(this)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result so the picker can deliver the chosen image to the setOnResult
        // callback registered in onCreate.
        avatarSelector.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_info)

        App.api.inject(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        realm = Realm.getDefaultInstance()
        // The screen requires a stored MySelf, and the !! throws if the query finds none.
        mySelf = accountHelper.queryMySelf(realm)!!

        refreshViews(mySelf)

        // Fires after each committed change to this record, including the transactions below, so
        // the click handlers never update the views themselves.
        mySelf.addChangeListener<MySelf> { self, _ ->
            refreshViews(self)
        }

        avatarSelector = ImagePicker(this).apply {
            // A null file means the image could not be obtained: the snackbar is shown and nothing
            // is written.
            setOnResult { destroyFile, file ->
                file ?: showSnackbar(R.string.get_image_error)

                file ?: return@setOnResult

                //记录头像上传次数
                AnalyticsTracker.logEvent(this@EditUserInfoActivity,AnalyticsEvent.profile_pic_s)

                // The previous local avatar file is deleted before the record points at the new
                // one, so only the latest local copy stays on disk.
                val oldPath = mySelf.avatarLocalPath
                if (!oldPath.isNullOrEmpty()) {
                    val oldFile = File(oldPath)
                    if (oldFile.exists()) oldFile.delete()
                }

                // needSyncAvatar marks the new local image for upload, while avatarUrl is left as
                // it is; refreshViews prefers the local path anyway.
                realm.executeTransaction {
                    mySelf.avatarLocalPath = file
                    mySelf.needSyncAvatar = true
                }
            }
        }

        layoutGotoEditUserName.setOnClickListener {
            startActivityOf<EditUserNameActivity>()
        }

        layoutUserBirthday.setOnClickListener {

            // The picker opens at the stored birthday if there is one, otherwise at today, and
            // today is also passed as the second date.
            val now = if (mySelf.birthday != null) mySelf.birthDayAsLocalDate!! else LocalDate.now()
            AppUtils.showDatePickerUpTo(this, now, LocalDate.now(), { date ->
                realm.executeTransaction {
                    mySelf.setBirthday(date)
                    mySelf.needSync = true
                }

                //记录生日修改次数
                AnalyticsTracker.logEvent(this,AnalyticsEvent.profile_bir_s)
            }, false)
        }

        layoutUserGender.setOnClickListener {
            val dialog = createAlertBuilder()
            dialog.setTitle(R.string.gender)
            dialog.setItems(R.array.gender) { _, which ->
                realm.executeTransaction {
                    // Item 0 of the gender array maps to male and any other item to female,
                    // matching how refreshViews reads the same array.
                    mySelf.gender = if (which == 0) Gender.male else Gender.female
                    mySelf.needSync = true
                }
                //记录性别修改次数
                AnalyticsTracker.logEvent(this,AnalyticsEvent.profile_sex_s)
            }
            dialog.show()
        }

        layoutEditUserAvatar.setOnClickListener {
            avatarSelector.selectAvatar()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before the Realm closes, so no callback reaches refreshViews
        // through a closed Realm.
        mySelf.removeAllChangeListeners()
        realm.close()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        avatarSelector.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        avatarSelector.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        avatarSelector.onSaveInstanceState(outState)
    }

    private fun refreshViews(self: MySelf) {
        // Guards against a listener call after the record has been deleted or its Realm closed,
        // where reading fields would throw.
        if (!self.isValid) return

        // On a screen with density 3.0, 50 dp gives 150 px, used as both width and height when
        // loading the remote avatar.
        val size = dpToPx(this, 50f).toInt()

        // The local file wins over the remote URL, and the default drawable is used only when both
        // are null or empty.
        if (!self.avatarLocalPath.isNullOrEmpty()) {
            ivUserAvatar.loadFile(File(self.avatarLocalPath))
        } else if (!self.avatarUrl.isNullOrEmpty()) {
            ivUserAvatar.loadResized(Uri.parse(self.avatarUrl), size, size)
        } else {
            ivUserAvatar.setActualImageResource(R.drawable.ic_user_avatar_default)
        }

        if (!self.name.isNullOrEmpty()) {
            tvUserName.text = self.name
        } else {
            tvUserName.setText(R.string.unfilled)
        }

        // Any value other than male, including an unset gender, shows the second array entry.
        when (self.gender) {
            Gender.male -> tvUserGender.text = ResourceUtils.getStringArray(R.array.gender)?.get(0)
            else -> tvUserGender.text = ResourceUtils.getStringArray(R.array.gender)?.get(1)
        }

        // A null birthday shows the unfilled text instead of a date.
        val date = self.birthDayAsLocalDate
        if (date != null) {
            tvUserBirthday.text = date.formatPostDate()
        } else {
            tvUserBirthday.setText(R.string.unfilled)
        }
    }
}
