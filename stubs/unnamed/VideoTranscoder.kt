// Stand-in for the video compressor that PostVideoManager drives (a MediaCodec transcoder that no
// registry here serves): it copies the clip's tracks, cut to the trim window, into a new MP4 with
// MediaExtractor and MediaMuxer. Nothing is re-encoded, so the size and bitrate asked for are kept
// but not applied.
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

class VideoTranscoder(private val srcPath: String, private val dstPath: String) {
    private var startMs: Long? = null
    private var endMs: Long? = null
    var width = 0
        private set
    var height = 0
        private set
    var bitrate = 0
        private set

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /** The window to keep, in milliseconds from the clip's start; null keeps that end open. */
    fun setTrim(startMs: Long?, endMs: Long?) {
        this.startMs = startMs
        this.endMs = endMs
    }

    fun setBitrate(bitrate: Int) {
        this.bitrate = bitrate
    }

    /** Writes the output on first read; true when it holds the clip's samples. */
    val isSuccess: Boolean by lazy { runCatching { copyTracks() }.getOrDefault(false) }

    private fun copyTracks(): Boolean {
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            extractor.setDataSource(srcPath)
            val startUs = (startMs ?: 0L) * 1000
            val endUs = endMs?.let { it * 1000 } ?: Long.MAX_VALUE
            val outTracks = HashMap<Int, Int>()
            var bufferSize = 1 shl 20
            for (track in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(track)
                extractor.selectTrack(track)
                outTracks[track] = muxer.addTrack(format)
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
            }
            if (outTracks.isEmpty()) return false
            muxer.start()
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            var written = 0
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                val time = extractor.sampleTime
                if (info.size < 0 || time > endUs) break
                info.offset = 0
                info.presentationTimeUs = maxOf(0L, time - startUs)
                info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                muxer.writeSampleData(outTracks.getValue(extractor.sampleTrackIndex), buffer, info)
                written++
                extractor.advance()
            }
            muxer.stop()
            return written > 0 && File(dstPath).length() > 0
        } finally {
            runCatching { muxer.release() }
            extractor.release()
        }
    }
}
