/*
 * An Android screen that lets the user pick local videos, browsing them by folder, up to a limit
 * passed in the launching intent. After creation it checks the storage read permission after a
 * short delay, then starts `VideoLoader`, whose callback fills `VideosGridView` and keeps the
 * folder list for the title popup. Taps on single clips and per-date select-all taps change the
 * shared `selectedVideos` set. Each change pushes that set back to the grid and refreshes the
 * finish button text. The finish button either opens the add-video-post screen with the chosen
 * clips or returns them as an activity result.
 */
package com.meltatec.teflylife.ui.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.common.PermissionDelegateActivity
import com.meltatec.teflylife.ui.video.bean.VideoAlbum
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.ui.video.widget.VideoFolderPopup
import com.meltatec.teflylife.ui.video.widget.VideosGridView
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import java.io.File
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class VideoSelectorActivity : BaseActivity() {
    /**
     * Selection limit, replaced in onCreate by the "max_size" extra; a value of 1 switches
     * toggleSelection to single-choice replace mode.
     */
    private var maxSize = 9

    /**
     * Set only by the loader callback when at least one video was found; while it is null, tapping
     * the title opens no popup.
     */
    private var videoFolders: ArrayList<VideoAlbum>? = null

    private var localVideos: ArrayList<VideoClip>? = null

    /**
     * Clips are matched by path in most checks here, so a clip found again after a reload still
     * counts as selected.
     */
    private val selectedVideos = mutableSetOf<VideoClip>()

    private var pregnancyMode = false

    private val videoLoader: VideoLoader by lazy {
        // Runs when loading finishes: it hides the progress bar, then shows either the empty
        // message or a folder's clips.
        VideoLoader { localVideoList, videoFolders ->
            findViewById<ProgressBar>(ViewIds.pbLoadVideo).visibility = View.GONE
            if (localVideoList.isEmpty()) {
                findViewById<TextView>(ViewIds.tvNoVideos).visibility = View.VISIBLE
            } else {
                val currentFolerPath =
                    findViewById<VideosGridView>(ViewIds.videosView).folderPath
                // A non-null grid folder path means a folder was already being shown, so a reload
                // keeps it. The title is the last path segment: "/sdcard/DCIM/Camera" gives
                // "Camera".
                if (currentFolerPath != null) {
                    val currentFolder = File(currentFolerPath)
                    val currentFolerName = currentFolder.name
                    // If that folder is no longer in the loaded list, null items are passed to the
                    // grid.
                    val currentFolderVideos =
                        videoFolders.firstOrNull { it.path == currentFolerPath }
                    displayVideos(
                        currentFolerName,
                        currentFolerPath,
                        currentFolderVideos?.items
                    )
                } else {
                    // With no current folder, the grid opens on every video under the all-videos
                    // tag.
                    val title = StringUtils.getString(R.string.all_videos)
                    displayVideos(
                        title,
                        VideoLoaderCallbacks.getAllVideosTag(),
                        ArrayList(localVideoList)
                    )
                }
                // Copied so that the popup works on its own list, not the loader's.
                this.videoFolders = ArrayList(videoFolders)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_video_selector)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        findViewById<VideosGridView>(ViewIds.videosView).videoClickCallback = {
            toggleSelection(it)
        }
        findViewById<VideosGridView>(ViewIds.videosView).selectAllDateCallback = { date, select ->
            if (select) {
                //Select all videos of date
                val currentDayVideos = findViewById<VideosGridView>(ViewIds.videosView).videos?.filter {
                    // Candidates are that day's clips not yet selected by path, leaving out the
                    // grid's camera placeholder entry.
                    it.date == date && !selectedVideos.any { selected -> selected.path == it.path }
                            && it.path != "imagesadapter_tag_camera"
                }

                // Selecting a day is all or nothing. With maxSize 9, 6 already selected and 4 new
                // clips that day, 10 > 9, so none are added. The snackbar appears only for limits
                // from 2 to 9.
                if (selectedVideos.size + (currentDayVideos?.size ?: 0) > maxSize) {
                    if (maxSize in 2..9) {
                        showSnackbar(
                            StringUtils.format(
                                R.string.max_video_select_limit_format,
                                maxSize
                            )
                        )
                    }
                } else {
                    currentDayVideos?.forEach {
                        selectedVideos.add(it)
                    }
                }
            } else {
                //Deselect all videos of date
                selectedVideos.removeAll { date == it.date }
            }
            findViewById<VideosGridView>(ViewIds.videosView).updateSelectedVideos(selectedVideos)
            updateFinishText()
        }
        findViewById<TextView>(ViewIds.tvToolbarTitle).setOnThrottledClick {
            showFolderPopup()
        }
        pregnancyMode = intent.getBooleanExtra("is_pregnancy", false)
        maxSize = intent.getIntExtra("max_size", 9)

        val showUploadStatus = intent.getBooleanExtra("show_upload_status", true)

        // When the caller asks not to show upload status, the grid leaves select mode.
        if (!showUploadStatus) {
            findViewById<VideosGridView>(ViewIds.videosView).exitSelectMode()
        }

        findViewById<TextView>(ViewIds.tvFinishSelect).setOnThrottledClick {
            // With nothing selected, only an informational dialog is shown and the screen stays
            // open.
            if (selectedVideos.isEmpty()) {
                val builder = createAlertBuilderWithTitle(
                    this,
                    StringUtils.getString(R.string.no_selected_video_tips)
                )
                builder.setPositiveButton(R.string.known) { dialog, _ ->
                    dialog.dismiss()
                }
                builder.show()
            } else {
                val videoCollections: ArrayList<VideoClip> = arrayListOf()
                if (videoCollections.size * 20 > AppUtils.getAvailableStorageBytes()) {
                    val builder = createAlertBuilderWithTitle(
                        this,
                        StringUtils.getString(R.string.no_avaliable_disk_size_tips)
                    )
                    builder.setPositiveButton(R.string.known) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.show()
                } else {
                    // Logs how many clips were chosen before the screen hands them on.
                    AnalyticsTracker.logEventWithArguments(
                        this,
                        AnalyticsEvent.upload_complete_v,
                        Argument(
                            "count",
                            selectedVideos.size.toString()
                        )
                    )
                    val selectVideos = localVideos?.filter {
                        selectedVideos.any { item -> it.path == item.path }
                    }
                    selectVideos?.forEach {
                        videoCollections.add(it)
                        AnalyticsTracker.logEventWithArguments(
                            this,
                            AnalyticsEvent.upload_v_info,
                            Argument("duration", (it.duration / 1000).toString()))
                    }
                    // Without "is_for_result", the screen opens the post screen only when
                    // "baby_uuid" is non-empty, but it finishes in either case. Otherwise the
                    // selection goes back to the caller under "videos" with RESULT_OK.
                    if (!intent.getBooleanExtra("is_for_result", false)) {
                        val uuid = intent.getStringExtra("baby_uuid")
                        if (!uuid.isNullOrEmpty()) {
                            AppNavigator.startAddVideoPost(this,
                                uuid,
                                ArrayList(selectedVideos),
                                null,
                                pregnancyMode
                            )
                        }
                        finish()
                    } else {
                        val data = Intent()
                        data.putParcelableArrayListExtra(
                            "videos",
                            ArrayList(selectedVideos)
                        )
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            }
        }
        AnalyticsTracker.logEvent(this, AnalyticsEvent.upload_allvid_open)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow simply closes the screen without returning a result.
        if (item != null && item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The no-argument Handler posts to the current thread's looper, here the main thread. The
        // 100 ms delay runs the permission check and loading after the first layout pass.
        val handler = Handler()
        handler.postDelayed({
            // Before Android M, permissions are granted at install time, so loading starts at
            // once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                loadVideos()
            } else {
                val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                val permsToRequest = ArrayList<String>()
                perms.forEach { permission ->
                    if (!PermissionDelegateActivity.hasPermission(this, permission)) {
                        permsToRequest.add(permission)
                    }
                }
                if (permsToRequest.isEmpty()) {
                    //all ok
                    loadVideos()
                } else {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.file_io_per_req)
                    // The answer comes back through onRequestPermissionsResult, matched by
                    // REQUEST_CODE.
                    requestPermissions(permsToRequest.toTypedArray(), REQUEST_CODE)
                }
            }
        }, 100)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // A single denied permission closes the screen. Only when none is denied does loading
            // start, and an empty grantResults array also reaches loadVideos.
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.file_io_per_req_f)
                    finish()
                    return
                }
            }
            loadVideos()
        }
    }

    /**
     * Switches the grid to a folder and reapplies the current selection, so marks stay visible
     * across folder switches.
     */
    private fun displayVideos(
        folderName: String,
        folderPath: String,
        videos: ArrayList<VideoClip>?
    ) {
        findViewById<TextView>(ViewIds.tvToolbarTitle).text = folderName
        findViewById<VideosGridView>(ViewIds.videosView).visibility = View.VISIBLE
        findViewById<VideosGridView>(ViewIds.videosView).showFolder(
            folderPath,
            videos
        )
        findViewById<VideosGridView>(ViewIds.videosView).updateSelectedVideos(selectedVideos)
    }

    private fun toggleSelection(video: VideoClip) {
        // In single-choice mode the tapped clip replaces any earlier one. Tapping the selected
        // clip again keeps it selected.
        if (maxSize == 1) {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_allvid_c)
            selectedVideos.clear()
            selectedVideos.add(video)
        } else {
            // Lookup is by path, so a tapped clip that is already selected is removed; otherwise
            // it is added if the limit allows.
            val existingVideo = selectedVideos.firstOrNull { it.path == video.path }
            existingVideo?.run {
                selectedVideos.remove(existingVideo)
            } ?: run {
                if (selectedVideos.size >= maxSize) {
                    showSnackbar(
                        StringUtils.format(
                            R.string.max_video_select_limit_format,
                            maxSize
                        )
                    )
                } else {
                    selectedVideos.add(video)
                }
            }
        }
        findViewById<VideosGridView>(ViewIds.videosView).updateSelectedVideos(selectedVideos)
        updateFinishText()
    }

    private fun loadVideos() {
        // Hidden again by the loader callback once the results arrive.
        findViewById<ProgressBar>(ViewIds.pbLoadVideo).visibility = View.VISIBLE
        videoLoader.loadVideos(this)
    }

    private fun updateFinishText() {
        // The count suffix appears only in multi-select mode with at least one clip chosen;
        // otherwise the button shows the plain complete label.
        findViewById<TextView>(ViewIds.tvFinishSelect).text = if (maxSize > 1 && selectedVideos.size > 0) {
            StringUtils.getString(R.string.select_image_complete) + StringUtils.getFormattedString(
                R.string.select_image_complete_format, selectedVideos.size, 9)
        } else StringUtils.getString(R.string.complete)
    }

    private fun showFolderPopup() {
        // Needs folders from a finished load. The title stays in its selected state while the
        // popup is open, and folders with a null name or path are ignored.
        videoFolders?.run {
            findViewById<TextView>(ViewIds.tvToolbarTitle).isSelected = true
            VideoFolderPopup.create(this@VideoSelectorActivity, this).apply {
                folderClickCallback = {
                    if (it.name != null && it.path != null) {
                        displayVideos(it.name, it.path, it.items)
                    }
                }
                dismissCallback = {
                    findViewById<TextView>(ViewIds.tvToolbarTitle).isSelected = false
                }
            }.show()
        }
    }

    companion object {
        /**
         * Identifies this screen's storage permission request in onRequestPermissionsResult.
         */
        private const val REQUEST_CODE = 101

    }
}
