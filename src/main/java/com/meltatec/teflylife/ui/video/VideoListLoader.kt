/*
 * Starts a MediaStore video query through the activity's LoaderManager and hands the results to
 * the callback through VideoLoaderCallbacks.
 */
package com.meltatec.teflylife.ui.video

import androidx.fragment.app.FragmentActivity
import com.meltatec.teflylife.ui.video.bean.VideoAlbum
import com.meltatec.teflylife.ui.video.bean.VideoClip

class VideoListLoader(callback: (List<VideoClip>, List<VideoAlbum>) -> Unit) {
    private val loaderCallbacks = VideoLoaderCallbacks(callback)

    fun loadVideos(activity: FragmentActivity) {
        // Id 0 differs from VideoLoaderCallbacks.LOADER_ID (1), so onCreateLoader takes its
        // unfiltered branch and lists every video.
        activity.supportLoaderManager.initLoader(ALL_VIDEOS_LOADER_ID, null, loaderCallbacks)
    }

    companion object {

        private const val ALL_VIDEOS_LOADER_ID = 0

    }
}

typealias VideoLoader = VideoListLoader
