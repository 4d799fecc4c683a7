/*
 * Covers the single-post editor, AddPostActivity, from writing to upload. write opens the editor
 * through AppNavigator.startAddImagePost with the given image paths and types the text, and
 * compose also taps save. stored reads the baby's first Post back from Realm. The tests check the
 * saved fields and sync status, run SyncService through TimelineTestSupport.runSync under a chosen
 * network type, and compare the result with the server copy fetched through App.api. Two tests
 * check the dialogs shown for an empty editor and for the back key on unsaved text.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText
import com.meltatec.teflylife.App
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.PostUploadSettings
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.service.SyncService
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.RealmHelper

/** A post of picked photos is saved on the device, then the sync uploads it. */
@RunWith(RobolectricTestRunner::class)
class AddPostTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    /**
     * Returns the editor before it is saved, so a test can tap save or back itself. The image
     * array may be empty, which opens a diary entry.
     */
    private fun write(baby: Baby, text: String, vararg images: String): AddPostActivity {
        val host = TimelineTestSupport.host()
        AppNavigator.startAddImagePost(host, baby.uuid, arrayOf(*images))
        val activity = TimelineTestSupport.started<AddPostActivity>(host)
        activity.findViewById<EditText>(ViewIds.etPostContent).setText(text)
        return activity
    }

    private fun compose(baby: Baby, text: String, vararg images: String): AddPostActivity =
        write(baby, text, *images).also { shadowOf(it).clickMenuItem(R.id.action_save_post) }

    /**
     * Each test makes its own baby, so the first post with that babyUUID is the one just saved.
     * The result is null when nothing was stored.
     */
    private fun stored(baby: Baby) = RealmHelper.queryFirst(Post()) { it.equalTo("babyUUID", baby.uuid) }

    @Test
    fun photosOfOneDayMakeOnePostThatTheSyncUploads() {
        val baby = TimelineTestSupport.baby()
        val activity = compose(baby, "first smile",
            TimelineTestSupport.imageFile("a.jpg"), TimelineTestSupport.imageFile("b.jpg"))

        val post = stored(baby)!!
        assertEquals("first smile", post.content)
        // needCreate marks a post that exists only on the device and that the sync still has to
        // create on the server.
        assertEquals(SyncStatus.needCreate, post.getSyncStatus())
        assertEquals(2, post.usableImages.size)
        val sync = shadowOf(activity).nextStartedService
        assertEquals(SyncService::class.java.name, sync.component!!.className)

        // the header's "upload now" (SyncService.startForBaby), on any network
        Launcher.network(ConnectivityManager.TYPE_MOBILE)
        // startForBaby takes baby.id, not the uuid the editor was opened with.
        SyncService.startForBaby(activity, baby.id!!)
        // Runs the intent that startForBaby queued. Afterwards the post is expected to be in
        // SyncStatus.none and to have an id that getPostDetailSync accepts.
        TimelineTestSupport.runSync(shadowOf(activity).nextStartedService)

        val uploaded = stored(baby)!!
        assertEquals(SyncStatus.none, uploaded.getSyncStatus())
        val onServer = App.api.getApi().getPostDetailSync(uploaded.id!!).execute().body()!!.post
        assertEquals("first smile", onServer.content)
        // Only images with a non-empty imageUrl are counted, so both photos must really have been
        // uploaded, not just listed.
        assertEquals(2, onServer.usableImages.count { !it.imageUrl.isNullOrEmpty() })
    }

    @Test
    fun wifiOnlyUploadWaitsOffWifiAndGoesOnWifi() {
        val baby = TimelineTestSupport.baby()
        compose(baby, "at the park", TimelineTestSupport.imageFile("c.jpg"))
        // The test relies on the upload setting being wifi only by default.
        assertTrue(PostUploadSettings.isUploadOnlyWifi())
        // The SyncService intent is built once by hand, so the very same intent can be run under
        // the mobile network and then under wifi.
        val babyOnly = Intent(app, SyncService::class.java).putExtra("sync_type", 1)

        Launcher.network(ConnectivityManager.TYPE_MOBILE)
        TimelineTestSupport.runSync(babyOnly)
        // Off wifi nothing is sent: the post stays needCreate and gets no server id.
        assertEquals(SyncStatus.needCreate, stored(baby)!!.getSyncStatus())
        assertNull(stored(baby)!!.id)

        Launcher.network(ConnectivityManager.TYPE_WIFI)
        TimelineTestSupport.runSync(babyOnly)
        assertEquals(SyncStatus.none, stored(baby)!!.getSyncStatus())
        assertNotNull(stored(baby)!!.id)
    }

    @Test
    fun emptyPostIsNotSaved() {
        val baby = TimelineTestSupport.baby()
        val host = TimelineTestSupport.host()
        // the diary entry of the post-type picker: no photos
        AppNavigator.startAddImagePost(host, baby.uuid, arrayOf())
        val activity = TimelineTestSupport.started<AddPostActivity>(host)
        shadowOf(activity).clickMenuItem(R.id.action_save_post)

        // Saving with no photos and no text shows a dialog instead. Nothing is stored and no sync
        // is started.
        assertNotNull(ShadowDialog.getLatestDialog())
        assertNull(stored(baby))
        assertNull(shadowOf(activity).nextStartedService)
    }

    @Test
    fun backOnADiaryEntryWithTextAsksBeforeLeaving() {
        // the diary entry of the post-type picker: no photos
        val activity = write(TimelineTestSupport.baby(), "a quiet day at home")
        // With unsaved text, back must not finish the screen. It asks the exit question instead.
        activity.onBackPressed()

        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(Launcher.texts(dialog.window!!.decorView).contains(app.getString(R.string.post_modify_exit_query)))
    }
}
