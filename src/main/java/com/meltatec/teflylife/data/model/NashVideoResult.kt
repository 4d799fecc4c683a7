/*
 * Wraps a response whose "data" object Gson maps into one NashVideo.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.google.gson.annotations.SerializedName

class NashVideoResult(
        @SerializedName("data")
        var video: NashVideo
) : BaseResult() {
}
