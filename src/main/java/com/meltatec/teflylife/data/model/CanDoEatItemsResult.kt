package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * items is non-null and read-only, so replace the whole list to change it.
 */
class CanDoEatItemsResult(
    @p02("data")
    var items: List<CanDoEatItem>
)
