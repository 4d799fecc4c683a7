package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * item is non-null with no default and must be passed to the constructor.
 */
class CanDoEatItemResult(
    @p02("data")
    var item: CanDoEatItem
)
