package unnamed

import android.media.MediaCodec
import android.media.MediaFormat

import java.nio.ByteBuffer

/**
 * A callback that must be implemented to receive MediaCodec state changes.
 */
interface MediaCodecCallback {
    /**
     * Mirrors the four MediaCodec.Callback events, with each buffer passed alongside its index.
     */
    fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo, buffer: ByteBuffer)

    fun onInputBufferAvailable(codec: MediaCodec, index: Int, buffer: ByteBuffer)

    fun onError(codec: MediaCodec, e: MediaCodec.CodecException)

    fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat)
}
