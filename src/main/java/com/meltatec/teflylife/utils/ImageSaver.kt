package com.meltatec.teflylife.utils

import android.net.Uri
import com.facebook.datasource.b
import com.facebook.datasource.c
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import unnamed.fx
import unnamed.pn
import unnamed.qp
import unnamed.ro
import unnamed.to
import unnamed.wo

object ImageSaver {

    /**
     * The callback gets true after all bytes are written to outputFile and false on failure.
     */
    fun saveImage(uri: Uri, outputFile: File, callback: (Boolean) -> Unit, callerContext: Any?) {
        val dataSource = qp.ʻ().ʼ(
            fx.ʻ(uri),
            callerContext
        )
        dataSource.ʻ(ImageSaveSubscriber(outputFile, callback), pn.ʼ())
    }

    class ImageSaveSubscriber(
        private val file: File,
        private val callback: ((Boolean) -> Unit)
    ) : b<wo<ro>>() {
        override fun ʿ(dataSource: c<wo<ro>>?) {
            callback(false)
        }

        override fun ˆ(dataSource: c<wo<ro>>?) {
            // Without a result, this returns without ever invoking the callback.
            val result = dataSource?.ʿ() ?: return
            // The clone is what gets read. Both it and the original are closed in finally.
            val cloneResult = result.clone()
            var outputStream: OutputStream? = null
            try {
                val image = cloneResult.ʼ()
                val inputStream = to(image)
                // FileOutputStream truncates, so an existing file is replaced.
                outputStream = FileOutputStream(file)
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                val buffer = ByteArray(1024)
                var read = inputStream.read(buffer)
                while (read != -1) {
                    outputStream.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
                callback(true)
            } catch (e: Exception) {
                callback(false)
                e.printStackTrace()
            } finally {
                try {
                    result.close()
                    cloneResult.close()
                    outputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
