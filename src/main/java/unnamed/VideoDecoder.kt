/*
 * Owns one MediaExtractor and one MediaCodec, which after start are used only on a private
 * HandlerThread. configure picks the track and sets up the codec. start launches the codec and the
 * thread and posts the format callback. Each seekTo posts a decode that seeks, flushes and feeds
 * samples until the wanted frame is rendered or the stream ends. release posts the teardown behind
 * any queued decodes. The order must be configure, start, then seekTo: a seekTo before start is
 * dropped because no handler exists yet.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import java.nio.ByteBuffer

/**
 * Decodes single frames of a video's first video track onto a surface. After configure and start,
 * each seekTo decodes, on the decoder's own thread, the first frame at or after the time (in
 * microseconds) and renders it; past the last frame the end of the stream is reported.
 */
class VideoDecoder {
    private var extractor: MediaExtractor? = null
    private var codec: MediaCodec? = null
    private var format: MediaFormat? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var formatListener: ((MediaFormat) -> Unit)? = null
    /**
     * Always called with a null buffer, since frames go to the surface; only the BufferInfo of the
     * rendered frame is passed.
     */
    private var bufferListener: ((ByteBuffer?, MediaCodec.BufferInfo) -> Unit)? = null
    private var endListener: (() -> Unit)? = null

    fun setOnFormatConfirmed(listener: (MediaFormat) -> Unit) {
        formatListener = listener
    }

    fun setOnBufferGenerate(listener: (ByteBuffer?, MediaCodec.BufferInfo) -> Unit) {
        bufferListener = listener
    }

    fun setOnEndOfStream(listener: () -> Unit) {
        endListener = listener
    }

    /** False when the file has no video track that a decoder here can take. */
    fun configure(path: String, surface: Surface, crypto: MediaCrypto?, encoder: Boolean): Boolean {
        return try {
            val extractor = MediaExtractor()
            extractor.setDataSource(path)
            // first throws when no track has a video MIME type, and the catch turns that into
            // false.
            val track = (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            }
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, surface, crypto, if (encoder) MediaCodec.CONFIGURE_FLAG_ENCODE else 0)
            // The fields are set only after every step succeeded, so a failed configure leaves the
            // earlier fields in place.
            this.extractor = extractor
            this.format = format
            this.codec = codec
            true
        } catch (e: Exception) {
            Logger.log("VideoDecoder", "configure failed: $e")
            false
        }
    }

    fun start() {
        codec?.start()
        val thread = HandlerThread("VideoDecoder").also { it.start() }
        this.thread = thread
        // Posting the format callback here puts it ahead of every seek on the same queue.
        handler = Handler(thread.looper).apply { post { format?.let { formatListener?.invoke(it) } } }
    }

    fun seekTo(timeUs: Long) {
        // Seeks run one at a time in call order, and each one decodes its own frame.
        handler?.post { decodeFrameAt(timeUs) }
    }

    private fun decodeFrameAt(timeUs: Long) {
        val extractor = extractor ?: return
        val codec = codec ?: return
        // Decoding has to begin at a key frame; if sync frames sit every second, a seek to
        // 1,500,000 µs starts reading at 1,000,000 and drops each decoded frame before 1,500,000.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        // The flush discards buffers left from the previous seek, so none of its frames is taken
        // for this one.
        codec.flush()
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        // Each pass waits up to 10 ms for input and 10 ms for output, so 500 passes bound a seek
        // to about 10 s; if neither the frame nor the end arrives by then, the seek ends with no
        // callback.
        repeat(MAX_TRIES) {
            if (!inputDone) {
                val input = codec.dequeueInputBuffer(TIMEOUT_US)
                if (input >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(input)!!, 0)
                    // A negative size means no samples remain, so the end flag is queued once and
                    // input stops.
                    if (size < 0) {
                        codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(input, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val output = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (output >= 0) {
                // Empty buffers and frames before the target are released without rendering.
                val wanted = info.size > 0 && info.presentationTimeUs >= timeUs
                codec.releaseOutputBuffer(output, wanted)
                if (wanted) {
                    bufferListener?.invoke(null, info)
                    return
                }
                // Reached only for an unwanted buffer, so the end is reported when no frame at or
                // after the time exists.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    endListener?.invoke()
                    return
                }
            }
        }
    }

    /** Stops the decoder once the frame it works on is done. */
    fun release() {
        val handler = handler ?: return
        // Clearing the handler first makes later seekTo calls and a second release do nothing.
        this.handler = null
        handler.post {
            codec?.stop()
            codec?.release()
            extractor?.release()
            codec = null
            extractor = null
        }
        // quitSafely still runs the messages already queued, so pending decodes and then the
        // teardown finish before the thread ends.
        thread?.quitSafely()
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
        private const val MAX_TRIES = 500
    }
}
