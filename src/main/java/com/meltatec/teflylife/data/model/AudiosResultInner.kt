/*
 * Holds the audios array nested inside the response data, as media items.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.audio.data.MediaItem
import com.google.gson.annotations.SerializedName

class AudiosResultInner(
    @field:SerializedName("audios")
    var audios: List<MediaItem>
)
