/*
 * Extracts thumbnail frames from one video on demand and caches them by slot position.
 * startExtraction builds the FrameExtractor and must run before any other use of it. Once the
 * format is confirmed, the slot count and spacing are computed after a 300 ms delay, and any
 * queued request starts. loadFrame serves a cached bitmap or else starts or queues an extraction.
 * Each delivered frame is cached, the next queued position is then requested, and progressListener
 * is posted once the queue is empty.
 */
package com.meltatec.teflylife.ui.video

import android.graphics.Bitmap
import android.os.Handler
import android.util.LruCache
import android.widget.ImageView
import com.meltatec.teflylife.base.BitmapLruCache
import com.meltatec.teflylife.base.MathUtils
import com.meltatec.teflylife.utils.DebugLog
import java.util.ArrayDeque
import unnamed.FrameExtractor
import unnamed.VideoInfo

class VideoThumbnailLoader(private val path: String) {
    private var frameInterval = 0L
    private var frameCount = 0
    private var segmentRemainder = 0
    private var extractPosition = 0
    /**
     * This flag marks the pending frame as belonging to the short last slot and is cleared when
     * that frame arrives.
     */
    private var skipNextFrame = false
    /**
     * The state starts at STATE_NONE, so loadFrame queues every request until onFormatConfirmed
     * moves it to idle or extracting.
     */
    var requestState = STATE_NONE
    private val extractRequestQueue = ArrayDeque<Int>()
    private val bitmapCache: LruCache<Int, Bitmap> = BitmapLruCache<Int>(30)
    /**
     * The handler is bound to the looper of the thread that constructs this loader, so the delayed
     * slot setup and the listener posts run there.
     */
    private val mainHandler = Handler()
    var progressListener: (() -> Unit)? = null
    var completionListener: (() -> Unit)? = null
    private lateinit var frameExtractor: FrameExtractor

    private fun startExtractingSegment(position: Int) {
        extractPosition = position
        if (position == frameCount - 1 && segmentRemainder != 0) {
            // Special case for non-standard (< 6 seconds) remaining segment.
            skipNextFrame = true
            // Example: with frameCount 4, interval 100 and remainder 2, position 3 is requested at
            // (2 * 100 + 100 * 2 / 6) * 1000 = 233333.
            frameExtractor.requestFrame((((position - 1) * frameInterval + frameInterval * (segmentRemainder.toFloat() / 6)) * 1000).toLong())
        } else {
            frameExtractor.requestFrame(position * frameInterval * 1000)
        }
    }

    private fun registerExtractRequest(position: Int) {
        // Duplicate positions are dropped, so each position is queued at most once.
        if (!extractRequestQueue.contains(position)) {
            extractRequestQueue.offer(position)
        }
    }

    fun cancelExtraction() {
        // frameExtractor is lateinit, so calling this before startExtraction throws.
        frameExtractor.release()
    }

    fun startExtraction(startX: Int, startY: Int) {
        val videoInfo = VideoInfo.fromPath(path)
        frameExtractor = FrameExtractor(startX, startY, videoInfo)
        frameExtractor.onEndOfStream = {
            DebugLog.verbose("ExtractVideoFrame", "OnExtractCompleted")
            completionListener?.invoke()
        }
        frameExtractor.onFormatConfirmed = {
            mainHandler.postDelayed({

                val duration = videoInfo.duration / 1000
                if (duration < TrimVideoFragment.SHORT_VIDEO_LIMIT) {
                    // The integer division 1000 / 5 runs first, so frameInterval is 200 *
                    // duration. For example, a duration of 3 gives 600.
                    val segment = 1000 / 5 * duration

                    frameCount = 5
                    frameInterval = segment
                } else {
                    // Example: a duration of 20 gives segmentRemainder 2, so the interval is 1000
                    // / (frameCount - 1) * 20, with the integer division done first.
                    frameCount = MathUtils.ceilDiv(duration, 6).toInt()
                    segmentRemainder = (duration % 6).toInt()
                    val segment = 1000 / (if (segmentRemainder > 0) frameCount - 1 else frameCount) * duration
                    frameInterval = segment
                }
                DebugLog.verbose("ExtractVideoFrame", "duration:$duration")
                DebugLog.verbose("ExtractVideoFrame", "frameCount:$frameCount")
                DebugLog.verbose("ExtractVideoFrame", "segment:$frameInterval")

                // Requests made before this point wait in the queue, and the oldest one starts
                // now.
                requestState = if (!extractRequestQueue.isEmpty()) {
                    startExtractingSegment(extractRequestQueue.poll())
                    STATE_EXTRACTING
                } else {
                    STATE_IDLE
                }

            }, 300)

        }
        // Frames are stored under extractPosition, which holds the position of the current
        // request. The short last slot is the exception and always goes to
        // frameCount - 1.
        frameExtractor.frameCallback = { bitmap, l ->
            if (skipNextFrame) {
                bitmapCache.put(frameCount - 1, bitmap)
                skipNextFrame = false
            } else {
                DebugLog.verbose("ExtractVideoFrame", "onExtractProgress l:$l  position:" + extractPosition)

                DebugLog.verbose("ExtractVideoFrame", "bitmap :" + bitmap.byteCount)
                // extractPosition advances after the frame is stored, so a further frame delivered
                // before the next request lands in the following slot.
                bitmapCache.put(extractPosition++, bitmap)
            }
            if (extractRequestQueue.size > 0) {

                startExtractingSegment(extractRequestQueue.poll())
            } else {
                mainHandler.post {
                    progressListener?.invoke()
                }
                requestState = STATE_IDLE
            }
        }
        frameExtractor.start2()
    }

    fun loadFrame(imageView: ImageView, position: Int) {
        // LruCache returns null for frames that were never extracted or have been evicted, and
        // those frames are extracted again.
        val cachedFrame = bitmapCache[position]
        if (cachedFrame != null) {
            imageView.setImageBitmap(cachedFrame)
            DebugLog.verbose("ExtractVideoFrame", "got image from bitmap")
            return
        }

        // On a miss nothing is set on imageView, and the frame shows only on a later call after it
        // is cached, for example once progressListener fires. While extracting, or before the
        // format is confirmed, the position is queued instead.
        if (requestState == STATE_IDLE) {
            startExtractingSegment(position)
            requestState = STATE_EXTRACTING  // non-zero value
        } else {
            registerExtractRequest(position)
        }
    }

    companion object {
        private const val STATE_NONE = -1
        const val STATE_IDLE = 0

        const val STATE_EXTRACTING = 1


    }
}
