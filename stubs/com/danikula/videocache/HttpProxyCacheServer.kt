// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, not served): keeps
// downloaded videos in a bounded cache directory and hands out the cached file once it is complete;
// until then the original URL plays while the file downloads in the background.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

class HttpProxyCacheServer private constructor(
    private val cacheDir: File,
    private val maxFiles: Int,
    private val maxSize: Long
) {
    private val executor = Executors.newSingleThreadExecutor()
    private val pending = HashSet<String>()

    /**
     * The library's default naming also appends the URL's file extension to the MD5.
     */
    private fun cacheFile(url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        return File(cacheDir, digest.joinToString("") { "%02x".format(it) })
    }

    fun isCached(url: String): Boolean = cacheFile(url).exists()

    /**
     * AndroidVideoCache returns a local proxy URL for an uncached video, so one download both
     * streams and caches it; this stub returns the original URL and downloads separately.
     */
    fun getProxyUrl(url: String): String {
        val file = cacheFile(url)
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis())
            return Uri.fromFile(file).toString()
        }
        synchronized(pending) { if (!pending.add(url)) return url }
        executor.execute {
            val tmp = File(cacheDir, file.name + ".download")
            try {
                cacheDir.mkdirs()
                URL(url).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                tmp.renameTo(file)
                trim()
            } catch (e: Exception) {
                tmp.delete()
            } finally {
                synchronized(pending) { pending.remove(url) }
            }
        }
        return url
    }

    /** Drops the least recently used files beyond the count or size limit. */
    private fun trim() {
        val files = cacheDir.listFiles { f -> !f.name.endsWith(".download") }?.sortedByDescending { it.lastModified() } ?: return
        var total = 0L
        files.forEachIndexed { i, f ->
            total += f.length()
            if (i >= maxFiles || total > maxSize) f.delete()
        }
    }

    class Builder(context: Context) {
        private var cacheDir = File(context.cacheDir, "video-cache")
        private var maxFiles = Int.MAX_VALUE
        private var maxSize = 512L * 1024 * 1024

        fun cacheDirectory(dir: File) = apply { cacheDir = dir }
        fun maxCacheFilesCount(count: Int) = apply { maxFiles = count }
        fun maxCacheSize(bytes: Long) = apply { maxSize = bytes }
        fun build() = HttpProxyCacheServer(cacheDir, maxFiles, maxSize)
    }
}
