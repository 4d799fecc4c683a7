/*
 * Decodes a video file frame by frame into bitmaps on a worker thread. start2 runs initDecoder on
 * a new thread, which creates the OutputSurface, wires the VideoDecoder callbacks, configures the
 * decoder to render into that surface and starts it. requestFrame then seeks the decoder. Each
 * decoded buffer is waited for on the surface, drawn (rotated when the source is 3gp) and passed
 * with its presentation time to frameCallback. The released and drawing flags, set under the
 * instance lock, decide whether release() or an in-progress draw frees the surface.
 */
package unnamed

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

class FrameExtractor(
    private val width: Int,
    private val height: Int,
    private val mediaInfo: VideoInfo
) : Runnable {
    companion object {
        private val TAG = "FrameExtractor"
    }

    private lateinit var videoDecoder: VideoDecoder
    private lateinit var outputSurface: OutputSurface
    var frameCallback: ((Bitmap, Long) -> Unit)? = null
    var onFormatConfirmed: (() -> Unit)? = null
    var onEndOfStream: (() -> Unit)? = null

    /**
     * Set only after configure succeeds, so requestFrame drops seeks made before then or after a
     * failed configure.
     */
    private var decoderReady = false
    val isRotated : Boolean
        get() = rotated
    private var rotated = false
    /**
     * Volatile because the format and end-of-stream callbacks read it without taking the lock.
     */
    @Volatile
    private var released = false
    /**
     * True only while a buffer callback is drawing; read and written only under the instance lock.
     */
    private var drawing = false
    private fun initDecoder() {
        Logger.log(TAG, "init ${Thread.currentThread().id}")
        outputSurface = OutputSurface(width, height)
        rotated = mediaInfo.is3gp()
        videoDecoder = VideoDecoder()
        videoDecoder.setOnFormatConfirmed { format: MediaFormat ->
            Logger.log(TAG, "onSampleFormatConfirmed ${Thread.currentThread().id}")
            if (released == false) {
                onFormatConfirmed?.invoke()
            }
        }
        videoDecoder.setOnBufferGenerate { buffer: ByteBuffer?, bufferInfo: MediaCodec.BufferInfo ->
            Logger.log(TAG, "onOutputBufferGenerate ${Thread.currentThread().id}")
            // The lock is not held while a frame is awaited (its arrival is posted to the main
            // thread, where release may be waiting); whichever side ends last releases the surface.
            val draw = synchronized(this) { if (!released) drawing = true; drawing }
            if (draw) try {
                outputSurface.awaitNewImage()
                if (isRotated) {
                    outputSurface.drawImage(true, if (isRotated) mediaInfo.rotation else 0)
                } else {
                    outputSurface.drawImage(true)
                }
                frameCallback?.invoke(
                    outputSurface.frame,
                    bufferInfo.presentationTimeUs
                )
            } finally {
                // Clearing drawing and reading released in one locked step covers a release that
                // ran mid-draw: that release saw drawing true and skipped the surface, so here
                // releaseNow is true and the surface is freed.
                val releaseNow = synchronized(this) { drawing = false; released }
                if (releaseNow) outputSurface.release()
            }
        }
        // Releases the decoder and surface before notifying onEndOfStream; if release already ran,
        // the listener is not called.
        videoDecoder.setOnEndOfStream {
            if (released == false) {
                release()
                onEndOfStream?.invoke()
            }
        }
        if (videoDecoder.configure(mediaInfo.path, outputSurface.getSurface(), null, false)) {
            decoderReady = true
            videoDecoder.start()
        }
    }

    override fun run() {
        initDecoder()
    }

    fun release() {
        val releaseNow = synchronized(this) {
            // This return leaves release() itself, so a second call does nothing.
            if (released) return
            released = true
            !drawing
        }
        // videoDecoder is lateinit, so calling release before initDecoder has run throws.
        videoDecoder.release()
        if (releaseNow) outputSurface.release()
    }

    /**
     * Initialization happens asynchronously, so requestFrame called right after this may find
     * decoderReady still false.
     */
    fun start2() {
        Thread(this).start()
    }

    fun requestFrame(target: Long) {
        Logger.log(TAG, "requestFrame")
        if (decoderReady) {
            videoDecoder.seekTo(target)
        }
    }

}
