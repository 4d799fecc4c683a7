package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Holds the category list nested under data in CanDoEatCateResult.
 */
class CanDoEatCateResultInner(
    @JsonName("categories")
    var categories: List<CanDoEatCategory>
)
