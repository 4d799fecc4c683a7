/*
 * The inner payload whose categories key holds the list of park categories.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ParkCatesResultInner(
    @SerializedName("categories")
    var categories: List<ParkCategory>
)
