package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Top-level categories. Each may hold its own subcategories.
 */
class ParkCatesResultInner(
    @SerializedName("categories")
    var categories: List<ParkCategory>
)
