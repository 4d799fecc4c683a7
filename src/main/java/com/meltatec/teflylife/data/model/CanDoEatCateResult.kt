package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Does not extend BaseResult, so it carries no status or error.
 */
class CanDoEatCateResult(
    @JsonName("data")
    var data: CanDoEatCateResultInner
)
