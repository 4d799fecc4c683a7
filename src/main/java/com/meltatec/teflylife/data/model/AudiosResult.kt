package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * The audio list sits one level deeper, inside AudiosResultInner, not directly under data.
 */
class AudiosResult(
    @field:p02("data")
    var data: AudiosResultInner
) : BaseResult()
