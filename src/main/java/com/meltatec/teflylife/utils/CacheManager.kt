/*
 * Measures and clears the app's cache directory by walking it recursively. Byte totals are
 * formatted as a megabyte string, and deletion removes children before their parent.
 */
package com.meltatec.teflylife.utils

import android.app.Activity
import com.meltatec.teflylife.App
import java.io.File
import java.util.Locale

object CacheManager {

    fun clearCache() {
        // 清除应用的缓存目录
        val cacheDir = App.INSTANCE.cacheDir
        deleteDirectory(cacheDir)

    }

    fun getCacheSize(): String {
        val cacheDir = App.INSTANCE.cacheDir
        val size = calculateFileSize(cacheDir)
        return formatSize(size)
    }

    private fun calculateFileSize(file: File): Long {
        var size: Long = 0
        if (file.isDirectory) {
            val files = file.listFiles()
            for (f in files!!) {
                size += calculateFileSize(f)
            }
        } else {
            size += file.length()
        }
        return size
    }

    /**
     * Returns megabytes to two decimals, e.g. 3,145,728 bytes becomes 3072 KB and then "3.00"; the
     * integer KB step drops any remainder under 1024 bytes.
     */
    fun formatSize(size: Long): String {
        var size = size
        val kb = 1024
        size /= kb.toLong()
        val mb = (size / 1024f)
        return String.format(Locale.US, "%.2f", mb)
    }

    /**
     * A directory deletes only once empty, so children go first; the first failure returns false
     * and leaves the rest in place.
     */
    fun deleteDirectory(dir: File): Boolean {
        if (dir.isDirectory) {
            val files = dir.listFiles()
            for (child in files!!) {
                val success = deleteDirectory(child)
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }

    fun checkActivity(activity: Activity) {
    }
}
