package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.audio.data.MediaItem
import unnamed.p02

/**
 * Not a BaseResult subclass; it is only the body that AudiosResult wraps.
 */
class AudiosResultInner(
    @field:p02("audios")
    var audios: List<MediaItem>
)
