/*
 * Copies the encoded bytes of an image fetched through Fresco's image pipeline to a file and
 * reports success or failure to a callback. saveImage starts the fetch and subscribes an
 * ImageSaveSubscriber, which writes the bytes once they arrive. The subscriber's callbacks run on
 * the UI thread, immediately when already on it.
 */
package com.meltatec.teflylife.utils

import android.net.Uri
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference

object ImageSaver {

    fun saveImage(uri: Uri, outputFile: File, callback: (Boolean) -> Unit, callerContext: Any?) {
        val dataSource = Fresco.getImagePipeline().fetchEncodedImage(
            ImageRequest.fromUri(uri),
            callerContext
        )
        dataSource.subscribe(ImageSaveSubscriber(outputFile, callback), UiThreadImmediateExecutorService.getInstance())
    }

    class ImageSaveSubscriber(
        private val file: File,
        private val callback: ((Boolean) -> Unit)
    ) : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
            callback(false)
        }

        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
            // A null result returns without calling the callback at all.
            val result = dataSource?.getResult() ?: return
            // The clone is a second reference to the pooled buffer; both references are closed in
            // finally so the pool gets its memory back.
            val cloneResult = result.clone()
            var outputStream: OutputStream? = null
            try {
                val image = cloneResult.get()
                val inputStream = PooledByteBufferInputStream(image)
                // FileOutputStream replaces any existing content of the file.
                outputStream = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var read = inputStream.read(buffer)
                while (read != -1) {
                    outputStream.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
                callback(true)
            } catch (e: Exception) {
                // A failure after some bytes were written leaves that partial file in place.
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
