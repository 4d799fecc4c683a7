/*
 * Keeps post images inside the app cache dir and tracks which images were uploaded. ensureInCache
 * re-encodes a file from outside the cache into a new tmp_ file under cache/image. getCachedPath
 * uses it to resolve a NashImage, trying localPath before originalPath, and saves any new path
 * back through Realm. markUploaded and unmarkUploaded store and remove UploadedImage records.
 * clearPostImage deletes only files under the cache dir, and putFrescoCache copies a file into
 * Fresco's main disk cache under its URL key.
 */
package com.meltatec.teflylife.service

import android.graphics.Bitmap
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.cache.common.WriterCallback
import com.facebook.drawee.backends.pipeline.Fresco
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.UploadedImage
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.originalPath
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import com.sw926.imagefileselector.CompressFormatUtils
import com.sw926.imagefileselector.ImageUtils
import okio.buffer
import okio.sink
import okio.source
import unnamed.RealmHelper
import java.io.File
import java.util.UUID

object PostImageManager {
    // ensure image is in cache dir
    fun ensureInCache(localImagePath: String): String {
        val cacheDir = App.getLocalizedResources().getCacheDir().getAbsolutePath()
        var bitmap: Bitmap? = null
        // Files already under the cache dir are returned unchanged, with no decode.
        if (!localImagePath.startsWith(cacheDir)) {
            // 原图不在缓存目录下
            bitmap = ImageUtils.decodeSampledBitmap(localImagePath, 1000, 1000)
        }

        var outPath = localImagePath
        // If decoding gives null, no copy is made and the input path is returned as it is.
        if (bitmap != null) {
            val targetFolder = File(cacheDir, "image")
            if (!targetFolder.exists()) {
                targetFolder.mkdirs()
            }
            // A random UUID name keeps repeated calls from overwriting each other. The name always
            // ends in .jpg, although the save format is parsed from the source path.
            outPath = File(targetFolder, "tmp_" + UUID.randomUUID().toString() + ".jpg").getPath()
            ImageUtils.saveBitmap(bitmap, outPath, CompressFormatUtils.parseFormat(localImagePath),
                    80)
            // Frees the pixel memory once the file is written; the bitmap must not be used after
            // this.
            bitmap.recycle()
        }
        DebugLog.verbose("PostImageManager", "ensure image: " + localImagePath + "  --> " + outPath)
        return outPath
    }

    // mark already uploaded image
    fun markUploaded(image: NashImage) {
        DebugLog.verbose("PostImageManager", "mark image upload: id = " + image.id + ", uuid = " + image.uuid + ", path: " + image.originalPath)
        var uploaded: UploadedImage = UploadedImage()
        // The record stores originalPath, not localPath, so unmarkByPath matches on the original
        // path, which is the path unmarkUploaded passes.
        uploaded.imagePath = image.originalPath
        uploaded.id = image.id
        uploaded.uuid = image.uuid
        RealmHelper.save(uploaded)
    }

    // clear upload mark of image
    fun unmarkUploaded(image: NashImage) {
        // Each non-null key is cleared on its own, so a record that matches the id, the uuid or
        // the path is removed even when its other fields differ.
        val uuid = image.uuid
        if (uuid != null) {
            unmarkByUuid(uuid)
        }
        val id = image.id
        if (id != null) {
            unmarkById(id)
        }
        val originalPath = image.originalPath
        if (originalPath != null) {
            unmarkByPath(originalPath)
        }
    }

    private fun unmarkById(id: String) {
        var list = RealmHelper.query(UploadedImage()) { query -> query.equalTo("id", id) }
        DebugLog.verbose("PostImageManager", "unMark image by id: " + list)
        for (uploaded in list) {
            RealmHelper.delete(UploadedImage()) { query -> query.equalTo("id", uploaded.id) }
        }
    }

    private fun unmarkByUuid(uuid: String) {
        var list = RealmHelper.query(UploadedImage()) { query -> query.equalTo("uuid", uuid) }
        DebugLog.verbose("PostImageManager", "unMark image by uuid: " + list)
        for (uploaded in list) {
            RealmHelper.delete(UploadedImage()) { query -> query.equalTo("uuid", uploaded.uuid) }
        }
    }

    private fun unmarkByPath(path: String) {
        var list = RealmHelper.query(UploadedImage()) { query -> query.equalTo("imagePath", path) }
        DebugLog.verbose("PostImageManager", "unMark image by path: " + list)
        for (uploaded in list) {
            RealmHelper.delete(UploadedImage()) { query -> query.equalTo("imagePath", uploaded.imagePath) }
        }
    }

    // save frescoCache
    fun putFrescoCache(imageUrl: String, cachePath: String) {
        val cacheFile = File(cachePath)
        if (!cacheFile.exists()) {
            return
        }

        val imageRequest = SimpleCacheKey(imageUrl)
        val cache = Fresco.getImagePipelineFactory()
        // The callback streams the file into Fresco's output stream, and use closes both ends. Any
        // exception is printed and swallowed, so the caller gets no sign that the write failed.
        cache.getMainFileCache().insert(imageRequest, WriterCallback { os ->
            try {
                cacheFile.source().use { source -> os.sink().buffer().use { sink -> sink.writeAll(source) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    fun clearPostImage(localImagePath: String) {
        val cacheDir = App.getLocalizedResources().getCacheDir().getAbsolutePath()
        // Only files under the cache dir are deleted, so originals elsewhere on the device are
        // kept. The result of delete is ignored.
        if (localImagePath.startsWith(cacheDir)) {
            val file = File(localImagePath)
            file.delete()
            DebugLog.verbose("PostImageManager", "clear post image: " + localImagePath)
        } else {
            DebugLog.verbose("PostImageManager", "skip clear post image: " + localImagePath)
        }
    }

    fun hasLocalFile(nashImage: NashImage): Boolean {
        return (FileUtils.hasCachedFile(nashImage.localPath)
                || FileUtils.hasCachedFile(nashImage.originalPath))
    }

    fun getCachedPath(nashImage: NashImage): String? {
        val cacheRoot = App.getLocalizedResources().getCacheDir().getAbsolutePath()
        // localPath wins when both paths have a file, so originalPath is tried only when localPath
        // has none.
        if (FileUtils.hasCachedFile(nashImage.localPath)) {
            // if file not in cache dir, copy it there
            val cachePath = if (!nashImage.localPath!!.startsWith(cacheRoot)) {
                val outPath = ensureInCache(nashImage.localPath!!)
                // update database
                nashImage.localPath = outPath
                RealmHelper.save(nashImage)
                outPath
            } else nashImage.localPath
            return cachePath
        }
        if (FileUtils.hasCachedFile(nashImage.originalPath)) {
            // if file not in cache dir, copy it there
            val cachePath = if (!nashImage.originalPath!!.startsWith(cacheRoot)) {
                val outPath = ensureInCache(nashImage.originalPath!!)
                // update database
                nashImage.localPath = outPath
                RealmHelper.save(nashImage)
                outPath
            } else nashImage.originalPath
            return cachePath
        }
        // Null means that neither path has a file on the device.
        return null
    }
}
