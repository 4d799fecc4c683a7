/*
 * Drives the More tab, the profile editors, the account info screen and the settings, and checks
 * both what is stored locally and what reaches the test server. Each test signs in, opens a screen
 * and acts on its views. The FamilyTestSupport helpers answerDialog, pickInDialog, answer and
 * syncMyData then settle dialogs, deliver activity results and run the sync that sends pending
 * changes. Launcher.nextStarted is read as a queue of started intents. Local state comes from
 * UserHelper.loadMySelf, and server state from the signed-in user's JSON object.
 */
package com.meltatec.teflylife.ui.personal

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.FamilyTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.LanguageHelper
import com.meltatec.teflylife.base.PostUploadSettings
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.discovery.AccountInfoActivity
import com.meltatec.teflylife.ui.discovery.DiscoveryFragment
import com.meltatec.teflylife.ui.discovery.SettingActivity
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.ui.webview.WebViewActivity
import com.onemenaapp.teflylife.R
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/** The More tab, my profile, my account and the settings. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest : FamilyTestSupport() {

    /**
     * Reloads the stored user on every call so assertions see the latest saved state; the !! fails
     * the test when no user is stored.
     */
    private fun mySelf() = UserHelper.getInstance().loadMySelf()!!

    /**
     * Builds a fresh HomeActivity, switches to the tab at index 4 and returns the view of the
     * single DiscoveryFragment it attaches.
     */
    private fun moreTab(): View {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Lets the home screen's startup work run before the tab row is clicked.
        idleMainLooper()
        home.findViewById<LinearLayout>(R.id.layoutTabs).getChildAt(4).performClick()
        idleMainLooper()
        // Drains every intent started so far, so a later nextScreen() sees only what the test's
        // own clicks start.
        while (Launcher.nextStarted() != null) Unit
        // single() fails the test if the tab switch did not attach exactly one DiscoveryFragment.
        return home.supportFragmentManager.fragments.filterIsInstance<DiscoveryFragment>().single().requireView()
    }

    /**
     * Returns the class name of the next started screen, and fails when none was started.
     */
    private fun nextScreen() = Launcher.nextStarted()!!.component!!.className

    @Test
    fun theMoreTabShowsMyCountsAndOpensMyProfile() {
        val me = signIn()
        // The counts are set on the server's user before the tab is built, so the tab's own load
        // has to pick them up.
        me.addProperty("forum_post_count", 3)
        me.addProperty("followed_count", 12)
        val more = moreTab()
        assertEquals("3", more.findViewById<TextView>(R.id.tvForumPostCount).text.toString())
        assertEquals("12", more.findViewById<TextView>(R.id.tvFollowersCount).text.toString())
        more.findViewById<View>(R.id.tvUserName).performClick()
        assertEquals(EditUserInfoActivity::class.java.name, nextScreen())
    }

    @Test
    fun clearingTheCacheFromTheMoreTabEmptiesIt() {
        signIn()
        // Writes 3 * 1024 * 1024 = 3,145,728 bytes into the cache dir, so the shown size starts
        // with "3."; only the leading digit is checked.
        val cached = File(App.instance.cacheDir, "cached-image").apply { writeBytes(ByteArray(3 * 1024 * 1024)) }
        val more = moreTab()
        assertTrue(more.findViewById<TextView>(R.id.tvCache).text.toString().startsWith("3."))
        more.findViewById<View>(R.id.layoutCache).performClick()
        // Confirms the clear prompt; afterwards the file is gone and the label reads zero to two
        // decimal places.
        answerDialog(positive)
        assertFalse(cached.exists())
        assertEquals("0.00MB", more.findViewById<TextView>(R.id.tvCache).text.toString())
    }

    @Test
    fun settingsKeepWifiOnlyUploadsAndSwitchTheLanguageByStartingAfresh() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        val settings = open<SettingActivity>()
        val wifi = settings.findViewById<CompoundButton>(R.id.switchWifi)
        // Wi-Fi-only upload starts switched on after a fresh sign-in.
        assertTrue(wifi.isChecked)
        wifi.performClick()
        assertFalse(PostUploadSettings.isUploadOnlyWifi)
        // Drains the services started by the first toggle so the next assertion sees only the one
        // started when the switch is turned back on.
        while (shadowOf(app).nextStartedService != null) Unit
        wifi.performClick()
        assertTrue(PostUploadSettings.isUploadOnlyWifi)
        // Turning Wi-Fi-only back on starts SyncService.
        assertEquals(SyncService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        settings.findViewById<View>(R.id.layoutAccountInfo).performClick()
        assertEquals(AccountInfoActivity::class.java.name, nextScreen())
        settings.findViewById<View>(R.id.layoutPrivacyAgreement).performClick()
        assertEquals(WebViewActivity::class.java.name, nextScreen())

        settings.findViewById<View>(R.id.layoutChangeLan).performClick()
        // Item 1 of the language dialog stores "en" and restarts the app from SplashActivity.
        pickInDialog(1)
        assertEquals("en", LanguageHelper.getLanguage(settings))
        val restart = Launcher.nextStarted()!!
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops the existing screens, so the app starts afresh in the new
        // language.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun bindingFacebookShowsItLinkedAndLoggingOutOfTheBoundAccountForgetsMe() {
        val me = signIn()
        val account = open<AccountInfoActivity>()
        val facebook = account.findViewById<TextView>(R.id.tvFacebookBindingStatus)
        // The account starts unlinked. Clicking the row starts a login for result, and answer()
        // returns an access token built from the user's id, which the test server then records as
        // a binding.
        assertEquals("Not linked", facebook.text.toString())
        account.findViewById<View>(R.id.layoutFacebook).performClick()
        answer(account, Activity.RESULT_OK, Intent().putExtra("access_token", "fb-me-" + me["id"].asString).putExtra("user_id", "fb"))
        // The server's user records the binding under login_bindings.facebook.
        assertTrue(me["login_bindings"].asJsonObject["facebook"].asBoolean)
        assertEquals("Linked", facebook.text.toString())

        account.findViewById<View>(R.id.btnLogout).performClick()
        // Confirming the logout deletes the stored user, so loadMySelf returns null.
        answerDialog(positive)
        assertNull(UserHelper.getInstance().loadMySelf())
    }

    @Test
    fun aNewNameIsKeptAndThenSentToTheServerBySync() {
        val me = signIn()
        val screen = open<EditUserNameActivity>()
        screen.findViewById<EditText>(R.id.etUserName).setText("Rami")
        // Calls the save handler directly with the save action's id.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_save_user_name))
        assertTrue(screen.isFinishing)
        assertEquals("Rami", mySelf().getName())
        // The name is saved locally and marked for sync; the server keeps the old name until
        // syncMyData runs.
        assertTrue(mySelf().isNeedSync())

        syncMyData()
        assertEquals("Rami", me["name"].asString)
        // A finished sync clears the pending-sync mark.
        assertFalse(mySelf().isNeedSync())
    }

    @Test
    fun thePickedGenderIsShownAndSentWhenTheProfileCloses() {
        val me = signIn()
        // Each triple is the dialog index, the label shown and the code sent: index 0 shows Male
        // and sends 1, and index 1 shows Female and sends 0.
        for ((item, name, code) in listOf(Triple(0, "Male", 1), Triple(1, "Female", 0))) {
            val screen = open<EditUserInfoActivity>()
            screen.findViewById<View>(R.id.layoutUserGender).performClick()
            pickInDialog(item)
            assertEquals(name, screen.findViewById<TextView>(R.id.tvUserGender).text.toString())
            // The gender is sent when the profile screen finishes, so the finish runs inside
            // syncMyData.
            syncMyData { screen.finish() }
            assertEquals(code, me["gender"].asInt)
        }
    }

    @Test
    fun aBlankOrTooLongNameIsRefused() {
        signIn()
        val screen = open<EditUserNameActivity>()
        // Three spaces count as blank and 31 characters as too long. Both keep the screen open
        // behind an error dialog, which must be dismissed before the next try.
        for (name in listOf("   ", "x".repeat(31))) {
            screen.findViewById<EditText>(R.id.etUserName).setText(name)
            screen.onOptionsItemSelected(RoboMenuItem(R.id.action_save_user_name))
            assertFalse(screen.isFinishing)
            answerDialog(positive)
        }
        // Neither refused name is stored or marked for sync.
        assertNull(mySelf().getName())
        assertFalse(mySelf().isNeedSync())
    }

    @Test
    fun leavingAChangedAddressOrPhoneNumberAsksFirst() {
        signIn()
        val empty = open<EditUserAddressActivity>()
        // With no edits, back finishes the screen at once without asking.
        empty.onBackPressed()
        assertTrue(empty.isFinishing)
        val address = open<EditUserAddressActivity>()
        address.findViewById<EditText>(R.id.etAddress).setText("12 Palm Street")
        // After an edit, back shows a confirm dialog, and only the positive answer finishes the
        // screen.
        address.onBackPressed()
        assertFalse(address.isFinishing)
        answerDialog(positive)
        assertTrue(address.isFinishing)

        @Suppress("UNCHECKED_CAST")
        val phoneScreen = Class.forName("com.meltatec.teflylife.ui.personal.EditUserPhoneNumActivity") as Class<Activity>
        val phone = Robolectric.buildActivity(phoneScreen).setup().get()
        phone.findViewById<EditText>(R.id.etPhoneNumPrefix).setText("+971")
        phone.findViewById<EditText>(R.id.etPhoneNum).setText("501234567")
        phone.onBackPressed()
        // The negative answer keeps the phone screen open with its edits.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(phone.isFinishing)
    }

    @Test
    fun aPickedPhotoBecomesMyAvatarAndIsUploadedBySync() {
        val me = signIn()
        val screen = open<EditUserInfoActivity>()
        screen.findViewById<View>(R.id.layoutEditUserAvatar).performClick()
        // Item 1 of the avatar dialog leads to a photo pick. The test answers it with a content
        // URI whose stream is a 64x64 PNG registered on the shadow content resolver.
        pickInDialog(1)
        val photo = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen.contentResolver).registerInputStream(photo, png.toByteArray().inputStream())
        answer(screen, Activity.RESULT_OK, Intent().setData(photo))

        // The pick starts a crop request. The test writes the PNG to the crop's output path itself
        // and returns OK, as a crop app would.
        val crop = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        val cropped = File(crop.getParcelableExtra<Uri>("output")!!.path!!).apply { writeBytes(png.toByteArray()) }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null)
        idleMainLooper()
        // The cropped file becomes the local avatar path and is marked for upload before any sync
        // runs.
        assertEquals(cropped.path, mySelf().getAvatarLocalPath())
        assertTrue(mySelf().isNeedSyncAvatar())

        // closing the profile starts the sync that sends it
        syncMyData { screen.finish() }
        // After the sync, the server holds an uploaded file URL and the local path and pending
        // flag are both cleared.
        assertTrue(me["avatar"].asString.startsWith(server.url + "files/"))
        assertNull(mySelf().getAvatarLocalPath())
        assertFalse(mySelf().isNeedSyncAvatar())
    }
}
