/*
 * Robolectric tests that open the image picker, video picker, trimmer and player as real
 * activities, seed media through MediaTestSupport, then act through taps and shadow calls and read
 * each result back from the activity's shadow. Storage permission is granted or refused before a
 * picker loads, because every picker test depends on that choice. The player test starts
 * activities from a bare host and opens whatever intent that host's call queued.
 */
package com.meltatec.teflylife.ui.video

import com.meltatec.teflylife.Launcher.open
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.MediaTestSupport
import com.meltatec.teflylife.data.model.NashVideoModel
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.ui.common.PermissionDelegateActivity
import com.meltatec.teflylife.ui.imageselector.ImageSelectorActivity
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

/** The image and video pickers, trimming a video, the video player and the permission helper. */
@RunWith(RobolectricTestRunner::class)
class PickersAndPlayerTest : MediaTestSupport() {
    /**
     * The one permission every picker test grants or checks; the refusal test asserts that a
     * picker requests exactly this one.
     */
    private val storage = Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * Passes max as the first ImageSelectorConfig argument; the folder test uses 2, which equals
     * the two Camera images it goes on to pick.
     */
    private fun imagePicker(max: Int) = open<ImageSelectorActivity>(
        Intent(app, ImageSelectorActivity::class.java).putExtra("params", ImageSelectorConfig(max, false)))

    /**
     * Both pickers are read through this id, so the video picker's grid shares it.
     */
    private fun Activity.grid() = findViewById<RecyclerView>(R.id.rvImages)

    @Test
    fun theImagePickerShowsThePicturesByFolderAndReturnsThoseChosen() {
        // Granted before opening, or the picker asks instead of loading, as the last test shows.
        shadowOf(app).grantPermissions(storage)
        val camera = listOf(mediaFile("DCIM/Camera", "a.jpg"), mediaFile("DCIM/Camera", "b.jpg"))
        val download = mediaFile("Download", "c.jpg")
        mediaStore(images = camera + download)
        val picker = imagePicker(2)
        // Three rows means the unfiltered view lists both folders: two Camera images plus one
        // Download image.
        waitFor { picker.grid().rows(R.layout.list_item_image).size == 3 }
        assertEquals(app.getString(R.string.all_images), picker.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())

        tap(picker.findViewById(R.id.tvToolbarTitle))
        // The folder list lives in a popup window, so it is reached through the application shadow
        // rather than the activity.
        val folders = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.listViewImageFolder)
        // There are three entries for two folders; position 1 selects Camera, as the title check
        // below confirms.
        assertEquals(3, folders.adapter.count)
        folders.performItemClick(null, 1, 1)
        // Lets the folder switch run before the title and grid are read.
        idle()
        assertEquals("Camera", picker.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        // Taps every Camera row, two in all, which matches the cap of 2.
        picker.grid().rows(R.layout.list_item_image).forEach { tap(it) }
        tap(picker.findViewById(R.id.tvFinishSelect))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Compared as sets because the result array's order is not asserted.
        assertEquals(camera.map { it.path }.toSet(),
            shadowOf(picker).resultIntent.getStringArrayExtra("images")!!.toSet())
    }

    @Test
    fun theVideoPickerReturnsTheOneVideoPicked() {
        shadowOf(app).grantPermissions(storage)
        val short = mediaFile("Movies", "short.mp4")
        val long = mediaFile("Movies", "long.mp4")
        // Each file is paired with a duration in milliseconds.
        mediaStore(videos = listOf(short to 12_000, long to 45_000))
        val picker = open<VideoSelectorActivity>(Intent(app, VideoSelectorActivity::class.java)
            .putExtra("is_for_result", true).putExtra("max_size", 1))
        idle(100) // the picker looks for its videos 100 ms after its start
        waitFor { picker.grid().rows(R.layout.item_list_video).size == 2 }
        tap(picker.grid().rows(R.layout.item_list_video)[0])
        // A second tap with max_size 1 still yields one clip, and the check below accepts either
        // path because which one stays is not asserted.
        tap(picker.grid().rows(R.layout.item_list_video)[1])
        tap(picker.findViewById(R.id.tvFinishSelect))
        val picked = shadowOf(picker).resultIntent.getParcelableArrayListExtra<VideoClip>("videos")!!
        assertEquals(1, picked.size)
        assertTrue(picked[0].path in listOf(short.path, long.path))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun aLongVideoIsTrimmedToItsFirstThirtySeconds() {
        val file = mediaFile("Movies", "long.mp4")
        val post = Post().apply { putNashVideos(listOf(NashVideo().apply { uuid = "v1"; localPath = file.path; duration = 45_000 })) }
        val trim = open<TrimVideoActivity>(Intent(app, TrimVideoActivity::class.java)
            .putExtra("models", Parcels.wrap(arrayListOf<NashVideoModel>(post))))
        // 0x40000000 is the MeasureSpec EXACTLY mode, so the trim view is measured and laid out at
        // a fixed 1080x1920 before idle runs.
        trim.findViewById<View>(R.id.vpTrimView).run { measure(1080 or 0x40000000, 1920 or 0x40000000); layout(0, 0, 1080, 1920) }
        idle()
        // The 45 000 ms clip is shown as a 30 second selection.
        assertTrue(trim.findViewById<TextView>(R.id.tvSelectedDuration).text.contains("30"))
        shadowOf(trim).clickMenuItem(R.id.action_finish)
        val video = Parcels.unwrap<Post>(shadowOf(trim).resultIntent.getParcelableExtra("model")).getNashVideos()!![0]
        // start and end are read in seconds, while duration was given in milliseconds, so 45 000
        // ms becomes a 0 to 30 range.
        assertEquals(0, video.start)
        assertEquals(30, video.end)
        assertTrue(video.isEdited)
    }

    @Test
    fun thePlayerAsksBeforeStreamingOnMobileDataAndPlaysLocalFilesAtOnce() {
        val url = server.url + "files/clip.mp4"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoPlayerActivity.startUrlPlayback(host, url)
        val online = open<VideoPlayerActivity>(shadowOf(app).nextStartedActivity)
        val video = shadowOf(online.findViewById<ViewGroup>(R.id.videoView).getChildAt(0) as android.widget.VideoView)
        // A network URL is not loaded until the mobile-data button is tapped.
        assertNull(video.videoPath)
        tap(online.findViewById<View>(R.id.tvPlayWith3G))
        assertEquals(url, video.videoPath)
        // The prepared callback is fired by hand, because the shadow video view never prepares on
        // its own.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals(View.GONE, online.findViewById<View>(R.id.pbLoading).visibility)

        val file = mediaFile("Movies", "clip.mp4")
        VideoPlayerActivity.startPlayer(host, file.path)
        val local = open<VideoPlayerActivity>(shadowOf(app).nextStartedActivity)
        val localVideo = shadowOf(local.findViewById<ViewGroup>(R.id.videoView).getChildAt(0) as android.widget.VideoView)
        assertEquals(file.path, localVideo.videoPath)
        // A local path plays at once, so the mobile-data prompt stays hidden.
        assertEquals(View.GONE, local.findViewById<View>(R.id.tvPlayWith3G).visibility)
        // playing hides the controls, a tap on the video shows them, and back hides them before it closes the player
        val controls = listOf(R.id.playerControllerView, R.id.videoTitleView).map { local.findViewById<View>(it) }
        localVideo.onPreparedListener.onPrepared(null)
        // The wait gives the controls time to hide after playback starts.
        idle(300)
        assertEquals(listOf(View.GONE, View.GONE), controls.map { it.visibility })
        tap(local.findViewById<View>(R.id.videoView))
        idle(300)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), controls.map { it.visibility })
        local.onBackPressed()
        idle(300)
        assertEquals(listOf(View.GONE, View.GONE), controls.map { it.visibility })
        // The first back press only hides the controls and leaves the player open.
        assertFalse(local.isFinishing)
    }

    @Test
    fun aPickerAsksForStorageAndClosesWhenItIsRefused() {
        mediaStore(images = listOf(mediaFile("DCIM", "a.jpg")))
        // Nothing is granted at the start of this test, so the picker must ask.
        assertFalse(PermissionDelegateActivity.isPermissionGranted(app, storage))
        val refused = imagePicker(9)
        assertArrayEquals(arrayOf(storage), shadowOf(refused).lastRequestedPermission.requestedPermissions)
        // Replies as the system would, with the same request code and a denial.
        refused.onRequestPermissionsResult(101, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(refused.isFinishing)

        val granted = imagePicker(9)
        // Granted before the reply, so the picker can load the seeded image once it hears yes.
        shadowOf(app).grantPermissions(storage)
        assertTrue(PermissionDelegateActivity.isPermissionGranted(app, storage))
        granted.onRequestPermissionsResult(101, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { granted.grid().rows(R.layout.list_item_image).size == 1 }
        assertFalse(granted.isFinishing)
    }
}
