/*
 * Wraps a response whose "data" object Gson maps into one NashImage.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class NashImageResult(
        @SerializedName("data")
        var image: NashImage
) : BaseResult() {
}
