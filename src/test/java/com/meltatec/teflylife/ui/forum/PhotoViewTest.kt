/*
 * Drives the two full-screen photo activities under Robolectric against the test server from
 * ForumTestSupport. The viewer is opened through AppNavigator with two URLs and a start index, and
 * its title gives the position. The editor gets a hand-built intent with a list of paths and an
 * index. It deletes through its options menu, and the test reads back the list it returns on
 * finish.
 */
package com.meltatec.teflylife.ui.forum

import android.app.Activity
import android.content.Intent
import com.meltatec.teflylife.ForumTestSupport
import com.meltatec.teflylife.base.AppNavigator
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** Full-screen photos: the viewer, and the editor that drops photos of a post being written. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewTest : ForumTestSupport() {

    @Test
    fun theViewerOpensAtTheChosenPhotoAndCountsThem() {
        val viewer = open<NormalPhotoViewActivity> {
            // Index 1 picks the second of two URLs, so the title, position over count, must read
            // 2/2.
            AppNavigator.startNormalPhotoView(it, arrayOf(server.url + "files/1.jpg", server.url + "files/2.jpg"), 1)
        }
        assertEquals("2/2", viewer.title.toString())
    }

    @Test
    fun deletingInTheEditorHandsTheOtherPhotosBack() {
        val intent = Intent(app, PhotoEditActivity::class.java)
            .putStringArrayListExtra("pic_list", arrayListOf("/sdcard/a.jpg", "/sdcard/b.jpg"))
            .putExtra("current_index", 0)
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        idle()

        editor.onOptionsItemSelected(RoboMenuItem(R.id.action_delete_image))
        // Deleting index 0 of two leaves only b.jpg, so the title drops to 1/1.
        assertEquals("1/1", editor.title.toString())
        editor.finish()
        // The result is read only after finish, and must be OK and carry the remaining paths under
        // the same pic_list key the intent used.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertEquals(listOf("/sdcard/b.jpg"), shadowOf(editor).resultIntent.getStringArrayListExtra("pic_list"))
    }
}
