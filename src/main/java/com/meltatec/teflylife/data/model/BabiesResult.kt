package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * The property is named babies, but its p02 key stays "data".
 */
class BabiesResult(
    @field:p02("data")
    var babies: List<Baby>
) : BaseResult()
