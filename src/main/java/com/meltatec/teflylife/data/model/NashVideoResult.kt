package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.video.bean.NashVideo
import unnamed.p02

/**
 * Result holding one non-null NashVideo alongside the BaseResult fields.
 */
class NashVideoResult(
        @p02("data")
        var video: NashVideo
) : BaseResult() {
}
