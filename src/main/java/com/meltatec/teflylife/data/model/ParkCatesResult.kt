package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Categories arrive nested under data.categories.
 */
class ParkCatesResult(
    @SerializedName("data")
    var data: ParkCatesResultInner
) : BaseResult()
