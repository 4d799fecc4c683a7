/*
 * A category node mapped from JSON and nested through children. guid maps to id, and subCategories
 * may be null.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ParkCategory {
    var name: String? = null
    var logo: String? = null
    @SerializedName("guid")
    var id: String? = null
    @SerializedName("children")
    var subCategories: List<ParkCategory>? = null
}
