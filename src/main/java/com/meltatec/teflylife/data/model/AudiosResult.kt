/*
 * Wraps the audio response; its data object nests the audio list.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class AudiosResult(
    @field:SerializedName("data")
    var data: AudiosResultInner
) : BaseResult()
