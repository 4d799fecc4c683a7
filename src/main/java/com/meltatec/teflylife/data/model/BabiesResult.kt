package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

/**
 * The property is named babies, but its SerializedName key stays "data".
 */
class BabiesResult(
    @field:SerializedName("data")
    var babies: List<Baby>
) : BaseResult()
