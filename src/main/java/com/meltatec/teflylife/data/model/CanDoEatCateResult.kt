/*
 * Outer wrapper for data.categories; unlike the other result types, it carries no BaseResult
 * status.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CanDoEatCateResult(
    @SerializedName("data")
    var data: CanDoEatCateResultInner
)
