/*
 * Prepares picked videos for posting. A lazily built Api with long timeouts serves slow uploads.
 * compressVideo transcodes a video's local file into a temp file under the compress cache
 * directory and saves the result path on the video through RealmHelper. UploadedVideo rows record
 * sent videos: markUploaded writes one row holding path, id and uuid, and unmarkUploaded removes
 * every row matching any of those keys.
 */
package com.meltatec.teflylife.service

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.UploadedVideo
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import unnamed.RealmHelper
import unnamed.VideoInfo
import unnamed.VideoTranscoder
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

object PostVideoManager {

    /**
     * Built on first use from the shared client and retrofit, keeping their settings and only
     * raising connect, read and write timeouts to 240 seconds.
     */
    val customApi: Api by lazy {
        val client = App.api.httpClient.newBuilder()
            .connectTimeout(240L, TimeUnit.SECONDS)
            .readTimeout(240L, TimeUnit.SECONDS)
            .writeTimeout(240L, TimeUnit.SECONDS)
            .build()
        App.api.retrofit.newBuilder().client(client).build().create(Api::class.java)
    }

    fun getCustomApi2(): Api = customApi

    fun getVideoCachePath(): String {
        // The two parts are joined with no separator, so the folder is named videocache directly
        // inside cacheDir.
        return App.INSTANCE.cacheDir.absolutePath + File.separator + "video" + "cache"
    }

    fun getCompressDirPath(): String {
        return App.INSTANCE.cacheDir.absolutePath + File.separator + "video" + "compress"
    }

    fun clearCacheFiles() {
        // Each cache directory is removed together with everything inside it.
        File(getVideoCachePath()).deleteRecursively()
        File(getCompressDirPath()).deleteRecursively()
    }

    /**
     * Makes the compress directory if needed and returns a unique tmp_<uuid>.mp4 path in it; the
     * file itself is not created here.
     */
    fun createTempFilePath(): String {
        val outDir = File(getCompressDirPath())
        if (!outDir.exists()) {
            outDir.mkdirs()
        }
        val file = File(outDir, "tmp_${UUID.randomUUID()}.mp4")
        return file.path
    }

    /**
     * Return codes: 0 when a compressed file already exists, -1 when the local source file is
     * missing, 1 after a successful transcode, -2 when the transcoder reports no success, -3 when
     * an exception is thrown.
     */
    fun compressVideo(video: NashVideo): Int {
        DebugLog.verbose("video_post_upload", video.toString())
        if (FileUtils.instance.hasCachedFile(video.compressedPath)) {
            DebugLog.verbose("video_post_upload", "already compressed")
            return 0
        }
        if (!FileUtils.instance.hasCachedFile(video.localPath)) {
            return -1
        }
        onCompressFinished(video.localPath)
        try {
            if (FileUtils.instance.hasCachedFile(video.compressedPath)) {
                return 0
            }
            DebugLog.verbose("PostVideoManager", "video need compress video")
            val filePath: String = createTempFilePath()
            val bf: VideoTranscoder = VideoTranscoder(video.localPath!!, filePath)
            val (vWidth, vHeight, bitRate) = computeCompressInfo(video)
            bf.setSize(vWidth, vHeight)
            if (video.localPath?.endsWith("3gp") == true) {
            }
            DebugLog.verbose(
                "PostVideoManager", "video trim start:" + video.start + " , end" + video.end
            )
            // Trim is applied only to edited videos; start and end are scaled by 1000, so a start
            // of 3 becomes 3000, and a null bound stays null.
            if (video.isEdited) {
                val start: Long? = video.start?.let { it.toLong() * 1000 }
                val end: Long? = video.end?.let { it.toLong() * 1000 }
                bf.setTrim(start, end)
            }
            DebugLog.verbose("PostVideoManager", "filePath:$filePath")
            bf.setBitrate(bitRate)
            // On success the new path is saved on the video, so later calls return 0 early.
            if (bf.isSuccess) {
                video.compressedPath = filePath
                RealmHelper.save(video)
                onCompressFinished(video.compressedPath)
                return 1
            }
            return -2
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return -3
    }

    private fun computeCompressInfo(video: NashVideo): CompressInfo {
        val info: VideoInfo = VideoInfo.parse(video.localPath!!)
        var bitRate = info.getBitrate()
        val width = info.getWidth()
        val height = info.getHeight()
        var vWidth = width
        var vHeight = height
        // Example: a 1920x1080 video at 4,000,000 has 2,073,600 pixels, above 522,240, so it
        // becomes 960x544 at 2,800,000, then is capped to 2,293,760; a 640x480 video at 1,000,000
        // keeps its size at 800,000.
        if (width * height > 960 * 544) {
            // Large videos are scaled down to 960x544, keeping their orientation
            bitRate = (bitRate * 0.7).toInt()
            // Square or portrait input (width <= height) becomes 544 wide and 960 tall.
            if (width <= height) {
                vWidth = 544
                vHeight = 960
            } else {
                vWidth = 960
                vHeight = 544
            }
        } else {
            bitRate = (bitRate * 0.8).toInt()
        }
        if (bitRate > 2240 * 1024) {
            bitRate = 2240 * 1024
        }
        return CompressInfo(vWidth, vHeight, bitRate)
    }

    fun onCompressFinished(path: String?) {}

    fun markUploaded(video: NashVideo) {
        DebugLog.verbose(
            "PostVideoManager",
            "mark video upload: id = ${video.id}, uuid = ${video.uuid}, path: ${video.localPath}"
        )
        val uploaded: UploadedVideo = UploadedVideo()
        uploaded.path = video.localPath
        uploaded.id = video.id
        uploaded.uuid = video.uuid
        RealmHelper.save(uploaded)
    }

    /**
     * Each non-null key removes every row matching it, so a row saved before the video got a
     * server id is still found by its uuid or path.
     */
    fun unmarkUploaded(video: NashVideo) {
        val uuid: String? = video.uuid
        uuid?.also { unmarkByUuid(it) }
        val id: String? = video.id
        id?.also { unmarkById(it) }
        val path: String? = video.localPath
        path?.also { unmarkByPath(it) }
    }

    /**
     * Queries matching rows, then for each one deletes all rows with that same path; with
     * duplicates the same delete just repeats.
     */
    private fun unmarkByPath(path: String) {
        val list: List<UploadedVideo> = RealmHelper.query(UploadedVideo()) { realm ->
            realm.equalTo(
                "path", path
            )
        }
        DebugLog.verbose("PostVideoManager", "unMark video by path: $list")
        for (item in list) {
            RealmHelper.delete(UploadedVideo()) { realm ->
                realm.equalTo(
                    "path", item.path
                )
            }
        }
    }

    /**
     * Same query-then-delete pattern as unmarkByPath, keyed on uuid.
     */
    private fun unmarkByUuid(uuid: String) {
        val list: List<UploadedVideo> = RealmHelper.query(UploadedVideo()) { realm ->
            realm.equalTo(
                "uuid", uuid
            )
        }
        DebugLog.verbose("PostVideoManager", "unMark video by uuid: $list")
        for (item in list) {
            RealmHelper.delete(UploadedVideo()) { realm ->
                realm.equalTo(
                    "uuid", item.uuid
                )
            }
        }
    }


    /**
     * Same query-then-delete pattern as unmarkByPath, keyed on id.
     */
    private fun unmarkById(id: String) {
        val list: List<UploadedVideo> = RealmHelper.query(UploadedVideo()) { realm ->
            realm.equalTo(
                "id", id
            )
        }
        DebugLog.verbose("PostVideoManager", "unMark video by id: $list")
        for (item in list) {
            RealmHelper.delete(UploadedVideo()) { realm ->
                realm.equalTo(
                    "id", item.id
                )
            }
        }
    }

    /**
     * Runs only when the external cache directory exists; each compressed file found is deleted,
     * its path field cleared and the video saved, once per file.
     */
    fun clearCompressedFiles(video: NashVideo) {
        runSafely {
            val dir = App.INSTANCE.externalCacheDir
            if (dir != null && dir.exists()) {
                if (FileUtils.instance.hasCachedFile(
                        video.compressedVideoPath
                    )
                ) {
                    File(video.compressedVideoPath).delete()
                    video.compressedVideoPath = null
                    RealmHelper.save(video)
                }
                if (FileUtils.instance.hasCachedFile(
                        video.compressedPath
                    )
                ) {
                    File(video.compressedPath).delete()
                    video.compressedPath = null
                    RealmHelper.save(video)
                }
            }
        }
    }

    /**
     * Destructured in compressVideo in declaration order: width, height, bitrate.
     */
    data class CompressInfo(val width: Int, val height: Int, val bitrate: Int)
}
