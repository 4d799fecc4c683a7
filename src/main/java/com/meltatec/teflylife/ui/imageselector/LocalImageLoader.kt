/*
 * Queries the external image MediaStore through a CursorLoader and turns the cursor into a flat
 * image list plus folder groups. onCreateLoader picks the query. onLoadFinished walks the cursor
 * on an IO thread, skips missing or empty files and emits one LocalImageResult. The callback gets
 * that result on the main thread, and the last non-null folder list is kept for loads that bring
 * no cursor.
 */
package com.meltatec.teflylife.ui.imageselector

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.LocalDate
import unnamed.ImageItem
import unnamed.ImageItemGroup
import unnamed.bindLifecycle
import java.io.File
import java.util.Calendar

class LocalImageLoader(private val callback: (List<ImageItem>, List<ImageItemGroup>) -> Unit, private val activity: BaseActivity)
    : LoaderManager.LoaderCallbacks<Cursor> {

    companion object {
        /**
         * Loader id that selects the path-filtered query; any other id loads every image.
         */
        private var loaderId = 1
        /**
         * Stored as the path of the all-images group built in onLoadFinished.
         */
        val allImageFolderTag = "all_image_folder_tag"
    }

    /**
     * Last folder list delivered, reused when a load finishes with a null cursor.
     */
    private var folders: List<ImageItemGroup> = arrayListOf()

    /**
     * Column order matters: index 0 is the file path and index 2 the row id used for sorting.
     */
    private val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID)

    private val context: Context
        get() = App.localizedResources()

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        // With the matching id, only rows whose path contains the bundle's path string match. For
        // example, path DCIM gives the pattern %DCIM%. Both queries return the highest row ids
        // first.
        return if (id == loaderId) {
            CursorLoader(context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    projection[0] + " like ?",
                    arrayOf("%" + bundle?.getString("path") + "%"),
                    projection[2] + " DESC")
        } else {
            CursorLoader(context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    projection[2] + " DESC")
        }

    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        //使用cursor读取本地图片
        Observable.create<LocalImageResult>(object : ObservableOnSubscribe<LocalImageResult> {
            override fun subscribe(emitter: ObservableEmitter<LocalImageResult>) {
                if (cursor != null) {
                    var directory: ImageItemGroup? = null
                    val folders = ArrayList<ImageItemGroup>()
                    val images = ArrayList<ImageItem>()
                    if (cursor.count > 0 && !cursor.isClosed) {
                        cursor.moveToFirst()
                        do {
                            val path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
                            // A null result from runSafelyForResult skips the row, as do missing
                            // or zero-length files.
                            val file = runSafelyForResult(PathFileProvider(path))
                            if (file != null
                                    && file.exists()
                                    && file.length() > 0) {
                                val calendar = Calendar.getInstance()
                                // The item date comes from the file's last-modified time cut to a
                                // calendar day, not from DATE_ADDED.
                                calendar.timeInMillis = File(path).lastModified()

                                val date = LocalDate.fromCalendarFields(calendar)
                                val image = ImageItem(path, date)
                                images.add(image)
                                val dir = File(path).parentFile
                                // Groups are matched through ImageItemGroup's equals in contains
                                // and indexOf below, with the current image as cover.
                                val newDirectory = ImageItemGroup(dir.name, dir.path, image)
                                // The first kept image creates the all-images group, which stays
                                // at index 0 and collects every kept image, its cover included.
                                if (directory == null) {
                                    directory = ImageItemGroup(StringUtils.getString(R.string.all_images), allImageFolderTag, image)
                                    folders.add(directory)
                                    directory.items = arrayListOf()
                                }

                                directory.items.add(image)
                                // A new directory starts with this image and a known one gets it
                                // appended, so each folder lists images in cursor order.
                                if (!folders.contains(newDirectory)) {
                                    newDirectory.items = arrayListOf(image)
                                    folders.add(newDirectory)
                                } else {
                                    val oldDirectory = folders[folders.indexOf(newDirectory)]
                                    oldDirectory.items.add(image)
                                }
                            }
                        } while (!cursor.isClosed && cursor.moveToNext())
                        // Only the flat list is re-sorted by day, newest first. sortWith is
                        // stable, so images from the same day keep the cursor's descending id
                        // order.
                        if (images.size > 1) {
                            val datainDesc: Comparator<ImageItem> = DateDescComparator()
                            images.sortWith(datainDesc)
                        }

                        emitter.onNext(LocalImageResult(images, folders))
                        emitter.onComplete()
                    } else {
                        // An empty or closed cursor emits an empty image list and the still-empty
                        // local folder list.
                        val images = ArrayList<ImageItem>()
                        emitter.onNext(LocalImageResult(images, folders))
                        emitter.onComplete()
                    }
                } else {
                    // A null cursor emits null folders, which the subscriber answers with the
                    // previously kept folder list.
                    val images = arrayListOf<ImageItem>()
                    emitter.onNext(LocalImageResult(images, null))
                    emitter.onComplete()
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(activity)
                .subscribe { result ->
                    if (result.imageFolders != null) {
                        // The cursor walk runs on the IO scheduler and this block runs on the main
                        // thread. A non-null folder list replaces the kept one before the
                        // callback.
                        this.folders = result.imageFolders
                        callback(result.localImageList, result.imageFolders)
                    } else {
                        callback(result.localImageList, folders)
                    }
                }
    }


    override fun onLoaderReset(loader: Loader<Cursor>) {

    }
}

typealias ImageLoaderCallbacks = LocalImageLoader
