/*
 * Small file helpers: read a whole stream as UTF-8 text, check that a cached file exists and is
 * non-empty, and read a file's modification time.
 */
package com.meltatec.teflylife.utils

import com.meltatec.teflylife.base.runSafelyForResult
import java.io.File
import java.io.InputStream
import okio.buffer
import okio.source

internal object FileUtils {

    val instance: FileUtils get() = this

     /**
      * Reads the stream to its end and decodes all of it as UTF-8.
      */
     fun readStream(stream: InputStream): String {
         val readFile = stream.source()
         val bufferSource = readFile.buffer()

         val result = bufferSource.readUtf8()

         // Closing the buffered source also closes the wrapped InputStream, so the caller cannot
         // read from that stream afterwards.
         bufferSource.close()
         return result
    }


    /**
     * 判断缓存(网络)是否存在
     * @param path 缓存文件路径
     */
    fun hasCachedFile(path: String?): Boolean {
        // 空路径中判断
        if (path.isNullOrEmpty()) return false
        // 构建文件对象
        val file = runSafelyForResult { File(path) } ?: return false
        // 判断文件存在
        return file.exists() && file.length() > 0
    }

    /**
     * 获取文件最后 修改记录
     */
    fun getLastModified(file:String): Long? {
        // Null only when building the File fails; for a missing file, File.lastModified gives 0.
        return runSafelyForResult {
            File(file)
        }?.lastModified()
    }
}
