package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * Result holding one non-null NashImage alongside the BaseResult fields.
 */
class NashImageResult(
        @p02("data")
        var image: NashImage
) : BaseResult() {
}
