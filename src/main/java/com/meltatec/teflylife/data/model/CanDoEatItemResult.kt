/*
 * A Gson envelope whose "data" object is parsed into a single CanDoEatItem.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CanDoEatItemResult(
    @SerializedName("data")
    var item: CanDoEatItem
)
