/*
 * Inner object holding the categories list found under data.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CanDoEatCateResultInner(
    @SerializedName("categories")
    var categories: List<CanDoEatCategory>
)
