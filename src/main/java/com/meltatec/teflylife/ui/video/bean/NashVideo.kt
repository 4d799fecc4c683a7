package com.meltatec.teflylife.ui.video.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID
import com.google.gson.annotations.SerializedName

/**
 * Realm-stored video record holding local file paths, server fields and the trim range together.
 */
open class NashVideo : RealmObject() {

    @PrimaryKey
    @SerializedName("app_uuid")
    var uuid: String? = null

    var id: String? = null

    var localPath: String? = null

    var compressedPath: String? = null

    var compressedVideoPath: String? = null

    @SerializedName("url")
    var videoUrl: String? = null

    // 预览图
    @SerializedName("preview")
    var preview: String? = null

    // 缩略图
    @SerializedName("thumb")
    var thumb: String? = null

    var width: Int = 0

    var height: Int = 0

    // trim 开始时间，当edited=true时可用
    var start: Int? = null

    // trim 结束时间，当edited=true时可用
    var end: Int? = null

    var offset = 0

    // 是否对视频做编辑操作(比如trim)
    var isEdited = false

    // 视频的真实时间长度，也就是未被trim过的时间长度，以毫秒为单位
    var duration: Int = 0

    init {
        // Every new instance gets a random key; NashVideo$$Parcelable.read then overwrites it with
        // the parcelled uuid.
        uuid = UUID.randomUUID().toString()
    }

    /**
     * Copies only server-side fields; uuid, local paths, trim range and duration keep their
     * current values.
     */
    fun copyFromRemote(video: NashVideo) {
        id = video.id
        videoUrl = video.videoUrl
        preview = video.preview
        thumb = video.thumb
        width = video.width
        height = video.height
    }

    /**
     * 返回trim之后视频的时长，以秒为单位
     */
    fun getActualDuration(): Int {
        val intEnd = end
        val intStart = start
        // An unedited video, or one missing either bound, falls back to duration in whole seconds,
        // never below 1: 2500 ms gives 2 and 400 ms gives 1.
        return if (isEdited && intStart != null && intEnd != null)
            intEnd - intStart
        else
            if (duration < 1000) 1 else duration / 1000

    }

    fun getDurationSec(): Int = if (duration < 1000) 1 else duration / 1000

    /**
     * 获取视频类型
     * eg. mp4/3gp
     */
    fun getVideoType(): String? {
        // Decided only by the local path's suffix, case-sensitive; a null path or any other suffix
        // gives null.
        return localPath?.let {
            when {
                it.endsWith(".3gp") -> "3gp"
                it.endsWith(".mp4") -> "mp4"
                else -> null
            }
        }
    }

    /**
     * Integer division means 30999 ms gives 30, which is not over the limit, so trimming starts at
     * 31000 ms. An edited video never needs it.
     */
    fun isNeedTrim(): Boolean = !this.isEdited && this.duration / 1000 > MAX_VIDEO_DURATION

    override fun toString(): String {
        return "NashVideo(uuid=$uuid, id=$id, localPath=$localPath, compressedPath=$compressedPath, videoUrl=$videoUrl, preview=$preview, thumb=$thumb, width=$width, height=$height, start=$start, end=$end, isEdited=$isEdited, duration=$duration)"
    }



    companion object {
        // 最大视频时长，单位为秒
        private var MAX_VIDEO_DURATION = 30

        private var MIN_TRIM_DURATION = 3

        private var MIN_TRIM_ENABLE_DURATION = 3000

        fun getMinTrimEnableDuration() = MIN_TRIM_ENABLE_DURATION

        fun getMinTrimDuration() = MIN_TRIM_DURATION

        // In milliseconds, as duration is: the trim limit, and the shortest clip that can be trimmed.
        val maxDuration: Int get() = MAX_VIDEO_DURATION * 1000

        val maxTrimDuration: Int get() = MIN_TRIM_ENABLE_DURATION


    }

}
