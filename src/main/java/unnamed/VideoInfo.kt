/*
 * Reads a video file's width, height, duration, bitrate and rotation through
 * MediaMetadataRetriever and holds them. The constructor is private, so instances come only from
 * parse or fromPath. Metadata that is missing or empty becomes 0. Width and height stay mutable
 * through setSize, while the other values are fixed.
 */
package unnamed

import android.media.MediaMetadataRetriever

class VideoInfo private constructor(val path: String, var width: Int, var height: Int,
    val duration: Long, val bitrate: Int, val rotation: Int){


    override fun toString(): String {
        return "width:$width height:${height}duration:$duration" +
            "bitrate:$bitrate" +
            "rotation:$rotation"
    }

    fun is3gp() : Boolean{
        // Case-sensitive, and it does not require a dot, so any path ending in "3gp" matches.
        return path.endsWith("3gp")
    }

    /**
     * JvmName gives these explicit getters JVM names that do not clash with the getters Kotlin
     * generates for the properties.
     */
    @JvmName("bitrateOf") fun getBitrate() = bitrate
    @JvmName("widthOf") fun getWidth() = width
    @JvmName("heightOf") fun getHeight() = height

    fun setSize(width: Int, height: Int){
        this.width = width
        this.height = height
    }

    companion object {

        private fun parseIntOrZero(value: String?): Int {
            // Non-numeric text still throws NumberFormatException from toInt.
            return if (value.isNullOrEmpty()) 0 else value.toInt()
        }

        private fun parseLongOrZero(value: String?): Long {
            return if (value.isNullOrEmpty()) 0L else value.toLong()
        }


        fun fromPath(videoPath: String): VideoInfo = parse(videoPath)

        fun parse(videoPath: String) : VideoInfo {
            val retr = MediaMetadataRetriever()
            try {
            retr.setDataSource(videoPath)

            val widthC = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val heightC = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val durationC = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val bitrateC = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
            val rotationC = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)

           return VideoInfo(
                    videoPath,
                    parseIntOrZero(widthC),
                    parseIntOrZero(heightC),
                    parseLongOrZero(durationC),
                    parseIntOrZero(bitrateC),
                    parseIntOrZero(rotationC))
            } finally {
                // Release runs even when setDataSource or extraction throws; the exception still
                // propagates to the caller.
                retr.release()
            }
        }
    }
}
