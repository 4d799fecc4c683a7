/*
 * Queries MediaStore videos with a CursorLoader and turns the rows into clips and albums for the
 * callback. onCreateLoader picks a path-filtered or unfiltered query by loader id. onLoadFinished
 * walks the cursor and keeps only rows whose file FileUtils.hasCachedFile accepts. Each kept clip
 * goes into an "all videos" album, created on the first kept row, and into an album for its parent
 * folder. The clips are then sorted newest first and passed to the callback together with the
 * shared folderList.
 */
package com.meltatec.teflylife.ui.video

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ui.video.bean.VideoAlbum
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.utils.FileUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import org.joda.time.LocalDate
import unnamed.ImageItem

class VideoLoaderCallbacks(private val callback: (List<VideoClip>, List<VideoAlbum>) -> Unit) :
    LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Kept across loads and cleared only when a non-null cursor arrives, so a null cursor hands
     * the previous albums back to the callback. The callback receives this same list instance, not
     * a copy.
     */
    private val folderList = ArrayList<VideoAlbum>()
    /**
     * Columns are read by index elsewhere: 0 (_ID) for the sort order, 1 (DATA) for the path and 3
     * (DURATION). Reordering this array changes which column each of those lookups reads.
     */
    private val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DURATION
    )
    private val appContext : Context
        get() = App.context

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only LOADER_ID (1) filters, matching any DATA path that contains the bundle's "path"
        // string. Both branches sort by _ID descending.
        return if (id == LOADER_ID)
            CursorLoader(appContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                projection[1] + " like ?",
                arrayOf("%" + args?.getString("path") + "%"), projection[0] + " DESC")
        else
            CursorLoader(appContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null,
                projection[0] + " DESC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (data != null) {
            folderList.clear()
            val videoList = ArrayList<VideoClip>()
            if (data.count > 0) {
                data.moveToFirst()
                var allAlbum: VideoAlbum? = null
                do {
                    val path = data.getString(data.getColumnIndexOrThrow(projection[1]))
                    if (FileUtils.hasCachedFile(path)) {
                        val calendar: Calendar = Calendar.getInstance()
                        // The clip date comes from the file's last-modified time, not from the
                        // DATE_ADDED column.
                        calendar.timeInMillis = File(path).lastModified()
                        val addedDate = LocalDate(calendar)
                        val duration = data.getInt(data.getColumnIndexOrThrow(projection[3]))
                        val videoClip = VideoClip(path, addedDate, null, duration)
                        //1、all videos
                        videoList.add(videoClip)
                        //2、all folders
                        val folderFile = File(path).parentFile
                        val titleDate =
                            LocalDate(calendar)
                        val title = folderFile.name
                        val folderPath = folderFile.path
                        val thumbnail = ImageItem(path,titleDate)
                        val videoAlbum = VideoAlbum(title, folderPath, thumbnail)
                        // The album is created on the first kept row, right after folderList was
                        // cleared, so the all-videos album always sits at index 0, ahead of the
                        // folder albums.
                        if (allAlbum == null) {
                            allAlbum = VideoAlbum(
                                ResourceUtils.getString3(R.string.all_videos),
                                ALL_VIDEOS_TAG,
                                null
                            ).apply {
                                folderList.add(this)
                                items = arrayListOf()
                            }

                        }
                        allAlbum.items.add(videoClip)
                        // Matching depends on VideoAlbum equality. On a match the clip is appended
                        // to the stored album; otherwise this new album starts with the clip as
                        // its only item.
                        if (!folderList.contains(videoAlbum)) {
                            videoAlbum.items = arrayListOf(videoClip)
                            folderList.add(videoAlbum)
                        } else {
                            folderList[folderList.indexOf(videoAlbum)].items.add(videoClip)
                        }
                    }
                } while (data.moveToNext())
                if (videoList.size > 1) videoList.sortWith(VideoDateComparator())
                callback.invoke(videoList, folderList)
            } else callback.invoke(ArrayList(), folderList)
        } else callback.invoke(ArrayList(), folderList)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // nothing to do
    }

    /**
     * The arguments are swapped, so later dates sort first. For clips dated 2 and 5,
     * compareValues(5, 2) is positive, and 5 is placed before 2.
     */
    internal class VideoDateComparator<T> : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            return compareValues((p2 as VideoClip).date, (p1 as VideoClip).date)
        }
    }

    companion object {
        private const val LOADER_ID = 1
        const val ALL_VIDEOS_TAG = "all_video_folder_tag"

        fun getAllVideosTag() = ALL_VIDEOS_TAG
    }
}
