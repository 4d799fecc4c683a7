/*
 * A Gson envelope whose "data" array is parsed into a list of CanDoEatItem.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CanDoEatItemsResult(
    @SerializedName("data")
    var items: List<CanDoEatItem>
)
