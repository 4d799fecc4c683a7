/*
 * Lets the user pick up to `params.maxCount` images from the device gallery or from new camera
 * shots, and returns the chosen paths to the caller. The flow runs in order: `onCreate` reads the
 * intent extras and wires the grid callbacks, then `onPostCreate` checks storage permission after
 * a short delay, and only then does `ImageLoadHelper` fill `images` and `folders` and show a
 * folder. `selectedPaths` is the one shared selection state. Every change to it is pushed back to
 * the grid through `setSelectedPaths` and refreshes the finish button. Camera capture goes through
 * `ImageFileSelector`, which relies on this activity forwarding its permission, activity-result
 * and instance-state callbacks.
 */
package com.meltatec.teflylife.ui.imageselector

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
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.common.PermissionDelegateActivity
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import java.io.File
import java.util.concurrent.TimeUnit
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.Observable
import unnamed.ImageItemGroup
import unnamed.ImageItem
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.bindLifecycle

class ImageSelectorActivity : BaseActivity() {

    companion object {
        /**
         * Identifies this activity's own storage-permission request in
         * `onRequestPermissionsResult`. The camera code is handed to
         * `ImageFileSelector.takePhoto`.
         */
        private const val PERMISSION_REQUEST_CODE = 101
        private const val CAMERA_REQUEST_CODE = 201
    }

    private lateinit var imageFileSelector: ImageFileSelector
    private lateinit var params: ImageSelectorConfig
    private var progressDialog: NonCancelableDialog? = null
    /**
     * Initially selected paths that lie under the cache "image" directory, which is where camera
     * shots are written. They are added back to the grid after every load.
     */
    private var cachedPaths: List<String>? = null
    /**
     * Kept as a set, so adding a path twice has no effect. `mutableSetOf` keeps insertion order,
     * which becomes the order of the returned array.
     */
    private val selectedPaths = mutableSetOf<String>()

    private var images: ArrayList<ImageItem>? = null
    private var folders: ArrayList<ImageItemGroup>? = null

    private var isFirstLoad = true
    private var showUploadStatus = true

    /**
     * Runs with the loaded lists. If the grid is visible, or on the first load, it redraws the
     * current folder with the fresh data. Otherwise it opens the folder popup.
     */
    private val imageLoadHelper = ImageLoadHelper { images, folders ->
        this.images = ArrayList(images)
        this.folders = ArrayList(folders)
        findViewById<ProgressBar>(ViewIds.pbLoadImage).visibility = View.GONE

        if (isFirstLoad || findViewById<ImagesGridView>(ViewIds.imagesView).visibility == View.VISIBLE) {
            // Queues the redraw as a later message on the calling thread's looper instead of
            // running it inline.
            Handler().post {
                val selectedFolderPath = findViewById<ImagesGridView>(ViewIds.imagesView).folderPath

                // Keeps the folder already shown in the grid. If no group has that path any more,
                // its items become null.
                if (selectedFolderPath != null) {
                    showFolder(
                        File(selectedFolderPath).name,
                        selectedFolderPath,
                        folders.firstOrNull { it.path == selectedFolderPath }?.items,
                    )
                } else {
                    // With no folder chosen yet, it falls back to the all-images view, which uses
                    // the full image list.
                    showFolder(
                        StringUtils.getString(R.string.all_images),
                        ImageFolderDefaults.allImagesPath(),
                        this.images,
                    )
                }

                cachedPaths?.let {
                    findViewById<ImagesGridView>(ViewIds.imagesView).addImages(it)
                }
            }
        } else {
            Handler().post {
                showFolderPopup()
            }
        }
    }

    /**
     * Sets the title, rebinds params, replaces the grid contents, and then reapplies the selection
     * so the check marks match `selectedPaths`.
     */
    private fun showFolder(title: String, folderPath: String, images: ArrayList<ImageItem>?) {
        findViewById<TextView>(ViewIds.tvToolbarTitle).text = title
        findViewById<ImagesGridView>(ViewIds.imagesView).visibility = View.VISIBLE
        findViewById<ImagesGridView>(ViewIds.imagesView).bindParams(params, showUploadStatus)
        findViewById<ImagesGridView>(ViewIds.imagesView).setFolder(folderPath, images)
        findViewById<ImagesGridView>(ViewIds.imagesView).setSelectedPaths(selectedPaths)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_selector)

        AnalyticsTracker.logEvent(this, AnalyticsEvent.upload_allpic_open)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.run { setDisplayHomeAsUpEnabled(true) }

        // The caller must supply a "params" parcelable; without it the `!!` throws and the
        // activity crashes at startup.
        this.params = intent.getParcelableExtra("params")!!
        val isEdit = intent.getBooleanExtra("is_edit", false)
        showUploadStatus = intent.getBooleanExtra("is_show_upload_status", true)

        // This directory is both the camera output path and the prefix used to tell camera shots
        // apart in the incoming selection.
        val cachedImagePath = File(App.INSTANCE.cacheDir.absolutePath, "image").path
        if (intent.hasExtra("selected_pics")) {
            val initialPaths = intent.getStringArrayListExtra("selected_pics")!!
            this.selectedPaths.addAll(initialPaths)
            // For example, with the cache dir at /c, a passed-in path /c/image/a.jpg is kept here,
            // while a gallery path is not.
            cachedPaths = initialPaths.filter { it.startsWith(cachedImagePath) }
        }

        imageFileSelector = ImageFileSelector(this)
        imageFileSelector.setOutPutImageSize(1000, 1000)
        imageFileSelector.setOutPutPath(cachedImagePath)

        findViewById<ImagesGridView>(ViewIds.imagesView).bindParams(params, showUploadStatus)
        // The progress dialog is dismissed on both outcomes. A successful capture is only appended
        // to the grid and is not selected automatically.
        imageFileSelector.setCallback(object : ImageFileSelector.Callback {
            override fun onError(result: ErrorResult) {
                progressDialog.dismissSafely()
            }

            override fun onSuccess(path: String) {
                progressDialog.dismissSafely()

                findViewById<ImagesGridView>(ViewIds.imagesView).addImage(path)
            }
        })
        findViewById<ImagesGridView>(ViewIds.imagesView).imageClickCallback = {
            toggleImage(it)
        }
        // Capturing is refused once the selection is full. The dialog is created lazily and then
        // reused for later captures.
        findViewById<ImagesGridView>(ViewIds.imagesView).captureImageCallback = {
            if (selectedPaths.size >= params.maxCount) {
                showMaxCountTip()
            } else {
                if (progressDialog == null) {
                    progressDialog = NonCancelableDialog(this)
                }
                progressDialog?.show()
                imageFileSelector.takePhoto(this, CAMERA_REQUEST_CODE)
            }
        }
        // Checking a date adds every image of that date in the current grid that is not yet
        // selected, and it is all-or-nothing against the remaining capacity. Unchecking removes
        // selected paths by the file's modification day, so matching paths from other folders are
        // removed too.
        findViewById<ImagesGridView>(ViewIds.imagesView).selectAllDateCallback = { date, isChecked ->
            if (isChecked) {
                val dateFiles = findViewById<ImagesGridView>(ViewIds.imagesView).getImages()
                    ?.filter {
                        // Leaves out the grid entry whose path is this tag, along with paths that
                        // are already selected.
                        it.date == date && it.path !in selectedPaths && it.path != "imagesadapter_tag_camera"
                    }

                // With maxCount 9 and 3 selected, 6 new matches fill the selection and 7 show the
                // tip and add nothing. With a null list the current selection size is compared
                // instead.
                if ((dateFiles?.size ?: selectedPaths.size) > params.maxCount - selectedPaths.size) {
                    showMaxCountTip()
                } else {
                    dateFiles?.forEach { selectedPaths.add(it.path) }

                    findViewById<ImagesGridView>(ViewIds.imagesView).setSelectedPaths(selectedPaths)
                    updateFinishButton()
                }
            } else {
                // Runs `FileDateMatcher` on each selected path, which reads each file's
                // last-modified time from disk.
                selectedPaths.removeAll(FileDateMatcher(date))

                findViewById<ImagesGridView>(ViewIds.imagesView).setSelectedPaths(selectedPaths)
                updateFinishButton()
            }
        }

        findViewById<TextView>(ViewIds.tvToolbarTitle).setOnThrottledClick {
            showFolderPopup()
        }
        findViewById<TextView>(ViewIds.tvFinishSelect).setOnThrottledClick {
            val bundle = Bundle()
            bundle.putString("count", selectedPaths.size.toString())
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.upload_complete, bundle)

            val selectedFiles = ArrayList<ImageItem>()
            images?.forEach { file ->
                if (file.path in selectedPaths) {
                    selectedFiles.add(file)
                }
            }

            // The result holds only the paths, in selection order, under "images" as a string
            // array.
            val result = Intent()
            result.putExtra("images", selectedPaths.toTypedArray())
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    /**
     * Does nothing until the first load has filled `folders`. The title stays in its selected
     * state while the popup is open.
     */
    private fun showFolderPopup() {
        val folders: ArrayList<ImageItemGroup> = this@ImageSelectorActivity.folders ?: return

        findViewById<TextView>(ViewIds.tvToolbarTitle).isSelected = true

        val popup = ImageFolderPopup.create(this, folders)

        // A folder with a null name or path is ignored, and the current view stays as it is.
        popup.folderCallback = folderCallback@{ folder ->
            showFolder(folder.name ?: return@folderCallback, folder.path ?: return@folderCallback, folder.items)
        }
        popup.dismissCallback = dismissCallback@{
            findViewById<TextView>(ViewIds.tvToolbarTitle).isSelected = false
        }

        popup.show()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Waits 100 ms on the main thread before checking permission and loading. Below Android M,
        // permissions are granted at install time, so it loads right away.
        Observable.just(1).delay(100, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).bindLifecycle(this).subscribe {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    loadImages()
                } else {
                    val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    val permissionsNeeded = ArrayList<String>()
                    for (i in permissions) {
                        val result = PermissionDelegateActivity.isPermissionGranted(this@ImageSelectorActivity, i)
                        if (!result) {
                            permissionsNeeded.add(i)
                        }
                    }
                    // Loads at once when permission is already held. Otherwise the load waits for
                    // `onRequestPermissionsResult`.
                    if (permissionsNeeded.isEmpty()) {
                        loadImages()
                    } else {
                        AnalyticsTracker.logEvent(this, AnalyticsEvent.file_io_per_req)
                        requestPermissions(
                            permissionsNeeded.toTypedArray(),
                            PERMISSION_REQUEST_CODE
                        )
                    }
                }
            }
    }

    /**
     * Shows a snackbar naming the limit, for example "9" when `maxCount` is 9.
     */
    private fun showMaxCountTip() {
        showSnackbar(
            StringUtils.getString(
                R.string.max_photo_select_limit_tip,
                params.maxCount.toString()
            )
        )
    }

    /**
     * With 3 of 9 selected, the label is the "complete" text followed by the format filled with 3
     * and 9. With nothing selected, it reverts to the plain complete label.
     */
    private fun updateFinishButton() {
        val finishButton = findViewById<TextView>(ViewIds.tvFinishSelect)
        finishButton.text = if (selectedPaths.isNotEmpty()) {
            StringUtils.getString(R.string.select_image_complete) +
                    StringUtils.getString(
                        R.string.select_image_complete_format,
                        selectedPaths.size,
                        params.maxCount
                    )
        } else {
            StringUtils.getString(R.string.complete)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadImages() {
        imageLoadHelper.loadImages(this)
    }

    /**
     * Every result is passed to `ImageFileSelector` first so it can handle its own requests. For
     * the storage request, any denied permission logs an event and closes the activity without
     * loading.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.file_io_per_req_f)
                    finish()
                    return
                }
            }
            loadImages()
        }
    }

    /**
     * Restores the selector's saved capture state only when a bundle exists. This is paired with
     * `onSaveInstanceState` below.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState == null) {
            return
        }
        imageFileSelector.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector.onSaveInstanceState(outState)
    }

    /**
     * Forwarding here is what lets a finished camera capture reach the selector callback's
     * `onSuccess` or `onError`.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageFileSelector.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Deselecting is always allowed. Selecting is allowed only while the selection is below
     * `maxCount`. The grid and the button are refreshed in every case, even when the tip was
     * shown.
     */
    private fun toggleImage(item: ImageItem) {
        if (item.path in selectedPaths) {
            selectedPaths.remove(item.path)
        } else {
            if (selectedPaths.size >= params.maxCount) {
                showMaxCountTip()
            } else {
                selectedPaths.add(item.path)
            }
        }
        findViewById<ImagesGridView>(ViewIds.imagesView).setSelectedPaths(selectedPaths)
        updateFinishButton()
    }
}
