/*
 * Tests PhotoViewActivity on a post that already exists on the server with two photos. open makes
 * that post, starts the viewer at photo index 0 and returns the screen together with the post's
 * id. One test swipes, deletes the shown photo through the confirm dialog, finishes the viewer and
 * checks the server copy. The other test grants storage permission, taps download and waits for
 * the file to appear in the public pictures folder.
 */
package com.meltatec.teflylife.ui.timeline

import android.Manifest
import android.content.DialogInterface
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.usableImages
import com.onemenaapp.teflylife.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The photos of a post, swiped through; one deleted on the server, one saved to the device. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    private fun open(): Pair<PhotoViewActivity, String> {
        val baby = TimelineTestSupport.baby()
        val post = TimelineTestSupport.photoPostOnServer(baby, "two photos",
            TimelineTestSupport.imageFile("p1.jpg"), TimelineTestSupport.imageFile("p2.jpg"))
        val host = TimelineTestSupport.host()
        // a photo of a timeline row (TimeImageGridView), the first one
        AppNavigator.startPhotoView(host, post, 0)
        // The post id is returned with the screen so the test can fetch the server copy after the
        // viewer is gone.
        return TimelineTestSupport.started<PhotoViewActivity>(host) to post.id!!
    }

    @Test
    fun swipeThenDeleteTheShownPhotoOnTheServer() {
        val (viewer, postId) = open()
        // The title counts photos one-based as position/total, so index 0 of 2 reads 1/2.
        assertEquals("1/2", viewer.title.toString())
        viewer.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        assertEquals("2/2", viewer.title.toString())

        shadowOf(viewer).clickMenuItem(R.id.action_delete_image)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the button's tap reaches its listener through the main looper
        // Deleting one of two photos drops the total to 1, so the remaining photo reads 1/1.
        assertEquals("1/1", viewer.title.toString())
        // leaving the viewer sends the change
        viewer.finish()

        val onServer = App.api.getApi().getPostDetailSync(postId).execute().body()!!.post
        assertEquals(1, onServer.usableImages.size)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun savingAPhotoWritesItToThePictures() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (viewer, _) = open()

        shadowOf(viewer).clickMenuItem(R.id.action_download_image)

        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The file can appear some time after the tap. The test polls for up to 10 seconds and
        // idles the main looper on each 50 ms round so that posted work can run.
        val deadline = System.currentTimeMillis() + 10_000
        while (pictures.listFiles().orEmpty().none { it.name.startsWith("TeflyLife_") } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        // single fails when no file or more than one file starts with TeflyLife_, so a timed-out
        // wait surfaces here.
        val saved = pictures.listFiles().orEmpty().single { it.name.startsWith("TeflyLife_") }
        // The viewer was opened at index 0, so the saved file must be as long as p1.jpg, the first
        // photo.
        assertEquals(File(app.cacheDir, "p1.jpg").length(), saved.length())
    }
}
